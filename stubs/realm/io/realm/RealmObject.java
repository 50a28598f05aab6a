// Stand-in for the io.realm library API, written from the app's callers (Entry, Tag, CachedTranslation
// extend it).
package io.realm;

/**
 * Base class of the models. An object is unmanaged until copyToRealm or copyToRealmOrUpdate stores
 * it (or a copy of it); a managed object is the very instance held by the in-memory store. The
 * model's own fields are read and written by reflection; the two fields here are not model fields.
 */
public abstract class RealmObject {
    /** The store holding this object, or null while unmanaged. */
    transient RealmStore mStore;

    transient boolean mDeleted;

    /** Removes this object from the store and from every RealmList that holds it. */
    public final void deleteFromRealm() {
        if (mStore == null) {
            throw new IllegalStateException("Object is not managed by a Realm");
        }
        mStore.delete(this);
    }

    /** True for an unmanaged object, and for a managed one until it is deleted. */
    public final boolean isValid() {
        return mStore == null || !mDeleted;
    }

    /**
     * Registers the listener on this thread's open Realm instance for this object's store. It is
     * called with this object after each commit.
     */
    public final <E extends RealmObject> void addChangeListener(RealmChangeListener<E> listener) {
        Realm realm = mStore == null ? null : Realm.threadInstance(mStore);
        if (realm == null) {
            throw new IllegalStateException("No open Realm on this thread for this object");
        }
        realm.addTargetListener(this, listener);
    }

    /**
     * Removes this object's listeners from this thread's Realm instance. Does nothing when there
     * are none, also for a deleted object.
     */
    public final void removeChangeListeners() {
        Realm realm = mStore == null ? null : Realm.threadInstance(mStore);
        if (realm != null) {
            realm.removeTargetListeners(this);
        }
    }
}
