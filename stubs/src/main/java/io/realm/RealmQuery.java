// Stand-in for io.realm.RealmQuery: equality conditions on a model class's fields (by Java field
// name), an optional sort, evaluated over the in-memory store when findAll/findFirst runs.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmModel> {
    private final Class<E> clazz;
    private final List<String> fieldNames = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();
    private String sortField;
    private Sort sortOrder = Sort.ASCENDING;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return condition(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return condition(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return condition(fieldName, value);
    }

    private RealmQuery<E> condition(String fieldName, Object value) {
        Realm.field(clazz, fieldName); // fails early on an unknown field, as the library does
        fieldNames.add(fieldName);
        values.add(value);
        return this;
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        Realm.field(clazz, fieldName);
        this.sortField = fieldName;
        this.sortOrder = sortOrder == null ? Sort.ASCENDING : sortOrder;
        return this;
    }

    public RealmResults<E> findAll() {
        List<E> matches = new ArrayList<>();
        // The store is read once, when findAll runs, so later writes neither add nor drop rows in
        // the returned list, while the library's RealmResults follow changes to the store.
        for (Object row : Realm.rows(clazz)) {
            if (matches(row)) matches.add(clazz.cast(row));
        }
        if (sortField != null) {
            final String name = sortField;
            Comparator<E> byField = new Comparator<E>() {
                @Override
                public int compare(E a, E b) {
                    return compareValues(Realm.read(Realm.field(a.getClass(), name), a),
                            Realm.read(Realm.field(b.getClass(), name), b));
                }
            };
            Collections.sort(matches, sortOrder == Sort.DESCENDING ? Collections.reverseOrder(byField) : byField);
        }
        return new RealmResults<>(matches);
    }

    public E findFirst() {
        RealmResults<E> all = findAll();
        return all.isEmpty() ? null : all.get(0);
    }

    private boolean matches(Object row) {
        for (int i = 0; i < fieldNames.size(); i++) {
            Field f = Realm.field(row.getClass(), fieldNames.get(i));
            if (!sameValue(Realm.read(f, row), values.get(i))) return false;
        }
        return true;
    }

    private static boolean sameValue(Object stored, Object wanted) {
        if (stored instanceof Number && wanted instanceof Number) {
            if (stored instanceof Double || stored instanceof Float || wanted instanceof Double || wanted instanceof Float) {
                return ((Number) stored).doubleValue() == ((Number) wanted).doubleValue();
            }
            return ((Number) stored).longValue() == ((Number) wanted).longValue();
        }
        return Objects.equals(stored, wanted);
    }

    /** Nulls sort first; numbers by value; anything else Comparable by its own order. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Object a, Object b) {
        if (a == b) return 0;
        if (a == null) return -1;
        if (b == null) return 1;
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Comparable) return ((Comparable) a).compareTo(b);
        return String.valueOf(a).compareTo(String.valueOf(b));
    }
}
