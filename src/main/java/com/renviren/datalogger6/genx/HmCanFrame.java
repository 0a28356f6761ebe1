package com.renviren.datalogger6.genx;

import com.renviren.datalogger6.util.ByteArray;

import java.util.Arrays;

public abstract class HmCanFrame {

    /**
     * stx and etx share the value 0x1E. A data byte equal to 0x1E or 0x1B must be sent after
     * escFlag so it is not taken as a delimiter.
     */
    public static int stx = 0x1E;
    static int etx = 0x1E;
    static int emptyData = 0xFF;
    public static int escFlag = 0x1B;
    static int frameFormat = 0x80;
    static int RTR = 0x40;
    static int hostAddress = 0x00;
    static int standardFrameFormat = 0x00;
    static int singlePacketDataSize = 8;

    public enum PacketType {
        Unknown, Single, RequestToSend, ClearToSend, EndOfMessage, AbortTransmission, MultiPacketData;

        private final int type;

        /**
         * type is the ordinal, so reordering the constants changes every type value.
         */
        PacketType() {
            type = this.ordinal();
        }
    }

    protected byte[] rawPacket;

    protected byte[] escapedPacket;

    public abstract byte getSender();

    public abstract byte getReceiver();
    public abstract HmCanData toCanData();
    public abstract PacketType getPacketType();

    public boolean isValid;
    private int escapedFrameSize = 16;

    private int crcLength = 2;


    /**
     * The stopwatch starts when the frame object is built, not when its bytes arrived.
     */
    private long stopwatchStartDate = System.currentTimeMillis();
    private long _timeOffset = 0;

    /**
     * @return Time since this frame was created, plus the time offset
     */
    public long getElapsed() {
        return (System.currentTimeMillis() - stopwatchStartDate + _timeOffset);
    }

    HmCanFrame(byte[] rawPacket) {

        this.rawPacket = rawPacket;

        // Packets shorter than 14 bytes (16 minus the 2 CRC bytes) are rejected without parsing,
        // and escapedPacket stays null.
        if (rawPacket == null || rawPacket.length < escapedFrameSize - crcLength) {
            isValid = false;
        } else {
            if (rawPacket[0] != stx) {
                isValid = false;
            } else {
                isValid = validatePacket();
            }
        }
    }

    // calculate how many bytes the data field holds.
    private int getDataLength() {
        int dataCount = 0;
        // Byte 5 of the unescaped frame holds the data length, capped at 8. Data starts at offset
        // 6.
        if (escapedPacket != null && escapedPacket.length >= 6) {
            dataCount = escapedPacket[5] & 0xff;
        }
        return dataCount > singlePacketDataSize ? singlePacketDataSize : dataCount;
    }

    public byte[] getData() {
        if (escapedPacket == null)
            return new byte[0];
        int dataLength = getDataLength();
        // copyOfRange pads with zeros if the unescaped frame is shorter than 6 + length.
        return Arrays.copyOfRange(escapedPacket, 6, 6 + dataLength);
    }

    static byte[] escapeDataByte(byte dataByte) {
        byte[] packet;
        // For example, 0x1E becomes {0x1B, 0x1E} and 0x05 stays {0x05}.
        if (escFlag == dataByte || dataByte == stx || dataByte == etx) {
            packet = new byte[]{(byte) escFlag, dataByte};
        } else {
            packet = new byte[]{dataByte};
        }
        return packet;
    }

    // returns the escaped CRC bytes for the given frame
    static byte[] generateCrc(byte[] data) {

        int dataPosition = 0;
        // data needs at least two bytes. A leading stx is left out of the CRC.
        if (data[dataPosition] == stx) { // ignore stx
            dataPosition++;
        }
        int endPosition = data.length;
        // skip etx and the two bytes before it
        if ((data[endPosition - 1] & 0xff) == etx && (data[endPosition - 2] & 0xff) != escFlag) {
            endPosition -= 3;
        }
        char crc = 0;
        while (dataPosition < endPosition) {
            crc = calculateCRC(crc, data[dataPosition]);
            dataPosition++;
        }
        // 2 zeros are appended for the checksum calculation.
        crc = calculateCRC(crc, (byte) 0);
        crc = calculateCRC(crc, (byte) 0);

        // add the crc
        ByteArray crcPart = new ByteArray();
        // The CRC is written high byte first, and each byte is escaped, so the result is 2 to 4
        // bytes.
        byte[] crcBytes = EndianAwareBitConverter.GetBytes(crc, EndianAwareBitConverter.Endianness.Big);
        for (byte crcByte : crcBytes) {
            crcPart.addAll(escapeDataByte(crcByte));
        }
        return crcPart.toArray();
    }

