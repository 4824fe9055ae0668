// Stand-in for io.realm.RealmList: a to-many field of a stored model. A plain ArrayList, so Gson
// fills it from JSON arrays and the store copies it element by element.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
    public RealmList() {
        super();
    }
}
