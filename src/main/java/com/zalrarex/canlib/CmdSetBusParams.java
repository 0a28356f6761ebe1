/*
 * Writes CAN bus timing to a channel. After the header, the request packs the bit rate, tseg1,
 * tseg2, sjw, a fixed sample count and the channel. The reply is kept as the generic base Resp,
 * and no fields of its own are parsed here.
 */
package com.zalrarex.canlib;

import java.nio.ByteBuffer;

class CmdSetBusParams extends KCanyCommand
{
    private static final byte CMD_SET_BUSPARAMS_REQ = 16;
    private static final byte CMD_SET_BUSPARAMS_RESP = 85;
    public Req req = new Req();
    public KCanyCommand.Resp resp = new KCanyCommand.Resp();
    
    CmdSetBusParams(KCany device) {
        super(device, CMD_SET_BUSPARAMS_REQ, new byte[] {CMD_SET_BUSPARAMS_RESP});
    }
    
    protected ByteBuffer createRequest() {
        ByteBuffer msg = super.createRequestHeader(req);
        // If busParams is null, only the header is written and the channel byte is left out as
        // well.
        if (req.busParams != null) {
            msg.putInt((int) (req.busParams.bitRate & 0xFFFFFFFFL));
            msg.put((byte) (req.busParams.tseg1 & 0xFF));
            msg.put((byte) (req.busParams.tseg2 & 0xFF));
            msg.put((byte) (req.busParams.sjw & 0xFF));
            byte noSamp = 1; // Always one sample.
            msg.put(noSamp);
            msg.put(req.channel);
        }
        return msg;
    }

    class Req extends KCanyCommand.Req
    {
        CanBusParams busParams;
        byte channel;
    }

}
