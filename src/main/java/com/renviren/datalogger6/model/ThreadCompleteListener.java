/*
 * Declares one callback that is handed the Thread it concerns.
 */
package com.renviren.datalogger6.model;

public interface ThreadCompleteListener {
    void notifyOfThreadComplete(Thread thread);
}
