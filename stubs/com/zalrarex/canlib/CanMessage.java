// Stand-in for com.zalrarex.canlib.CanMessage of the Zalrarex USB CAN library (not available from any
// registry). Written from the app's callers: only the members they use.
package com.zalrarex.canlib;

import java.nio.ByteBuffer;
import java.util.EnumSet;

/**
 * One CAN frame, received or to be sent. id holds the identifier without any marker bit; the
 * identifier width is the STANDARD_ID or EXTENDED_ID flag.
 */
public class CanMessage {

	public enum MessageFlags {
		STANDARD_ID, EXTENDED_ID, ERROR_FRAME
	}

	public enum Direction {
		RX, TX
	}

	public int id;
	public int dlc;
	public byte[] data;
	/** Time stamp as set by whoever built the frame (the device counter for KCany frames). */
	public long time;
	/** Frames built by the app are to be sent, so TX until set otherwise. */
	public Direction direction = Direction.TX;

	private final EnumSet<MessageFlags> flags = EnumSet.noneOf(MessageFlags.class);

	public CanMessage() {
		this.data = new byte[8];
	}

	public CanMessage(int id, int dlc, byte[] data) {
		this.id = id;
		this.dlc = dlc;
		this.data = data;
	}

	/**
	 * The two identifier widths exclude each other: setting one clears the other.
	 */
	public void setFlag(MessageFlags flag) {
		if (flag == MessageFlags.STANDARD_ID) {
			flags.remove(MessageFlags.EXTENDED_ID);
		} else if (flag == MessageFlags.EXTENDED_ID) {
			flags.remove(MessageFlags.STANDARD_ID);
		}
		flags.add(flag);
	}

	public boolean isFlagSet(MessageFlags flag) {
		return flags.contains(flag);
	}

	public EnumSet<MessageFlags> getFlags() {
		return flags;
	}

	public Direction getDirection() {
		return direction;
	}

	public long getTimestamp() {
		return time;
	}

	/**
	 * The low 8 bits of a J1939 identifier, e.g. 0x18FF3B20 gives 0x20.
	 */
	public byte getSourceAddress() {
		return (byte) (id & 0xFF);
	}

	/**
	 * PDU format and PDU specific bytes as 4 upper-case hex digits, e.g. 0x18FF3B20 gives "FF3B".
	 */
	public String getPgnStr() {
		return String.format("%04X", (id >>> 8) & 0xFFFF);
	}

	/**
	 * One fixed 21-byte big-endian record per frame for the raw CAN log: time (8 bytes), id (4),
	 * dlc (1), data (8, zero padded).
	 */
	public byte[] getLogBytes() {
		ByteBuffer buf = ByteBuffer.allocate(21);
		buf.putLong(time);
		buf.putInt(id);
		buf.put((byte) dlc);
		for (int i = 0; i < 8; i++) {
			buf.put(data != null && i < data.length ? data[i] : 0);
		}
		return buf.array();
	}
}
