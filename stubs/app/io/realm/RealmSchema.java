// Part of the in-memory Realm stand-in (see Realm.java): the in-memory store has no older schema, so
// a migration finds no class in it.
package io.realm;

public class RealmSchema {

    public RealmObjectSchema get(String className) {
        return null;
    }
}
