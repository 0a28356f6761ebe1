/*
 * Sends an LED control command. After the base header, the request holds a subcommand byte, a zero
 * padding byte and a 16-bit timeout. The reply carries a single subcommand byte, which is read
 * into resp.
 */
package com.zalrarex.canlib;

import java.nio.ByteBuffer;

class CmdLedAction extends KCanyCommand
{
    private static final byte CMD_LED_ACTION_REQ = 101;
    private static final byte CMD_LED_ACTION_RESP = 102;
    /**
     * Codes 0 and 1 address all LEDs. For LED n, ON is 2 + 2n and OFF is 3 + 2n, so LED 3 ON is 8
     * and LED 6 OFF is 15.
     */
    public static final byte LED_SUBCOMMAND_ALL_LEDS_ON = 0;
    public static final byte LED_SUBCOMMAND_ALL_LEDS_OFF = 1;
    public static final byte LED_SUBCOMMAND_LED_0_ON = 2;
    public static final byte LED_SUBCOMMAND_LED_0_OFF = 3;
    public static final byte LED_SUBCOMMAND_LED_1_ON = 4;
    public static final byte LED_SUBCOMMAND_LED_1_OFF = 5;
    public static final byte LED_SUBCOMMAND_LED_2_ON = 6;
    public static final byte LED_SUBCOMMAND_LED_2_OFF = 7;
    public static final byte LED_SUBCOMMAND_LED_3_ON = 8;
    public static final byte LED_SUBCOMMAND_LED_3_OFF = 9;
    public static final byte LED_SUBCOMMAND_LED_4_ON = 10;
    public static final byte LED_SUBCOMMAND_LED_4_OFF = 11;
    public static final byte LED_SUBCOMMAND_LED_5_ON = 12;
    public static final byte LED_SUBCOMMAND_LED_5_OFF = 13;
    public static final byte LED_SUBCOMMAND_LED_6_ON = 14;
    public static final byte LED_SUBCOMMAND_LED_6_OFF = 15;
    public Req req = new Req();
    public Resp resp = new Resp();

    CmdLedAction(KCany device) {
        super(device, CMD_LED_ACTION_REQ, new byte[] {CMD_LED_ACTION_RESP});
    }

    protected ByteBuffer createRequest() {
        ByteBuffer msg = super.createRequestHeader(req);
        msg.put(req.subCommand);
        // The padding byte places the timeout two bytes after the subcommand, and dropping it
        // would shift the timeout by one byte.
        msg.put((byte) 0); // Padding.
        msg.putShort(req.timeout);
        return msg;
    }

    protected void parseResponse(ByteBuffer msg) {
        parseResponseHeader(msg, resp);
        resp.subCommand = msg.get();
    }

    class Req extends KCanyCommand.Req
    {
        byte subCommand;
        short timeout;
    }

    class Resp extends KCanyCommand.Resp
    {
        byte subCommand;
    }
}
