// Stand-in for the io.realm library API, written from the app's callers (Realm.where chains in
// TranslationAsyncTask, TaggingActivity, EditEntryActivity, MainActivityFragment and the dialogs).
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * A query over the stored objects of one model class. Chained conditions are ANDed.
 */
public class RealmQuery<E extends RealmObject> {
    private final Realm mRealm;
    private final Class<E> mClass;
    private final List<Predicate<E>> mConditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        mRealm = realm;
        mClass = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        final Field field = RealmStore.field(mClass, fieldName);
        mConditions.add(object -> Objects.equals(RealmStore.get(object, field), value));
        return this;
    }

    /** Matches integer fields (long, Long, int) numerically. */
    public RealmQuery<E> equalTo(String fieldName, long value) {
        final Field field = RealmStore.field(mClass, fieldName);
        mConditions.add(object -> {
            Object fieldValue = RealmStore.get(object, field);
            return fieldValue instanceof Number && ((Number) fieldValue).longValue() == value;
        });
        return this;
    }

    /** Matches when the field equals one of the values. */
    public RealmQuery<E> in(String fieldName, String[] values) {
        final Field field = RealmStore.field(mClass, fieldName);
        final List<String> valueList = Arrays.asList(values);
        mConditions.add(object -> valueList.contains(RealmStore.get(object, field)));
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(mRealm, mRealm.mStore, this::matches);
    }

    /** The first match, or null when nothing matches. */
    public E findFirst() {
        List<E> matches = findAll().snapshot();
        return matches.isEmpty() ? null : matches.get(0);
    }

    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        final Comparator<E> comparator = RealmStore.comparator(fieldName, sortOrder);
        return new RealmResults<>(mRealm, mRealm.mStore, () -> {
            List<E> sorted = matches();
            sorted.sort(comparator);
            return sorted;
        });
    }

    /**
     * The stored objects of this class that meet every condition, in insertion order. The caller
     * holds the store's lock.
     */
    private List<E> matches() {
        List<E> result = new ArrayList<>();
        for (E object : mRealm.mStore.all(mClass)) {
            boolean match = true;
            for (Predicate<E> condition : mConditions) {
                match = match && condition.test(object);
            }
            if (match) {
                result.add(object);
            }
        }
        return result;
    }
}
