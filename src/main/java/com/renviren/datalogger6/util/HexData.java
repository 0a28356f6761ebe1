package com.renviren.datalogger6.util;

/**
 * Hex text of bytes, two upper-case digits per byte, for CAN frame logging.
 */
public class HexData {
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Bytes separated by a space, for example {0x01, 0xAB} gives "01 AB".
     */
    public static String hexToString(byte[] data) {
        return hexToString(data, true);
    }

    /**
     * With spaced false the digits run together, for example "01AB". A null array gives "".
     */
    public static String hexToString(byte[] data, boolean spaced) {
        if (data == null) return "";
        StringBuilder sb = new StringBuilder(data.length * 3);
        for (int i = 0; i < data.length; i++) {
            if (spaced && i > 0) sb.append(' ');
            sb.append(HEX_DIGITS[(data[i] >> 4) & 0x0F]);
            sb.append(HEX_DIGITS[data[i] & 0x0F]);
        }
        return sb.toString();
    }
}
