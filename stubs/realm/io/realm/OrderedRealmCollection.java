// Stand-in for the io.realm library API, written from the app's callers (EntryListAdapter, RealmBaseAdapter).
package io.realm;

import java.util.List;

/**
 * An ordered collection of stored objects: a RealmResults or a RealmList.
 */
public interface OrderedRealmCollection<E> extends List<E> {
}
