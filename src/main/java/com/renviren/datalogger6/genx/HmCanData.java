/*
 * Holds the fields of one CAN message, split out of an extended identifier, plus its payload. The
 * three constructors fill the same fields from explicit values, from a raw 29-bit identifier, or
 * from an Iso11783ID. The last two constructors leave sequenceNumber and commandId at zero. No
 * constructor sets IsRemoteTransmissionRequest, PacketType or Timestamp.
 */
package com.renviren.datalogger6.genx;

import java.util.Date;

public class HmCanData {

    public byte commandId;
    public byte sequenceNumber;
    public byte[] data;

    public byte sender;
    public byte receiver;
    public byte format;
    public byte dpage;
    public byte priority;
    public byte reserv;

    public boolean IsRemoteTransmissionRequest;
    public HmCanFrame.PacketType PacketType;
    public Date Timestamp;

    public HmCanData(byte commandId, byte sequenceNumber, byte sender, byte receiver,
              byte format, byte dpage, byte priority, byte reserv, byte[] data) {
        this.data = data;
        this.receiver = receiver;
        this.sender = sender;

        this.format = format;
        this.dpage = dpage;
        this.priority = priority;
        this.reserv = reserv;

        this.sequenceNumber = sequenceNumber;
        this.commandId = commandId;
    }

    /**
     * Bit layout of canID is sender in bits 0-7, receiver in 8-15, format in 16-23, dpage in bit
     * 24, reserv in bit 25 and priority in bits 26-28; for example, 0x18FEF100 gives priority 6,
     * reserv 0, dpage 0, format 0xFE, receiver 0xF1 and sender 0x00.
     */
    public HmCanData(int canID, byte[] data) {
        this.data = data;
        receiver = (byte) ((canID >>> 8) & 0xFF);
        sender = (byte) (canID & 0xFF);

        format = (byte) ((canID >>> 16) & 0xFF);
        dpage = (byte) ((canID >>> 24) & 0x01);
        priority = (byte) ((canID >>> 26) & 0x07);
        reserv = (byte) ((canID >>> 25) & 0x01);

        sequenceNumber = 0;
        commandId = 0;
    }

    /**
     * Copies the identifier fields one to one, with receiver taken from pduSpec.
     */
    public HmCanData(HmIsoCanFrame.Iso11783ID isoMessage, byte[] data) {

        sender = isoMessage.srcAddr;
        receiver = isoMessage.pduSpec;

        format = isoMessage.pduFormat;
        dpage = isoMessage.dataPage;
        reserv = isoMessage.reserved;
        priority = isoMessage.priority;

        this.data = data;

        sequenceNumber = 0;
        commandId = 0;
    }

}
