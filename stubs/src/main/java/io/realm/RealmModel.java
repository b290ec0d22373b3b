// Stand-in for the Realm database library (io.realm): the mark of a stored model class.
package io.realm;

public interface RealmModel {
}
