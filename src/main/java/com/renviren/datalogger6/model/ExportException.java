package com.renviren.datalogger6.model;

/**
 * <p>
 * This represents an error that occurred during an export.
 * </p>
 */
public class ExportException extends Exception {

    /**
     * Wraps the underlying failure so its stack trace stays attached to the export error.
     */
    public ExportException(Exception cause)
    {
        super(cause);
    }

    public ExportException(String msg)
    {
        super(msg);
    }
}
