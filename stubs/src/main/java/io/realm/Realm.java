// Stand-in for io.realm.Realm: the app's only database, kept here as an in-process, in-memory
// store with one table per model class. copyToRealmOrUpdate stores a copy of each object (and of
// every model object it links to) and replaces a stored object with the same @PrimaryKey value in
// place, so objects read earlier see the update, like live objects. Writes must run inside a
// transaction; transactions are serialised across threads and rolled back when executeTransaction's
// body throws. executeTransactionAsync runs at once, on the calling thread.
// Test hook: Realm.clearStore() empties every table (the app never calls deleteAll).
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

import io.realm.annotations.PrimaryKey;

public final class Realm implements Closeable {

    /** Guards TABLES for every read and write. */
    static final Object LOCK = new Object();
    private static final Map<Class<?>, List<Object>> TABLES = new LinkedHashMap<>();
    /** One write transaction at a time, across all threads. Replaced by clearStore. */
    private static volatile ReentrantLock writeLock = new ReentrantLock();
    private static volatile Context applicationContext;
    /** Open write transactions of the current thread, over all its Realm instances. */
    private static final ThreadLocal<int[]> THREAD_TRANSACTIONS = new ThreadLocal<int[]>() {
        @Override
        protected int[] initialValue() {
            return new int[1];
        }
    };

