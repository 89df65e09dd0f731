// Stand-in for the Realm database (io.realm), whose store is an Android native library that cannot run
// here: an in-memory store with just the members the app calls. Objects are kept as they are given
// (no managed copies); a class with a @PrimaryKey field replaces the stored object with the same key.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import io.realm.annotations.PrimaryKey;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class Realm {

    public interface Transaction {
        void execute(Realm realm);
    }

    private static Realm defaultInstance;
    private static RealmConfiguration defaultConfiguration;

    private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
    private final List<RealmResults<?>> observed = new ArrayList<>();
    private long version;

    private Realm() {
    }

    public static synchronized void init(Context context) {
        if (defaultInstance == null) {
            defaultInstance = new Realm();
        }
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        // Unlike Realm, whose init also sets a default configuration, this throws until
        // setDefaultConfiguration has been called.
        if (defaultInstance == null || defaultConfiguration == null) {
            throw new IllegalStateException("Call Realm.init(Context) and setDefaultConfiguration first");
        }
        return defaultInstance;
    }

    public void refresh() {
    }

    /** The store lives in memory for the whole process: one instance serves all, so nothing is released. */
    public void close() {
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /**
     * A transaction that throws keeps its changes and skips the version bump and listeners; Realm
     * cancels it and undoes them.
     */
    public void executeTransaction(Transaction transaction) {
        synchronized (this) {
            transaction.execute(this);
            version++;
        }
        notifyListeners();
    }

    /**
     * Like the other writes, this needs no open transaction, while Realm throws when data changes
     * outside one.
     */
    public synchronized void delete(Class<? extends RealmObject> clazz) {
        tables.remove(clazz);
    }

    public synchronized void deleteAll() {
        tables.clear();
    }

    public synchronized <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        List<RealmObject> table = tables.computeIfAbsent(object.getClass(), c -> new ArrayList<>());
        Field key = primaryKey(object.getClass());
        int index = table.indexOf(object);
        if (index < 0 && key != null) {
            Object keyValue = read(key, object);
            for (int i = 0; i < table.size() && index < 0; i++) {
                if (Objects.equals(keyValue, read(key, table.get(i)))) index = i;
            }
        }
        if (index < 0) table.add(object); else table.set(index, object);
        for (Class<?> c = object.getClass(); c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Object value = read(field, object);
                if (value instanceof RealmObject) copyToRealmOrUpdate((RealmObject) value);
                if (value instanceof RealmList) {
                    for (Object element : (Collection<?>) value) {
                        if (element instanceof RealmObject) copyToRealmOrUpdate((RealmObject) element);
                    }
                }
            }
        }
        return object;
    }

    public synchronized <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> saved = new ArrayList<>();
        for (E object : objects) saved.add(copyToRealmOrUpdate(object));
        return saved;
    }

    /** Removes the stored object: the same one, or the one that has its primary key. */
    synchronized void remove(RealmObject object) {
        List<RealmObject> table = tables.get(object.getClass());
        Field key = primaryKey(object.getClass());
        boolean removed = table != null && (table.remove(object)
                || key != null && table.removeIf(stored -> Objects.equals(read(key, stored), read(key, object))));
        if (!removed) {
            throw new IllegalStateException("This object is not stored in the Realm");
        }
    }

    synchronized List<RealmObject> table(Class<?> clazz) {
        List<RealmObject> table = tables.get(clazz);
        return table == null ? new ArrayList<>() : new ArrayList<>(table);
    }

    synchronized long version() {
        return version;
    }

    synchronized void observe(RealmResults<?> results, boolean add) {
        if (add) observed.add(results); else observed.remove(results);
    }

    private void notifyListeners() {
        List<RealmResults<?>> toNotify;
        synchronized (this) {
            toNotify = new ArrayList<>(observed);
        }
        if (toNotify.isEmpty()) return;
        // Listeners always run on the main thread here; Realm calls each on the looper thread that
        // registered it.
        new Handler(Looper.getMainLooper()).post(() -> {
            for (RealmResults<?> results : toNotify) results.notifyListeners();
        });
    }

    static Field primaryKey(Class<?> clazz) {
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(PrimaryKey.class)) return field;
            }
        }
        return null;
    }

    static Field field(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new IllegalArgumentException("Invalid field '" + name + "' in class " + clazz.getSimpleName());
    }

    static Object read(Field field, Object object) {
        try {
            field.setAccessible(true);
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
