/*
 * Requests device card information, and the reply may arrive under any of three command numbers,
 * each filling a different group of resp fields. parseResponse switches on the number returned by
 * parseResponseHeader. Fields belonging to the other reply kinds keep their earlier values, and an
 * unmatched number reads nothing past the header.
 */
package com.zalrarex.canlib;

import java.nio.ByteBuffer;

class CmdGetCardInfo extends KCanyCommand
{
    private static final byte CMD_GET_CARD_INFO_2 = 32;
    private static final byte CMD_GET_CARD_INFO_REQ = 34;
    private static final byte CMD_GET_CARD_INFO_RESP = 35;
    private static final byte CMD_USB_THROTTLE = 77;
    public Req req = new Req();
    public Resp resp = new Resp();
    
    CmdGetCardInfo(KCany device) {
        super(device, CMD_GET_CARD_INFO_REQ, new byte[] {
                CMD_GET_CARD_INFO_RESP, CMD_GET_CARD_INFO_2, CMD_USB_THROTTLE
        });
    }
    
    protected ByteBuffer createRequest() {
        ByteBuffer msg = super.createRequestHeader(req);
        msg.put(req.dataLevel);
        return msg;
    }
    
    protected void parseResponse(ByteBuffer msg) {
        byte cmdNo = parseResponseHeader(msg, resp);
        switch (cmdNo) {
        case CMD_GET_CARD_INFO_RESP:
            // Masking widens the 32-bit value to an unsigned long, so a raw -1 becomes 4294967295.
            resp.serialNumber = msg.getInt() & 0xFFFFFFFFL;
            resp.clockResolution = msg.getInt() & 0xFFFFFFFFL;
            resp.manufacturingDate = msg.getInt() & 0xFFFFFFFFL;
            msg.get(resp.ean);
            resp.hwRevision = msg.get();
            resp.usbHsMode = msg.get();
            resp.hwType = msg.get();
            resp.canTimeStampRef = msg.get();
            resp.channelCount = msg.get();
            break;
            
        case CMD_GET_CARD_INFO_2:
            // The PCB ID is a fixed 24-byte field, and each byte is cast to a char one for one, so
            // 0x41 gives 'A'. The String keeps all 24 chars, including any zero bytes.
            final int PCB_ID_LEN = 24;
            byte[] tmpStr = new byte[PCB_ID_LEN];
            char[] tmpStr2 = new char[PCB_ID_LEN];
            msg.get(tmpStr);
            for (int i = 0; i < PCB_ID_LEN; i++) {
                tmpStr2[i] = (char) tmpStr[i];
            }
            resp.pcbId = String.valueOf(tmpStr2);
            resp.oemUnlockCode = msg.getInt();
            break;
            
        case CMD_USB_THROTTLE:
            // This is stored as a signed 16-bit value, unlike the masked 32-bit fields above.
            resp.usbThrottle = msg.getShort();
            break;
        }
    }
    
    class Req extends KCanyCommand.Req
    {
        byte dataLevel;
    }
    
    class Resp extends KCanyCommand.Resp
    {
        long serialNumber;
        long clockResolution;
        long manufacturingDate;
        byte[] ean = new byte[8];
        byte hwRevision;
        byte usbHsMode;
        byte hwType;
        byte canTimeStampRef;
        byte channelCount;
        
        String pcbId;
        int oemUnlockCode;
        
        short usbThrottle;
    }
}
