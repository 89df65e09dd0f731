// Part of the in-memory Realm stand-in (see Realm.java): one class of an older store's schema, which
// the in-memory store never has.
package io.realm;

public class RealmObjectSchema {

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        return this;
    }

    public RealmObjectSchema setNullable(String fieldName, boolean isNullable) {
        return this;
    }
}
