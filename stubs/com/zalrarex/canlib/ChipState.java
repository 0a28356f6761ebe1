// Stand-in for com.zalrarex.canlib.ChipState of the Zalrarex USB CAN library (not available from any
// registry). Written from the app's callers: only the members they use.
package com.zalrarex.canlib;

import java.util.EnumSet;

/**
 * Bus state of one channel as the device reports it in a chip state event: the set of bus states,
 * the transmit and receive error counters and the device time stamp.
 */
public class ChipState {

	public enum BusStatus {
		ERROR_ACTIVE, ERROR_WARNING, ERROR_PASSIVE, BUSOFF
	}

	private final EnumSet<BusStatus> busStatus = EnumSet.noneOf(BusStatus.class);
	private final int txErrorCounter;
	private final int rxErrorCounter;
	private final long timeStamp;

	/**
	 * busStatusBits are the bits of CmdChipState's busStatus. With none of the error, passive or
	 * off bits set the channel is error active.
	 */
	ChipState(byte busStatusBits, int txErrorCounter, int rxErrorCounter, long timeStamp) {
		if ((busStatusBits & CmdChipState.BUS_STATUS_BUS_ERROR_MASK) != 0) {
			busStatus.add(BusStatus.ERROR_WARNING);
		}
		if ((busStatusBits & CmdChipState.BUS_STATUS_BUS_PASSIVE_MASK) != 0) {
			busStatus.add(BusStatus.ERROR_PASSIVE);
		}
		if ((busStatusBits & CmdChipState.BUS_STATUS_BUS_OFF_MASK) != 0) {
			busStatus.add(BusStatus.BUSOFF);
		}
		if (busStatus.isEmpty()) {
			busStatus.add(BusStatus.ERROR_ACTIVE);
		}
		this.txErrorCounter = txErrorCounter;
		this.rxErrorCounter = rxErrorCounter;
		this.timeStamp = timeStamp;
	}

	public EnumSet<BusStatus> getBusStatus() {
		return busStatus;
	}

	public int getTxErrorCounter() {
		return txErrorCounter;
	}

	public int getRxErrorCounter() {
		return rxErrorCounter;
	}

	public long getTimeStamp() {
		return timeStamp;
	}
}
