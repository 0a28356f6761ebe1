/*
 * Fetches software info with a header-only request and keeps only the maximum number of
 * outstanding transmissions from the reply.
 */
package com.zalrarex.canlib;

import java.nio.ByteBuffer;

class CmdGetSoftwareInfo extends KCanyCommand
{
    private static final byte CMD_GET_SOFTWARE_INFO_REQ = 38;
    private static final byte CMD_GET_SOFTWARE_INFO_RESP = 39;
    public Req req = new Req();
    public Resp resp = new Resp();
    
    CmdGetSoftwareInfo(KCany device) {
        super(device, CMD_GET_SOFTWARE_INFO_REQ, new byte[] {
                CMD_GET_SOFTWARE_INFO_RESP
        });
    }

    protected ByteBuffer createRequest() {
        ByteBuffer msg = super.createRequestHeader(req);
        return msg;
    }

    protected void parseResponse(ByteBuffer msg) {
        parseResponseHeader(msg, resp);
        // Both 32-bit fields are read and dropped only to move the buffer forward to the 16-bit
        // count that follows them.
        msg.getInt(); // sw_options
        msg.getInt(); // fw_version
        // Mask to read the 16-bit value as unsigned.
        resp.maxOutstandingTx = msg.getShort() & 0xffff;
    }
    
    class Resp extends KCanyCommand.Resp
    {
        int maxOutstandingTx;
    }
}