    private boolean inTransaction;
    private ReentrantLock heldLock;
    private Map<Class<?>, List<Object>> snapshot;
    private boolean closed;

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }
    }

    private Realm() {
    }

    public static void init(Context context) {
        if (context == null) throw new IllegalArgumentException("Non-null context required.");
        Context app = context.getApplicationContext();
        applicationContext = app != null ? app : context;
    }

    public static Realm getDefaultInstance() {
        // Each call builds a new instance, and nothing checks that init ran first; the library
        // throws IllegalStateException when Realm.init has not been called, and otherwise gives
        // each thread one cached, reference-counted instance.
        return new Realm();
    }

    /** Test hook: drops every stored object of every class and frees the write lock. */
    public static void clearStore() {
        synchronized (LOCK) {
            TABLES.clear();
        }
        writeLock = new ReentrantLock();
        THREAD_TRANSACTIONS.get()[0] = 0;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        if (inTransaction) cancelTransaction();
        closed = true;
    }

    // ---------------------------------------------------------------- transactions

    public void beginTransaction() {
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        ReentrantLock lock = writeLock;
        lock.lock();
        heldLock = lock;
        synchronized (LOCK) {
            snapshot = new LinkedHashMap<>();
            for (Map.Entry<Class<?>, List<Object>> e : TABLES.entrySet()) {
                snapshot.put(e.getKey(), new ArrayList<>(e.getValue()));
            }
        }
        inTransaction = true;
        THREAD_TRANSACTIONS.get()[0]++;
    }

    public void commitTransaction() {
        if (!inTransaction) throw new IllegalStateException("Not in a write transaction.");
        endTransaction();
    }

    public void cancelTransaction() {
        if (!inTransaction) throw new IllegalStateException("Not in a write transaction.");
        synchronized (LOCK) {
            TABLES.clear();
            TABLES.putAll(snapshot);
        }
        endTransaction();
    }

    private void endTransaction() {
        inTransaction = false;
        THREAD_TRANSACTIONS.get()[0]--;
        snapshot = null;
        ReentrantLock lock = heldLock;
        heldLock = null;
        if (lock != null && lock.isHeldByCurrentThread()) lock.unlock();
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) throw new IllegalArgumentException("Transaction should not be null");
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            if (inTransaction) cancelTransaction();
            throw e;
        }
        if (inTransaction) commitTransaction();
    }

    /** Runs the transaction at once on a Realm of its own. */
    public void executeTransactionAsync(Transaction transaction) {
        executeTransactionAsync(transaction, null);
    }

    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess) {
        Realm other = new Realm();
        try {
            other.executeTransaction(transaction);
        } finally {
            other.close();
        }
        if (onSuccess != null) onSuccess.onSuccess();
    }

    /** Like the library, where all instances of one thread share one transaction state. */
    static void checkInTransaction() {
        if (THREAD_TRANSACTIONS.get()[0] <= 0) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    // ---------------------------------------------------------------- writes

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        if (object == null) throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        checkInTransaction();
        synchronized (LOCK) {
            @SuppressWarnings("unchecked")
            E managed = (E) upsert(object, new IdentityHashMap<>());
            // The returned object is the stored row itself, so setting its fields later changes
            // the store directly, with no transaction check; the library's managed objects throw
            // IllegalStateException when written outside a transaction.
            return managed;
        }
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        if (objects == null) return new ArrayList<>();
        checkInTransaction();
        List<E> result = new ArrayList<>();
        synchronized (LOCK) {
            IdentityHashMap<Object, Object> done = new IdentityHashMap<>();
            for (E object : objects) {
                if (object == null) throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
                @SuppressWarnings("unchecked")
                E managed = (E) upsert(object, done);
                result.add(managed);
            }
        }
        return result;
    }

    /** Removes exactly these stored objects (by identity). Caller holds LOCK. */
    static void removeStored(Collection<?> objects) {
        for (Object o : objects) {
            List<Object> table = TABLES.get(o.getClass());
            if (table == null) continue;
            for (int i = 0; i < table.size(); i++) {
                if (table.get(i) == o) {
                    table.remove(i);
                    break;
                }
            }
        }
    }

    // ---------------------------------------------------------------- reads

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        // Nothing here or in the writes checks closed, so a closed instance keeps working in this
        // stub; the library throws IllegalStateException when a closed Realm is used.
        return new RealmQuery<>(this, clazz);
    }

    /** Snapshot of the stored objects of clazz (and its subclasses), in insertion order. */
    static List<Object> rows(Class<?> clazz) {
        synchronized (LOCK) {
            List<Object> out = new ArrayList<>();
            for (Map.Entry<Class<?>, List<Object>> e : TABLES.entrySet()) {
                if (clazz.isAssignableFrom(e.getKey())) out.addAll(e.getValue());
            }
            return out;
        }
    }

    /** Detached deep copies, which later changes to the store do not touch. */
    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> out = new ArrayList<>();
        if (objects == null) return out;
        synchronized (LOCK) {
            IdentityHashMap<Object, Object> done = new IdentityHashMap<>();
            for (E object : objects) {
                @SuppressWarnings("unchecked")
                E copy = (E) copyValue(object, done, false);
                out.add(copy);
            }
        }
        return out;
    }

    /**
     * Any object is copied here, stored or not, since copyValue with store=false only walks
     * fields; the library throws IllegalArgumentException when asked to copy an object that it
     * does not manage.
     */
    public <E extends RealmModel> E copyFromRealm(E object) {
        synchronized (LOCK) {
            @SuppressWarnings("unchecked")
            E copy = (E) copyValue(object, new IdentityHashMap<>(), false);
            return copy;
        }
    }

    // ---------------------------------------------------------------- copying

    /** Stores src (and what it links to), replacing by primary key; returns the stored object. */
    private static Object upsert(Object src, IdentityHashMap<Object, Object> done) {
        Object already = done.get(src);
        if (already != null) return already;
        Class<?> clazz = src.getClass();
        List<Object> table = TABLES.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            TABLES.put(clazz, table);
        }
        Field pk = primaryKey(clazz);
        Object target = null;
        // A class with no @PrimaryKey field skips this lookup, so each call adds a new row; the
        // library's copyToRealmOrUpdate throws IllegalArgumentException for a class without a
        // primary key.
        if (pk != null) {
            Object key = read(pk, src);
            for (Object row : table) {
                if (Objects.equals(read(pk, row), key)) {
                    target = row;
                    break;
                }
            }
        }
        boolean isNew = target == null;
        if (isNew) target = newInstance(clazz);
        done.put(src, target);
        for (Field f : fields(clazz)) {
            write(f, target, copyValue(read(f, src), done, true));
        }
        if (isNew) table.add(target);
        return target;
    }

    /** Copies a field value: models are stored (store=true) or detached, lists are rebuilt. */
    private static Object copyValue(Object value, IdentityHashMap<Object, Object> done, boolean store) {
        if (value == null) return null;
        if (value instanceof RealmModel) {
            if (store) return upsert(value, done);
            Object already = done.get(value);
            if (already != null) return already;
            Object copy = newInstance(value.getClass());
            done.put(value, copy);
            for (Field f : fields(value.getClass())) {
                write(f, copy, copyValue(read(f, value), done, false));
            }
            return copy;
        }
        if (value instanceof List) {
            List<Object> out = newList(value.getClass());
            for (Object element : (List<?>) value) out.add(copyValue(element, done, store));
            return out;
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> newList(Class<?> clazz) {
        try {
            return (List<Object>) clazz.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            return new RealmList<>();
        }
    }

    static Object newInstance(Class<?> clazz) {
        try {
            Constructor<?> c = clazz.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (NoSuchMethodException e) {
            try {
                Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
                Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
                theUnsafe.setAccessible(true);
                Object unsafe = theUnsafe.get(null);
                return unsafeClass.getMethod("allocateInstance", Class.class).invoke(unsafe, clazz);
            } catch (Exception inner) {
                throw new IllegalStateException("Cannot create " + clazz.getName(), inner);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create " + clazz.getName(), e);
        }
    }

    /** Instance fields of clazz and its superclasses. */
    static List<Field> fields(Class<?> clazz) {
        List<Field> out = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != Object.class && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || f.isSynthetic()) continue;
                f.setAccessible(true);
                out.add(f);
            }
        }
        return out;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field f : fields(clazz)) {
            if (f.getName().equals(name)) return f;
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + clazz.getSimpleName());
    }

    static Field primaryKey(Class<?> clazz) {
        for (Field f : fields(clazz)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) return f;
        }
        return null;
    }

    static Object read(Field f, Object target) {
        try {
            return f.get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field f, Object target, Object value) {
        try {
            if (Modifier.isFinal(f.getModifiers())) return;
            f.set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
