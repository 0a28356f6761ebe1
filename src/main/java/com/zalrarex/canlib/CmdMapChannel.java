/*
 * Maps a named channel. The request carries a 16-byte name field and a channel byte. The reply
 * gives unsigned address and position bytes plus a 16-bit flags word.
 */
package com.zalrarex.canlib;

import java.nio.ByteBuffer;

class CmdMapChannel extends KCanyCommand
{
    private static final byte CMD_MAP_CHANNEL_REQ = -56;
    private static final byte CMD_MAP_CHANNEL_RESP = -55;
    public Req req = new Req();
    public Resp resp = new Resp();
    
    CmdMapChannel(KCany device) {
        super(device, CMD_MAP_CHANNEL_REQ, new byte[] {CMD_MAP_CHANNEL_RESP});
    }
    
    protected ByteBuffer createRequest() {
        ByteBuffer msg = super.createRequestHeader(req);
        msg.put(req.name);
        // The length of req.name is not necessarily exactly 16 so we pad:
        msg.put(new byte[16 - req.name.length]);
        msg.put(req.channel);
        return msg;
    }
    
    protected void parseResponse(ByteBuffer msg) {
        parseResponseHeader(msg, resp);
        // For example, a raw byte 0xC8 reads as -56 and is stored as 200.
        resp.heAddress = msg.get() & 0xFF; // Make unsigned.
        resp.position = msg.get() & 0xFF; // Make unsigned.
        // Mask to read the 16-bit value as unsigned.
        resp.flags = msg.getShort() & 0xffff;
        
    }
    
    class Req extends KCanyCommand.Req
    {
        byte[] name = new byte[16];
        byte channel;
    }
    
    class Resp extends KCanyCommand.Resp
    {
        int heAddress;
        int position;
        int flags;
    }
}