    // returns the RX escaped binary packet
    public byte[] toPacket() {
        // Returns the array passed to the constructor, not a copy.
        return rawPacket;
    }

    /**
     * @return true if the check char matches
     */
    private boolean validatePacket() {
        boolean validated = false;
        ByteArray escapedFrame = new ByteArray();
        char crc;
        boolean nextByteEscaped = false;
        boolean firstSTXSeen = false;
        boolean secondSTXSeen = false;
        int frameBytes = 0;
        char checksum = 0;
        // The checksum runs over the raw bytes from index 1, including escape flags, until 14
        // unescaped bytes have been collected. The CRC bytes that follow are excluded.
        for (int index = 0; index < rawPacket.length; index++) {
            byte byteValue = rawPacket[index];
            if (index > 0 && frameBytes < escapedFrameSize - crcLength) {
                checksum = calculateCRC(checksum, byteValue);
            }
            // Only stx or escFlag may follow an escape. Because etx equals stx, an escaped etx
            // also passes.
            if (nextByteEscaped && (byteValue != stx && byteValue != escFlag)) {
                // The byte following the escFlag should be an STX or an ESC
                //  A non recoverable error: we will stop processing this frame.
                return false;
            }
            if (nextByteEscaped && (byteValue == stx || byteValue == escFlag)) {
                // append the escaped byte
                escapedFrame.add(byteValue);
                frameBytes++;
                nextByteEscaped = false;
            } else if (!nextByteEscaped && byteValue == stx) {
                // The second stx does not end the loop. Any bytes after it are still appended.
                if (!firstSTXSeen) {
                    // the stx beginning of the packet, don't add to packet
                    firstSTXSeen = true;
                } else {
                    if (!secondSTXSeen) {
                        secondSTXSeen = true;
                    }
                }
            } else if (!nextByteEscaped && byteValue == escFlag) {
                // last byte was not esc, this byte is esc
                nextByteEscaped = true;
            } else {
                // append the byte...
                escapedFrame.add(byteValue);
                frameBytes++;
            }
        }

        // 2 zeros are appended for the checksum calculation.
        checksum = calculateCRC(checksum, (byte) 0);
        checksum = calculateCRC(checksum, (byte) 0);

        escapedPacket = escapedFrame.toArray();
        // crc is an unsigned short, ToUInt16 will interpret the bytes properly as unsigned.
        crc = EndianAwareBitConverter.ToUInt16(escapedPacket, escapedPacket.length - crcLength, EndianAwareBitConverter.Endianness.Big);
        if (checksum == crc) {
            validated = true;
        }

        return validated;
    }

    /**
     * Calculates the next CRC (polynomial 0x8005) from the previous CRC and the next byte.
     *
     * @return new calculated CRC
     */
    private static char calculateCRC(char crcArg, byte nextByte) {
        // The byte is shifted through a 24-bit register, and the polynomial is XORed in whenever
        // bit 24 becomes set. Starting from CRC 0, byte 0x01 gives CRC 0x0001. A byte only feeds
        // back after further shifts, which is why two zero bytes are appended at the end.
        int crc = crcArg;
        int currentByte = nextByte;
        int poly = 0x8005;
        int ccitt = 0x0100;
        int lastByte = ((crc & 0xffff) << 8) | (currentByte & 0xff);
        for (int i = 0; i < 8; i++) {
            lastByte = lastByte << 1;
            if ((lastByte & (ccitt << 16)) != 0) {
                lastByte = lastByte ^ (poly << 8);
            }
        }
        crc = lastByte >> 8;
        return (char) crc;
    }



}
