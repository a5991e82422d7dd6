/*
 * Stand-in for io.realm.RealmQuery (Realm Java): a query over all objects of one model class.
 */
package io.realm;

import com.google.gson.JsonArray;

public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<E>(realm, clazz, realm.rows(clazz).deepCopy());
    }

    /** The largest value of an integer field, or null when there are no objects. */
    public Number max(String fieldName) {
        Long max = null;
        JsonArray rows = realm.rows(clazz);
        for (int i = 0; i < rows.size(); i++) {
            long value = rows.get(i).getAsJsonObject().get(fieldName).getAsLong();
            if (max == null || value > max) max = value;
        }
        return max;
    }
}
