package com.callebex.sdk.api.serializer;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.callebex.sdk.api.dto.Vehicle2;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class ApiDeviceListDeserializer implements JsonDeserializer<List<Vehicle2>> {

    /**
     * Same rules for Vehicle2: an array maps item by item, a single object becomes a one-element
     * list, and anything else throws a RuntimeException rather than a JsonParseException.
     */
    public final List<Vehicle2> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        List list = new ArrayList();

        if(json.isJsonArray()) {
            JsonArray jsonArray = json.getAsJsonArray();
            for(JsonElement jsonItem : jsonArray)
                list.add(context.deserialize(jsonItem, Vehicle2.class));
        } else if(json.isJsonObject()) {
            list.add(context.deserialize(json, Vehicle2.class));
        } else {
            throw new RuntimeException("Unexpected JSON type: " + json.getClass());
        }

        return list;
    }

}
