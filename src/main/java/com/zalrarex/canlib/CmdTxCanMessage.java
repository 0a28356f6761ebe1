/*
 * Transmits one CAN frame. After the header, the request lays out the id, data bytes, dlc, flags,
 * a 16-bit transaction id and the channel, and no response codes are passed to the base.
 * parseResponse decodes id, 8 data bytes, dlc, flags and three unsigned 16-bit time words.
 */
package com.zalrarex.canlib;

import java.nio.ByteBuffer;

class CmdTxCanMessage extends KCanyCommand
{
    private static final byte CMD_TX_CAN_MESSAGE = 33;
    public static final byte CMD_TX_ACKNOWLEDGE = 50; 
    public Req req = new Req();
    public Resp resp = new Resp();
    
    CmdTxCanMessage(KCany device) {
        super(device, CMD_TX_CAN_MESSAGE, null);
    }
    
    protected ByteBuffer createRequest() {
        ByteBuffer msg = super.createRequestHeader(req);
        msg.putInt(req.id);
        // Writes all of req.data, so the array length, not dlc, sets how many bytes come before
        // the dlc byte. req.data starts null and must be set before createRequest.
        msg.put(req.data);
        msg.put(req.dlc);
        msg.put(req.flags);
        msg.putShort(req.transId);
        msg.put(req.channel);
        return msg;
    }
    
    public void parseResponse(ByteBuffer msg) {
        parseResponseHeader(msg, resp);
        resp.id = msg.getInt();
        msg.get(resp.data);
        resp.dlc = msg.get();
        resp.flags = msg.get();
        // Mask to read the 16-bit values as unsigned.
        resp.time[0] = msg.getShort() & 0xffff;
        resp.time[1] = msg.getShort() & 0xffff;
        resp.time[2] = msg.getShort() & 0xffff;
    }
    
    class Req extends KCanyCommand.Req
    {
        int id;
        byte[] data;
        byte dlc;
        byte flags;
        short transId;
        byte channel;
    }
    
    class Resp extends KCanyCommand.Resp
    {
        int id;
        byte[] data = new byte[8];
        byte dlc;
        byte flags;
        int[] time = new int[3];
    }
    
}
