// Stand-in for the Realm database library (io.realm): a model's list field, kept in memory.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
