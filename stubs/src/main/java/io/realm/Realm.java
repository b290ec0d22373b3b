// Stand-in for the Realm database library (io.realm): the database handle the app opens; it stores
// nothing (the app opens it and uses none of it).
package io.realm;

public class Realm {

    private static final Realm DEFAULT = new Realm();

    private Realm() {
    }

    /**
     * Always returns the same shared object and needs no setup, unlike Realm, which throws when
     * Realm.init has not been called.
     */
    public static Realm getDefaultInstance() {
        return DEFAULT;
    }
}
