// Stand-in for the io.realm library API, written from the app's callers.
package io.realm;

/**
 * Called on the looper of the Realm instance it was registered on, after a transaction commits.
 * T is the Realm, the RealmResults or the RealmObject the listener was added to.
 */
public interface RealmChangeListener<T> {
    void onChange(T t);
}
