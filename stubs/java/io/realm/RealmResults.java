/*
 * Stand-in for io.realm.RealmResults (Realm Java): the objects a query found; clear() deletes them
 * from the Realm (inside a transaction).
 */
package io.realm;

import com.google.gson.JsonArray;

import java.util.AbstractList;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private JsonArray rows;

    RealmResults(Realm realm, Class<E> clazz, JsonArray rows) {
        this.realm = realm;
        this.clazz = clazz;
        this.rows = rows;
    }

    @Override
    public E get(int location) {
        return Realm.GSON.fromJson(rows.get(location), clazz);
    }

    @Override
    public int size() {
        return rows.size();
    }

    @Override
    public void clear() {
        realm.delete(clazz, rows);
        rows = new JsonArray();
    }
}
