/*
 * Stand-in for io.realm.Realm (Realm Java; its served versions don't fit the callers and need a Gradle
 * plugin and native code). Each configuration's objects are kept as JSON in one file, rows grouped by
 * model class; one write transaction runs at a time and is written to the file when committed.
 */
package io.realm;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {
    static final Gson GSON = new Gson();
    private static final ReentrantLock WRITE = new ReentrantLock();

    private final File file;
    private JsonObject transaction;

    private Realm(File file) {
        this.file = file;
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        return new Realm(configuration.file);
    }

    /** The stand-in holds nothing open between calls, so closing releases nothing. */
    public void close() {
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<E>(this, clazz);
    }

    public void beginTransaction() {
        WRITE.lock();
        transaction = load();
    }

    public void commitTransaction() {
        try {
            Files.write(file.toPath(), transaction.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            transaction = null;
            WRITE.unlock();
        }
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        writableRows(object.getClass()).add(GSON.toJsonTree(object));
        return object;
    }

    /** The committed rows of a class, or within a transaction its rows so far. */
    JsonArray rows(Class<?> clazz) {
        JsonObject data = transaction != null ? transaction : load();
        if (!data.has(clazz.getName())) data.add(clazz.getName(), new JsonArray());
        return data.getAsJsonArray(clazz.getName());
    }

    void delete(Class<?> clazz, JsonArray toDelete) {
        JsonArray rows = writableRows(clazz);
        for (int i = 0; i < toDelete.size(); i++) rows.remove(toDelete.get(i));
    }

    private JsonArray writableRows(Class<?> clazz) {
        if (transaction == null) throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        return rows(clazz);
    }

    private JsonObject load() {
        WRITE.lock();
        try (Reader reader = new FileReader(file)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (FileNotFoundException e) {
            return new JsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            WRITE.unlock();
        }
    }
}
