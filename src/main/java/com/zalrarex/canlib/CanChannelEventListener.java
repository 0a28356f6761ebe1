/*
 * Package-private callback that receives message or chip-state events for one indexed channel.
 */
package com.zalrarex.canlib;

interface CanChannelEventListener {

	public static enum CanChannelEventType {
		MESSAGE, CHIP_STATE
	};

	int getChannelIndex();

	void canChannelEvent(CanChannelEventType type, Object event);
}
