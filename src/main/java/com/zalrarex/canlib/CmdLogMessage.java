/*
 * Decodes log messages coming from the device. send and sendAndWaitResponse are overridden as
 * no-ops and the request code given to the base is 0, so this class can only decode. Each message
 * yields length, command number, channel, flags, three 16-bit time words, DLC, id and 8 data
 * bytes.
 */
package com.zalrarex.canlib;

import java.nio.ByteBuffer;

class CmdLogMessage extends KCanyCommand
{
    public static final byte CMD_LOG_MESSAGE = 106;
    public Req req = new Req();
    public Resp resp = new Resp();


    CmdLogMessage(KCany device) {
        super(device, (byte) 0, new byte[] {CMD_LOG_MESSAGE});
    }

    public void send() {
        // Not supported for this command!
    }
    
    public void sendAndWaitResponse() {
        // Not supported for this command!
    }
    
    public void parseResponse(ByteBuffer msg) {
        parseResponseHeader(msg, resp);
        resp.cmdLen = msg.get();
        resp.cmdNo = msg.get();
        resp.channel = msg.get();
        resp.flags = msg.get();
        // Mask to read the 16-bit values as unsigned.
        resp.time[0] = msg.getShort() & 0xffff;
        resp.time[1] = msg.getShort() & 0xffff;
        resp.time[2] = msg.getShort() & 0xffff;
        resp.dlc = msg.get();
        msg.get(); // Unused padding byte.
        resp.id = msg.getInt();
        // Always copies exactly 8 bytes, the size of resp.data, whatever dlc says.
        msg.get(resp.data);
    }
    
    class Resp extends KCanyCommand.Resp
    {
        byte cmdLen;
        byte cmdNo;
        byte channel;
        byte flags;
        int[] time = new int[3];
        byte dlc;
        int id;
        byte[] data = new byte[8];
    }
    
}
