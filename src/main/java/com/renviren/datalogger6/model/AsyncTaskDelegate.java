package com.renviren.datalogger6.model;

// Generalized AsyncTask Delegate interface definition.
public interface AsyncTaskDelegate
{
    /**
     * The result arrives as an untyped Object; the implementer must know its concrete type.
     */
    void onTaskCompleted(Object result);
}
