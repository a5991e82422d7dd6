/*
 * Stand-in for io.realm.RealmObject (Realm Java): base class of the model classes; their fields are
 * what the Realm stand-in stores.
 */
package io.realm;

public abstract class RealmObject {
}
