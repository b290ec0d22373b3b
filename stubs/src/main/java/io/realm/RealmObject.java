// Stand-in for the Realm database library (io.realm): the base of the app's model classes; a plain
// in-memory object.
package io.realm;

public abstract class RealmObject implements RealmModel {
}
