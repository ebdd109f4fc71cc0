/*
 * Wraps the adapter Gson would otherwise pick for a type. Reading parses a JSON tree and unwraps
 * an "ota-api" envelope before delegating, while writing goes straight to the delegate. nullSafe
 * makes JSON null read as null.
 */
package com.callebex.sdk.api.serializer;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class OtaApiTypeAdapterFactory implements TypeAdapterFactory {

    public final <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // getDelegateAdapter skips this factory, so the wrapper never calls itself.
        final TypeAdapter delegate = gson.getDelegateAdapter(this, type);
        final TypeAdapter elementAdapter = gson.getAdapter(JsonElement.class);

        return new TypeAdapter<T>() {
            public final void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }

            public final T read(JsonReader in) throws IOException {
                JsonElement tree = (JsonElement)elementAdapter.read(in);
                if(tree.isJsonObject()) {
                    JsonObject obj = tree.getAsJsonObject();
                    // Unwraps only when both the top level and the "ota-api" member are objects.
                    // For example, {"ota-api":{"id":1}} is read as {"id":1}.
                    if(obj.has("ota-api") && obj.get("ota-api").isJsonObject())
                        tree = obj.get("ota-api");
                }
                return (T) delegate.fromJsonTree(tree);
            }
        }.nullSafe();
    }

}
