// Part of the in-memory Realm stand-in (see Realm.java): the base of the stored model classes.
package io.realm;

public abstract class RealmObject {

    public final void deleteFromRealm() {
        Realm.getDefaultInstance().remove(this);
    }
}
