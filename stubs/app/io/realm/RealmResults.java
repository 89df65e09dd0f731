// Part of the in-memory Realm stand-in (see Realm.java): a live query result, evaluated again after
// each transaction; its change listeners run on the main thread after each transaction.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm realm;
    private final RealmQuery<E> query;
    private final List<OrderedRealmCollectionChangeListener<RealmResults<E>>> listeners = new ArrayList<>();
    private List<E> snapshot;
    private long snapshotVersion = -1;

    RealmResults(Realm realm, RealmQuery<E> query) {
        this.realm = realm;
        this.query = query;
    }

    private synchronized List<E> current() {
        long version = realm.version();
        if (snapshot == null || snapshotVersion != version) {
            snapshot = query.evaluate();
            snapshotVersion = version;
        }
        return snapshot;
    }

    @Override
    public E get(int index) {
        return current().get(index);
    }

    @Override
    public int size() {
        return current().size();
    }

    public void addChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        listeners.add(listener);
        realm.observe(this, true);
    }

    public void removeChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) realm.observe(this, false);
    }

    /**
     * Fires after every transaction, even one that left these results unchanged; Realm calls
     * collection listeners only when the results change.
     */
    void notifyListeners() {
        for (OrderedRealmCollectionChangeListener<RealmResults<E>> listener : new ArrayList<>(listeners)) {
            listener.onChange(this, new OrderedCollectionChangeSet() { });
        }
    }
}
