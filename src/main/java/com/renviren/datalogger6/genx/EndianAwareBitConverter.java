/*
 * Converts a 16-bit char to two bytes and back in a byte order chosen per call.
 */
package com.renviren.datalogger6.genx;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class EndianAwareBitConverter {
    /**
     * Shared mutable default; neither method here reads it.
     */
    public static Endianness CurrentEndianness = Endianness.Big;

    public enum Endianness {Big, Little}

    /**
     * Only the order of the two puts decides the result: 0x1234 gives {0x12, 0x34} for Big and
     * {0x34, 0x12} for Little.
     */
    public static byte[] GetBytes(char input, Endianness endianness) {
        byte b_lsb = (byte) (input & 0xFF);
        byte b_msb = (byte) ((input & 0xFF00) >> 8 & 0xFF);
        ByteBuffer bb = ByteBuffer.allocate(2);
        bb.order(endianness.compareTo(Endianness.Big) == 0 ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        bb.put(endianness.compareTo(Endianness.Big) == 0 ? b_msb : b_lsb);
        bb.put(endianness.compareTo(Endianness.Big) == 0 ? b_lsb : b_msb);
        byte[] result_bytes = bb.array();
        return result_bytes;
    }

    /**
     * Reads buffer[index] and buffer[index + 1]; bytes {0x12, 0x34} give 0x1234 for Big and 0x3412
     * for Little.
     */
    public static char ToUInt16(byte[] buffer, int index, Endianness endianness) {

        ByteBuffer bb = ByteBuffer.allocate(2);
        bb.order(endianness.compareTo(Endianness.Big) == 0 ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        bb.put(buffer[index]);
        bb.put(buffer[index + 1]);
        return bb.getChar(0);
    }

}
