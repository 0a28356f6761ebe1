/*
 * Checked exception type that adds no state of its own.
 */
package com.renviren.datalogger6.genx;

public class DuplicateIseriesMachineException extends Exception {

}
