// Stand-in for the io.realm library API, written from the app's callers (MyDApplication,
// TaggingActivity, EditEntryActivity, MainActivity, MainActivityFragment, TranslationAsyncTask and
// the tagging dialogs). The library's native core is replaced by the in-memory RealmStore.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One thread's handle on a store. getInstance returns the thread's cached instance for the path and
 * raises its open count; close() lowers it, and at 0 the instance is closed, leaves the cache and
 * drops its listeners. After each commit every open instance that has a looper gets one runnable on
 * it, which calls the listeners registered on that instance when it runs.
 */
public class Realm {
    static Context sApplicationContext;
    private static RealmConfiguration sDefaultConfiguration;
    private static final ThreadLocal<Map<String, Realm>> sThreadInstances =
            ThreadLocal.withInitial(HashMap::new);

    final RealmStore mStore;
    private final RealmConfiguration mConfiguration;
    /** The creating thread's instance cache, so close() works from any thread. */
    private final Map<String, Realm> mThreadCache;
    /** Posts to the creating thread's looper; null when that thread has none. */
    private final Handler mHandler;
    private int mOpenCount;
    private boolean mClosed;
    private final List<RealmChangeListener<Realm>> mListeners = new ArrayList<>();
    /** Listeners of RealmResults and RealmObjects registered on this instance. */
    private final List<TargetListener> mTargetListeners = new ArrayList<>();

    /**
     * A listener and the results or object it is called with.
     */
    private static class TargetListener {
        Object target;
        RealmChangeListener<Object> listener;
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    private Realm(RealmConfiguration configuration, Map<String, Realm> threadCache) {
        mConfiguration = configuration;
        mStore = RealmStore.forPath(configuration.getPath());
        mThreadCache = threadCache;
        Looper looper = Looper.myLooper();
        mHandler = looper == null ? null : new Handler(looper);
    }

    /** Keeps the application context, whose files dir holds the configured files. */
    public static void init(Context context) {
        sApplicationContext = context.getApplicationContext();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        sDefaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        return getInstance(sDefaultConfiguration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        Map<String, Realm> cache = sThreadInstances.get();
        Realm realm = cache.get(configuration.getPath());
        if (realm == null) {
            realm = new Realm(configuration, cache);
            cache.put(configuration.getPath(), realm);
            realm.mStore.mOpenInstances.add(realm);
        }
        realm.mOpenCount++;
        return realm;
    }

    /** This thread's open instance for the store, or null. */
    static Realm threadInstance(RealmStore store) {
        return sThreadInstances.get().get(store.mPath);
    }

    public void close() {
        if (mOpenCount > 0 && --mOpenCount == 0) {
            mClosed = true;
            mThreadCache.remove(mStore.mPath);
            mStore.mOpenInstances.remove(this);
            mListeners.clear();
            mTargetListeners.clear();
        }
    }

    /**
     * Runs the transaction under the store's lock, then notifies. An exception from the
     * transaction is rethrown once the lock is released, and nothing is notified.
     */
    public void executeTransaction(Transaction transaction) {
        mStore.mLock.lock();
        try {
            transaction.execute(this);
        } finally {
            mStore.mLock.unlock();
        }
        mStore.commit();
    }

    /**
     * Runs the transaction on a background thread through that thread's own instance, then posts
     * onSuccess or onError to the calling thread's looper.
     */
    public void executeTransactionAsync(final Transaction transaction,
                                        final Transaction.OnSuccess onSuccess,
                                        final Transaction.OnError onError) {
        Looper looper = Looper.myLooper();
        final Handler handler = looper == null ? null : new Handler(looper);
        new Thread(() -> {
            Throwable error = null;
            Realm realm = Realm.getInstance(mConfiguration);
            try {
                realm.executeTransaction(transaction);
            } catch (Throwable e) {
                error = e;
            } finally {
                realm.close();
            }
            final Throwable finalError = error;
            if (handler != null) {
                handler.post(() -> {
                    if (finalError == null) {
                        if (onSuccess != null) {
                            onSuccess.onSuccess();
                        }
                    } else if (onError != null) {
                        onError.onError(finalError);
                    }
                });
            }
        }, "RealmAsyncTransaction").start();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /** Stores a new managed copy; throws IllegalArgumentException when the primary key is taken. */
    public <E extends RealmObject> E copyToRealm(E object) {
        return mStore.copyOrUpdate(object, false);
    }

    /**
     * Updates the stored object with the same primary key, or stores a new one. Returns the
     * managed object.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        return mStore.copyOrUpdate(object, true);
    }

    /** Detached deep copies; changing them does not change the store. */
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        mStore.mLock.lock();
        try {
            for (E object : objects) {
                copies.add(RealmStore.detachedCopy(object));
            }
        } finally {
            mStore.mLock.unlock();
        }
        return copies;
    }

    public void addChangeListener(RealmChangeListener<Realm> listener) {
        mListeners.add(listener);
    }

    /** Removes this instance's Realm-level listeners only; results and object listeners stay. */
    public void removeAllChangeListeners() {
        mListeners.clear();
    }

    @SuppressWarnings("unchecked")
    void addTargetListener(Object target, RealmChangeListener<?> listener) {
        TargetListener registered = new TargetListener();
        registered.target = target;
        registered.listener = (RealmChangeListener<Object>) listener;
        mTargetListeners.add(registered);
    }

    void removeTargetListeners(Object target) {
        mTargetListeners.removeIf(registered -> registered.target == target);
    }

    /**
     * Posts one runnable to this instance's looper that calls the listeners registered when it
     * runs. A listener removed by an earlier one in the same round is skipped.
     */
    void postNotification() {
        if (mHandler == null) {
            return;
        }
        mHandler.post(() -> {
            if (mClosed) {
                return;
            }
            for (RealmChangeListener<Realm> listener : new ArrayList<>(mListeners)) {
                if (mListeners.contains(listener)) {
                    listener.onChange(this);
                }
            }
            for (TargetListener registered : new ArrayList<>(mTargetListeners)) {
                if (mTargetListeners.contains(registered)) {
                    registered.listener.onChange(registered.target);
                }
            }
        });
    }
}
