/*
 * Queries a device for a channel's CAN bus timing. createRequest appends the requested parameter
 * type to the base header. parseResponse fills resp.busParams and then resp.channel from the
 * reply, reading fields in a fixed order.
 */
package com.zalrarex.canlib;

import java.nio.ByteBuffer;

class CmdGetBusParams extends KCanyCommand
{
    private static final byte CMD_GET_BUSPARAMS_REQ = 17;
    private static final byte CMD_GET_BUSPARAMS_RESP = 18;
    public Req req = new Req();
    public Resp resp = new Resp();

    CmdGetBusParams(KCany device) {
        super(device, CMD_GET_BUSPARAMS_REQ, new byte[] {CMD_GET_BUSPARAMS_RESP});
    }
    
    protected ByteBuffer createRequest() {
        ByteBuffer msg = super.createRequestHeader(req);
        msg.put(req.paramType);
        return msg;
    }
    
    protected void parseResponse(ByteBuffer msg) {
        parseResponseHeader(msg, resp);
        resp.busParams.bitRate = msg.getInt();
        resp.busParams.tseg1 = msg.get();
        resp.busParams.tseg2 = msg.get();
        resp.busParams.sjw = msg.get();
        // The sample-count byte must still be consumed so that the channel byte after it is read
        // from the right offset.
        msg.get(); // Number of samples, not used.
        resp.channel = msg.get();
    }
    
    class Req extends KCanyCommand.Req
    {
        byte paramType;
    }
    
    class Resp extends KCanyCommand.Resp
    {
        byte channel;
        CanBusParams busParams = new CanBusParams();
    }
}
