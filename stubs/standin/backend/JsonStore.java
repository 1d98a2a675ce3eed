package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app backend's database: the collections of JSON objects read from seed.json, kept in memory, so
 * that what a request creates, edits or deletes shows in what later requests read.
 */
public class JsonStore {

    private final JsonObject data;
    private long nextId = 1000;

    /**
     * Reads the seed file (stubs/standin/backend/seed.json) from the classpath.
     */
    public JsonStore() {
        try (InputStream in = JsonStore.class.getResourceAsStream("seed.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("standin/backend/seed.json not readable", e);
        }
    }

    /**
     * A seed document (configuration, statistics) by name; null when the seed holds none.
     */
    public synchronized JsonElement doc(String name) {
        return data.get(name);
    }

    /**
     * The live list of a collection (created empty when the seed holds none).
     */
    public synchronized JsonArray all(String collection) {
        if (!data.has(collection)) {
            data.add(collection, new JsonArray());
        }
        return data.getAsJsonArray(collection);
    }

    /**
     * The items of a collection whose field equals the value (compared as text; null matches everything).
     */
    public synchronized List<JsonObject> where(String collection, String field, Object value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : all(collection)) {
            JsonObject o = e.getAsJsonObject();
            if (value == null || value.toString().equals(text(o, field))) {
                found.add(o);
            }
        }
        return found;
    }

    public synchronized JsonObject find(String collection, String field, Object value) {
        List<JsonObject> found = where(collection, field, value == null ? "" : value);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Adds the object with a new id in the id field; returns it.
     */
    public synchronized JsonObject add(String collection, String idField, JsonObject item) {
        item.addProperty(idField, newId());
        all(collection).add(item);
        return item;
    }

    /**
     * Copies the given fields onto the item whose id field matches; returns the item or null.
     */
    public synchronized JsonObject merge(String collection, String idField, JsonObject changes) {
        JsonObject item = find(collection, idField, text(changes, idField));
        if (item != null) {
            for (Map.Entry<String, JsonElement> e : changes.entrySet()) {
                item.add(e.getKey(), e.getValue());
            }
        }
        return item;
    }

    public synchronized boolean remove(String collection, String idField, Object id) {
        JsonObject item = find(collection, idField, id);
        return item != null && all(collection).remove(item);
    }

    public synchronized long newId() {
        return nextId++;
    }

    /**
     * A field as text: numbers without a fraction, null when absent.
     */
    public static String text(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) {
            double d = e.getAsDouble();
            return d == Math.rint(d) ? String.valueOf((long) d) : e.getAsString();
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}
