/*
 * Callback interface whose single method hands the implementer an untyped Object result.
 */
package com.renviren.datalogger6.model;

public interface AsyncTaskUpdateDelegate {
    void onTaskUpdated(Object result);
}
