/*
 * A Gson adapter that writes Dates as strings with one DateFormat and reads them with another.
 * Both formats are supplied by the caller and kept for the adapter's lifetime.
 */
package eu.jalvirix.hiengage.beretta.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

public class GsonDateFormatAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

    private final DateFormat serializeDateFormat,deserializeDateFormat;

    public GsonDateFormatAdapter(DateFormat serializeFormat,DateFormat deserializeFormat){
        this.serializeDateFormat = serializeFormat;
        this.deserializeDateFormat = deserializeFormat;

    }

    /**
     * Synchronized because DateFormat holds mutable state and its time zone is reset on the shared
     * instance before each call. Output is in the device's default zone.
     */
    @Override
    public synchronized JsonElement serialize(Date date, Type type, JsonSerializationContext jsonSerializationContext) {
        serializeDateFormat.setTimeZone(TimeZone.getDefault());
        return new JsonPrimitive(serializeDateFormat.format(date));
    }

    /**
     * Incoming strings are parsed as UTC, unlike serialize. A ParseException is rethrown as Gson's
     * unchecked JsonParseException.
     */
    @Override
    public synchronized Date deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
        try {
            deserializeDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            return deserializeDateFormat.parse(jsonElement.getAsString());
        } catch (ParseException e) {
            throw new JsonParseException(e);
        }
    }
}
