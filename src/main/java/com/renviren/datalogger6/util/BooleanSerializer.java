package com.renviren.datalogger6.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Gson serializer that writes a boolean as 1 or 0, keeping the short-keyed state packets small. A
 * null Boolean is written as 0.
 */
public class BooleanSerializer implements JsonSerializer<Boolean> {

    @Override
    public JsonElement serialize(Boolean value, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(Boolean.TRUE.equals(value) ? 1 : 0);
    }
}
