// Stand-in for com.zalrarex.canlib.CanMessageFilter of the Zalrarex USB CAN library (not available
// from any registry). Its one user, usb/CanChannelListener, only holds a reference to it.
package com.zalrarex.canlib;

/**
 * Acceptance filter on the identifier: code and mask as the device takes them (a frame passes when
 * its id masked with mask equals code masked with mask). Nothing in the app sets one.
 */
public class CanMessageFilter {
	public int code;
	public int mask;

	public CanMessageFilter(int code, int mask) {
		this.code = code;
		this.mask = mask;
	}
}
