/*
 * Stop-chip command: sends request code 0x1c and registers 0x1d as its one response code.
 */
package com.zalrarex.canlib;

import java.nio.ByteBuffer;

class CmdBusOff extends KCanyCommand {

	private static final byte CMD_STOP_CHIP_REQ = 0x1c;
	private static final byte CMD_STOP_CHIP_RESP = 0x1d;

	public Req req = new Req();
	public Resp resp = new Resp();

	CmdBusOff(KCany kcany) {
		super(kcany, CMD_STOP_CHIP_REQ, new byte[] { CMD_STOP_CHIP_RESP });
	}

	@Override
	protected ByteBuffer createRequest() {
		// The request carries no payload, only the header built from req.
		return super.createRequestHeader(req);
	}

}
