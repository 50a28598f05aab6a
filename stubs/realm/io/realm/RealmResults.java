// Stand-in for the io.realm library API, written from the app's callers (RealmQuery.findAll,
// findAllSorted, RealmList.sort; TranslationAsyncTask, EditEntryActivity, MainActivityFragment).
package io.realm;

import java.util.AbstractList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;

/**
 * Live results: size() and get(i) evaluate the query (or the backing list) against the store as it
 * is now. iterator() walks a snapshot taken when it starts, so deleting while iterating is safe.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> implements OrderedRealmCollection<E> {
    /** The instance listeners are registered on; null for a sorted unmanaged list. */
    private final Realm mRealm;
    private final RealmStore mStore;
    private final Supplier<List<E>> mSource;

    RealmResults(Realm realm, RealmStore store, Supplier<List<E>> source) {
        mRealm = realm;
        mStore = store;
        mSource = source;
    }

    /** The current contents, read under the store's lock. */
    List<E> snapshot() {
        if (mStore == null) {
            return mSource.get();
        }
        mStore.mLock.lock();
        try {
            return mSource.get();
        } finally {
            mStore.mLock.unlock();
        }
    }

    @Override
    public E get(int location) {
        return snapshot().get(location);
    }

    @Override
    public int size() {
        return snapshot().size();
    }

    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(snapshot()).iterator();
    }

    /** The first object; throws IndexOutOfBoundsException when there is none. */
    public E first() {
        List<E> list = snapshot();
        if (list.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return list.get(0);
    }

    /**
     * Called with these results after each commit, on the looper of the instance that made them.
     */
    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (mRealm == null) {
            throw new IllegalStateException("No open Realm for these results");
        }
        mRealm.addTargetListener(this, listener);
    }
}
