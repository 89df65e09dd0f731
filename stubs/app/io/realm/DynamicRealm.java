// Part of the in-memory Realm stand-in (see Realm.java): a migration's view of an older store's schema.
package io.realm;

public class DynamicRealm {

    private final RealmSchema schema = new RealmSchema();

    public RealmSchema getSchema() {
        return schema;
    }
}
