/*
 * Both directions go through Gson: serialize always emits one JSON string primitive, and
 * deserialize checks whether the primitive is numeric before it builds the DateTime.
 */
package com.callebex.sdk.api.serializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import org.joda.time.DateTime;

import java.lang.reflect.Type;

/**
 * Writes a Joda {@link DateTime} as an ISO-8601 string and reads it back; a number is read as
 * milliseconds since the epoch.
 */
public final class DateTimeSerializer implements JsonSerializer<DateTime>, JsonDeserializer<DateTime> {

    @Override
    public JsonElement serialize(DateTime src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.toString());
    }

    @Override
    public DateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // A JSON object or array makes this call throw IllegalStateException, which the catch
        // below does not turn into a JsonParseException.
        JsonPrimitive value = json.getAsJsonPrimitive();
        try {
            // For example, a numeric 1000 becomes one second after the epoch in the default time
            // zone, while a string goes through Joda's ISO parser.
            return value.isNumber() ? new DateTime(value.getAsLong()) : new DateTime(value.getAsString());
        } catch (IllegalArgumentException e) {
            // Joda reports a malformed string as IllegalArgumentException, and wrapping it lets
            // Gson report it like any other parse failure.
            throw new JsonParseException(e);
        }
    }
}
