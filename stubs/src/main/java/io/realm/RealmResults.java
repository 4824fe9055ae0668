// Stand-in for io.realm.RealmResults: the objects a RealmQuery found (a snapshot list of the stored
// objects themselves); deleteAllFromRealm removes them from the store.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

public class RealmResults<E extends RealmModel> extends ArrayList<E> {
    RealmResults(Collection<E> rows) {
        super(rows);
    }

    public boolean deleteAllFromRealm() {
        Realm.checkInTransaction();
        boolean any = !isEmpty();
        synchronized (Realm.LOCK) {
            Realm.removeStored(this);
        }
        clear();
        return any;
    }
}
