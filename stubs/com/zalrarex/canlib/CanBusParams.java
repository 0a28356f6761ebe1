// Stand-in for com.zalrarex.canlib.CanBusParams of the Zalrarex USB CAN library (not available from
// any registry). Written from its users, CmdGetBusParams, CmdSetBusParams and KvDevice.
package com.zalrarex.canlib;

/**
 * Bit timing of one channel: bit rate in bit/s, time segments 1 and 2 and the synchronisation jump
 * width, in time quanta.
 */
public class CanBusParams {
	public long bitRate;
	public int tseg1;
	public int tseg2;
	public int sjw;

	public CanBusParams() {
	}

	CanBusParams(long bitRate, int tseg1, int tseg2, int sjw) {
		this.bitRate = bitRate;
		this.tseg1 = tseg1;
		this.tseg2 = tseg2;
		this.sjw = sjw;
	}
}
