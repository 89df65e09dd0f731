// Part of the in-memory Realm stand-in (see Realm.java): a query over one class's table.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Predicate<E>> conditions = new ArrayList<>();
    private Comparator<E> order;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        Field field = Realm.field(clazz, fieldName);
        conditions.add(object -> {
            Object stored = Realm.read(field, object);
            // A stored value that is not a Number never matches here, whereas Realm throws
            // IllegalArgumentException when equalTo gets a Long for a field that is not an integer
            // field.
            return value == null ? stored == null
                    : stored instanceof Number && ((Number) stored).longValue() == value;
        });
        return this;
    }

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        Field field = Realm.field(clazz, fieldName);
        Comparator<E> ascending = Comparator.comparing(
                object -> (Comparable) Realm.read(field, object), Comparator.nullsFirst(Comparator.naturalOrder()));
        order = sortOrder == Sort.ASCENDING ? ascending : ascending.reversed();
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, this);
    }

    public E findFirst() {
        List<E> found = evaluate();
        return found.isEmpty() ? null : found.get(0);
    }

    @SuppressWarnings("unchecked")
    List<E> evaluate() {
        List<E> found = new ArrayList<>();
        for (RealmObject object : realm.table(clazz)) {
            E candidate = (E) object;
            if (conditions.stream().allMatch(condition -> condition.test(candidate))) found.add(candidate);
        }
        if (order != null) found.sort(order);
        return found;
    }
}
