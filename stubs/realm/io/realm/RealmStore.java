// Stand-in for the io.realm library API, written from the app's callers: the in-memory store that
// replaces the library's native core, plus the reflection helpers the other stand-in classes share.
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The objects of one realm file, shared by every thread. mLock is held for a whole write
 * transaction and while a query takes its snapshot.
 */
final class RealmStore {
    private static final Map<String, RealmStore> sStores = new HashMap<>();

    final String mPath;
    final ReentrantLock mLock = new ReentrantLock();
    /** Open Realm instances of this store, on any thread. */
    final List<Realm> mOpenInstances = new CopyOnWriteArrayList<>();
    private final Map<Class<?>, List<RealmObject>> mObjects = new HashMap<>();

    private RealmStore(String path) {
        mPath = path;
    }

    static RealmStore forPath(String path) {
        synchronized (sStores) {
            return sStores.computeIfAbsent(path, RealmStore::new);
        }
    }

    /** The live list of stored objects of this class, in insertion order. */
    @SuppressWarnings("unchecked")
    <E extends RealmObject> List<E> all(Class<E> clazz) {
        return (List<E>) mObjects.computeIfAbsent(clazz, key -> new ArrayList<>());
    }

    /**
     * Returns a managed object as is. Otherwise copies the model fields into the stored object with
     * the same primary key (update true) or into a new stored object, and returns that. Elements of
     * RealmList fields are copied or updated the same way.
     */
    @SuppressWarnings("unchecked")
    <E extends RealmObject> E copyOrUpdate(E object, boolean update) {
        if (object.mStore == this) {
            return object;
        }
        Class<E> clazz = (Class<E>) object.getClass();
        E target = null;
        for (Field field : modelFields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                Object key = get(object, field);
                for (E stored : all(clazz)) {
                    if (Objects.equals(get(stored, field), key)) {
                        target = stored;
                    }
                }
                if (target != null && !update) {
                    throw new IllegalArgumentException("Primary key value already exists: " + key);
                }
            }
        }
        if (target == null) {
            target = newInstance(clazz);
            target.mStore = this;
            all(clazz).add(target);
        }
        for (Field field : modelFields(clazz)) {
            Object value = get(object, field);
            if (RealmList.class.isAssignableFrom(field.getType())) {
                List<RealmObject> elements = new ArrayList<>();
                if (value != null) {
                    for (RealmObject element : (List<RealmObject>) value) {
                        elements.add(copyOrUpdate(element, true));
                    }
                }
                // A list already held by the target is refilled, so references to it stay live.
                RealmList<RealmObject> list = (RealmList<RealmObject>) get(target, field);
                if (list == null) {
                    list = new RealmList<>();
                    list.mStore = this;
                    set(target, field, list);
                }
                list.clear();
                list.addAll(elements);
            } else {
                set(target, field, value);
            }
        }
        return target;
    }

    /**
     * A new unmanaged instance with the same field values; RealmList fields are copied deep.
     */
    @SuppressWarnings("unchecked")
    static <E extends RealmObject> E detachedCopy(E object) {
        E copy = newInstance((Class<E>) object.getClass());
        for (Field field : modelFields(object.getClass())) {
            Object value = get(object, field);
            if (value instanceof RealmList) {
                RealmList<RealmObject> list = new RealmList<>();
                for (RealmObject element : (List<RealmObject>) value) {
                    list.add(detachedCopy(element));
                }
                value = list;
            }
            set(copy, field, value);
        }
        return copy;
    }

    /**
     * Removes the object from its class's objects and from every RealmList field of every stored
     * object.
     */
    void delete(RealmObject object) {
        all(object.getClass()).removeIf(stored -> stored == object);
        object.mDeleted = true;
        for (List<RealmObject> objects : mObjects.values()) {
            for (RealmObject stored : objects) {
                for (Field field : modelFields(stored.getClass())) {
                    Object value = get(stored, field);
                    if (value instanceof RealmList) {
                        ((RealmList<?>) value).removeIf(element -> element == object);
                    }
                }
            }
        }
    }

    void commit() {
        for (Realm realm : mOpenInstances) {
            realm.postNotification();
        }
    }

    /** The non-static, non-transient fields declared by the model class. */
    static List<Field> modelFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Field field : clazz.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    static Field field(Class<?> clazz, String fieldName) {
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("No field '" + fieldName + "' in " + clazz.getName(), e);
        }
    }

    static Object get(Object object, Field field) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object object, Field field, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Orders objects by a Comparable field; nulls come first when ascending, last when descending.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static <E extends RealmObject> Comparator<E> comparator(String fieldName, Sort sortOrder) {
        Comparator<E> ascending = Comparator.comparing(
                object -> (Comparable) get(object, field(object.getClass(), fieldName)),
                Comparator.nullsFirst(Comparator.naturalOrder()));
        return sortOrder == Sort.DESCENDING ? ascending.reversed() : ascending;
    }

    private static <E> E newInstance(Class<E> clazz) {
        try {
            java.lang.reflect.Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + clazz.getName(), e);
        }
    }
}
