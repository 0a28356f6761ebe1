/*
 * Reads the driver mode of one channel. The request carries only the channel number, and
 * parseResponse takes the mode byte and then the channel byte from the reply.
 */
package com.zalrarex.canlib;

import java.nio.ByteBuffer;

class CmdGetDriverMode extends KCanyCommand
{
    private static final byte CMD_GET_DRIVERMODE_REQ = 22;
    private static final byte CMD_GET_DRIVERMODE_RESP = 23;
    public Req req = new Req();
    public Resp resp = new Resp();
    
    CmdGetDriverMode(KCany device) {
        super(device, CMD_GET_DRIVERMODE_REQ, new byte[] {CMD_GET_DRIVERMODE_RESP});
    }
    
    protected ByteBuffer createRequest() {
        ByteBuffer msg = super.createRequestHeader(req);
        msg.put(req.channel);
        return msg;
    }
    
    protected void parseResponse(ByteBuffer msg) {
        parseResponseHeader(msg, resp);
        // Mode comes before channel in the reply, which is the reverse of the field order in Resp.
        resp.driverMode = msg.get();
        resp.channel = msg.get();
    }
    
    class Req extends KCanyCommand.Req
    {
        byte channel;
    }
    
    class Resp extends KCanyCommand.Resp
    {
        byte channel;
        byte driverMode;
    }
}
