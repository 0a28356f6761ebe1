/*
 * Gson exclusion strategy that keeps every class but drops each field carrying the ExcludeJson
 * annotation, wherever it is registered.
 */
package com.renviren.datalogger6.model;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

@SuppressWarnings("unused")
public class AnnotationExclusionStrategy implements ExclusionStrategy {

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        return (f.getAnnotation(ExcludeJson.class) != null);
    }

}
