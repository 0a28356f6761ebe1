/*
 * Sets a driver mode with a one-byte request. No response codes are passed to the base, and
 * sendAndWaitResponse only calls send, so it does not wait for a reply here.
 */
package com.zalrarex.canlib;

import java.nio.ByteBuffer;

class CmdSetDriverMode extends KCanyCommand
{
    private static final byte CMD_SET_DRIVERMODE_REQ = 21;
    public Req req = new Req();
    public KCanyCommand.Resp resp = new KCanyCommand.Resp();
    
    CmdSetDriverMode(KCany device) {
        super(device, CMD_SET_DRIVERMODE_REQ, null);
    }
    
    protected ByteBuffer createRequest() {
        ByteBuffer msg = super.createRequestHeader(req);
        msg.put(req.driverMode);
        return msg;
    }
    
    public void sendAndWaitResponse() {
        super.send();
    }
    
    class Req extends KCanyCommand.Req
    {
        byte driverMode;
    }
    
}
