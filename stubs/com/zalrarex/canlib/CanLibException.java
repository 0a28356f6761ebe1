// Stand-in for com.zalrarex.canlib.CanLibException of the Zalrarex USB CAN library (not available
// from any registry). Written from its users, KCanyCommand and KvDevice.
package com.zalrarex.canlib;

/**
 * Thrown when the device does not answer a command as expected.
 */
public class CanLibException extends Exception {
	public CanLibException(String message) {
		super(message);
	}
}
