/*
 * Single-method callback through which a ChipState is handed to a listener.
 */
package com.zalrarex.canlib;

public interface ChipStateListener {
	void chipStateEvent(ChipState chipState);
}
