/*
 * Chip-state query: request 0x13 is answered by event 0x14, whose payload parseResponse decodes
 * into Resp after the shared header. The bus-status masks test single bits of Resp.busStatus.
 */
package com.zalrarex.canlib;

import java.nio.ByteBuffer;

class CmdChipState extends KCanyCommand {

	public static final byte CMD_GET_CHIP_STATE_REQ = 0x13;
	public static final byte CMD_CHIP_STATE_EVENT = 0x14;

	public static final byte BUS_STATUS_BUS_RESET_MASK = (byte) 0x01;
	public static final byte BUS_STATUS_BUS_ERROR_MASK = (byte) 0x10;
	public static final byte BUS_STATUS_BUS_PASSIVE_MASK = (byte) 0x20;
	public static final byte BUS_STATUS_BUS_OFF_MASK = (byte) 0x40;

	public Req req = new Req();
	public Resp resp = new Resp();

	CmdChipState(KCany cany) {
		super(cany, CMD_GET_CHIP_STATE_REQ, new byte[] { CMD_CHIP_STATE_EVENT });
	}

	@Override
	public void parseResponse(ByteBuffer data) {
		// Fields are read in sequence, so reordering these reads shifts every later field.
		parseResponseHeader(data, resp);
		// Masking with 0xffff keeps each 16-bit word unsigned, so 0xFFFF reads as 65535, not -1.
		resp.time[0] = data.getShort() & 0xffff;
		resp.time[1] = data.getShort() & 0xffff;
		resp.time[2] = data.getShort() & 0xffff;
		// The error counters stay signed bytes, so a count of 200 reads as -56.
		resp.txErrorCounter = data.get();
		resp.rxErrorCounter = data.get();
		resp.busStatus = data.get();
		resp.channel = data.get();
	}

	class Resp extends KCanyCommand.Resp {
		int[] time;
		byte txErrorCounter;
		byte rxErrorCounter;
		byte busStatus;
		byte channel;

		Resp() {
			time = new int[3];
		}
	}

}
