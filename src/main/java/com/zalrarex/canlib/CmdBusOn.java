/*
 * Start-chip command: sends request code 0x1a and registers 0x1b as its one response code.
 */
package com.zalrarex.canlib;

import java.nio.ByteBuffer;

class CmdBusOn extends KCanyCommand {

	private static final byte CMD_START_CHIP_REQ = 0x1a;
	private static final byte CMD_START_CHIP_RESP = 0x1b;

	public Req req = new Req();
	public Resp resp = new Resp();

	CmdBusOn(KCany kcany) {
		super(kcany, CMD_START_CHIP_REQ, new byte[] { CMD_START_CHIP_RESP });
	}

	@Override
	protected ByteBuffer createRequest() {
		// The request carries no payload, only the header built from req.
		return super.createRequestHeader(req);
	}

}
