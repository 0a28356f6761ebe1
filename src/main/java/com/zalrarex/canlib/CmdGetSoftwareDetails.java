/*
 * Asks the device for firmware details using a request that is only the base header. It then reads
 * six 32-bit fields in order into resp: option flags, version, name, two EAN words and the maximum
 * bit rate.
 */
package com.zalrarex.canlib;

import java.nio.ByteBuffer;

class CmdGetSoftwareDetails extends KCanyCommand
{
    /**
     * These are the signed byte forms of 202 and 203, since Java bytes range from -128 to 127.
     */
    private static final byte CMD_GET_SOFTWARE_DETAILS_REQ = -54;
    private static final byte CMD_GET_SOFTWARE_DETAILS_RESP = -53;
    
    /**
     * Single-bit flags for testing swOptions. For example, swOptions & SWOPTION_CPU_FQ_MASK (96)
     * equals SWOPTION_24_MHZ_CLK (64) when only that clock bit is set.
     */
    public static final int SWOPTION_CONFIG_MODE = 1;
    public static final int SWOPTION_AUTO_TX_BUFFER = 2;
    public static final int SWOPTION_BETA = 4;
    public static final int SWOPTION_RC = 8;
    public static final int SWOPTION_BAD_MOOD = 16;
    public static final int SWOPTION_80_MHZ_CLK = 32;
    public static final int SWOPTION_24_MHZ_CLK = 64;
    public static final int SWOPTION_CPU_FQ_MASK = SWOPTION_80_MHZ_CLK | SWOPTION_24_MHZ_CLK;
    
    public Req req = new Req();
    public Resp resp = new Resp();
    
    CmdGetSoftwareDetails(KCany device) {
        super(device, CMD_GET_SOFTWARE_DETAILS_REQ, new byte[] {
                CMD_GET_SOFTWARE_DETAILS_RESP
        });
    }
    
    protected ByteBuffer createRequest() {
        ByteBuffer msg = super.createRequestHeader(req);
        return msg;
    }
    
    protected void parseResponse(ByteBuffer msg) {
        parseResponseHeader(msg, resp);
        resp.swOptions = msg.getInt();
        resp.swVersion = msg.getInt();
        resp.swName = msg.getInt();
        resp.ean[0] = msg.getInt();
        resp.ean[1] = msg.getInt();
        resp.maxBitrate = msg.getInt();
    }
    
    class Resp extends KCanyCommand.Resp
    {
        int swOptions;
        int swVersion;
        int swName;
        int[] ean = new int[2];
        int maxBitrate;
    }
}
