package com.callebex.sdk.api.serializer;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.callebex.sdk.api.dto.KeyAccess;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class ApiItemListDeserializer implements JsonDeserializer<List<KeyAccess>> {

    /**
     * Accepts an array of KeyAccess items or one object, which becomes a one-element list. An
     * empty array gives an empty list, and any primitive or JSON null throws a RuntimeException.
     */
    public final List<KeyAccess> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        List list = new ArrayList();

        // On vérifie que l'élément est encodé sous forme de tableau JSON, ou d'objet JSON ...
        if(json.isJsonArray()) {

            // Gère le cas où l'on obtient un tableau JSON ...
            JsonArray jsonArray = json.getAsJsonArray();
            // Each item goes through the context, so adapters registered for KeyAccess apply to
            // it.
            for(JsonElement jsonItem : jsonArray)
                list.add(context.deserialize(jsonItem, KeyAccess.class));

        } else if(json.isJsonObject()) {

            // On gère le cas où l'on obtient juste un objet JSON ...
            list.add(context.deserialize(json, KeyAccess.class));

        } else {

            // Gère le cas où l'élément est de type inconnu ...
            throw new RuntimeException("Unexpected JSON type: " + json.getClass());

        }
        return list;
    }

}
