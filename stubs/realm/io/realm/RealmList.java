// Stand-in for the io.realm library API, written from the app's callers (Entry.tags, TaggingActivity,
// MainActivity, EntryListAdapter, FlashCardDialogFragment).
package io.realm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A list field of a model. Unmanaged when made with new RealmList(); the lists inside stored
 * objects are managed and hold managed objects only.
 */
public class RealmList<E extends RealmObject> extends ArrayList<E> implements OrderedRealmCollection<E> {
    /** The store of the object owning this list, or null while unmanaged. */
    transient RealmStore mStore;

    public RealmList() {
    }

    /**
     * Live results over this list's current contents, sorted by the named field (nulls first when
     * ascending).
     */
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        final Comparator<E> comparator = RealmStore.comparator(fieldName, sortOrder);
        Realm realm = mStore == null ? null : Realm.threadInstance(mStore);
        return new RealmResults<>(realm, mStore, () -> {
            List<E> sorted = new ArrayList<>(this);
            sorted.sort(comparator);
            return sorted;
        });
    }
}
