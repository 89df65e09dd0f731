// Part of the in-memory Realm stand-in (see Realm.java): listeners get no detail of the change.
package io.realm;

public interface OrderedCollectionChangeSet {
}
