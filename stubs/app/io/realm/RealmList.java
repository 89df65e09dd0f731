// Part of the in-memory Realm stand-in (see Realm.java): a list field of a stored object.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
