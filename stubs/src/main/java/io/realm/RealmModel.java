// Stand-in for io.realm.RealmModel: marker interface of classes the in-memory store (Realm) keeps.
package io.realm;

public interface RealmModel {
}
