// Stand-in for the io.realm library API, written from the app's callers (findAllSorted, RealmList.sort).
package io.realm;

/**
 * Sort order of a query or a sorted list.
 */
public enum Sort {
    ASCENDING,
    DESCENDING
}
