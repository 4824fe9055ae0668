// Stand-in for io.realm.RealmObject: base class of stored models; declares no fields, so Gson and
// the store's copies see only the subclass fields.
package io.realm;

public abstract class RealmObject implements RealmModel {
}
