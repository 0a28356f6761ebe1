/*
 * Converts between a 29-bit ISO 11783 identifier, split into priority, reserved, data-page,
 * PDU-format, PDU-specific and source-address fields, and the four identifier bytes of an escaped
 * serial frame, and builds such frames from outgoing CAN data. Iso11783ID packs the fields into
 * four bytes with the identifier left-justified, so the low three bits of the last byte stay zero,
 * and unpacks them again; a standard 11-bit identifier is instead written as two bytes repeated.
 * createIsoDataFrames assembles stx, identifier, format byte, size byte, escaped data, CRC and
 * etx, splits long data into counted fragments, and passes each result back through the
 * constructor so the fields are re-read from the bytes. The getters and getPacketType read the
 * parsed identifier, creating an all-zero one on demand.
 */
package com.renviren.datalogger6.genx;

import com.zalrarex.canlib.CanMessage;
import com.renviren.datalogger6.util.ByteArray;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Calendar;

public class HmIsoCanFrame
		extends HmCanFrame
{
	/**
	 * Field widths are 3, 1, 1, 8, 8 and 8 bits, which is why the packed form needs 29 of the 32
	 * bits.
	 */
	public static class Iso11783ID
	{
		public boolean isExtended = false;
		/**
		 * For an extended frame this is the four identifier bytes read big-endian and still
		 * left-justified, so it is the toId29 value times eight; for a standard frame it is the
		 * right-aligned 11-bit value.
		 */
		public int canId = 0;

		public byte priority;
		public byte reserved;
		public byte dataPage;
		public byte pduFormat;
		public byte pduSpec;
		public byte srcAddr;

		/**
		 * Leaves every field at zero; this is the placeholder used when a frame is invalid or too
		 * short.
		 */
		Iso11783ID()
		{
		}

		/**
		 * Copies fields that are already separated; isExtended and canId stay false and 0, because
		 * createIsoDataFrames takes the frame kind as its own argument.
		 */
		public Iso11783ID(HmCanData canData)
		{
			srcAddr = canData.sender;
			dataPage = canData.dpage;
			reserved = canData.reserv;
			pduSpec = canData.receiver;
			priority = canData.priority;
			pduFormat = canData.format;
		}

		/**
		 * Needs at least four bytes, laid out as createIsoDataFrames writes them.
		 */
		Iso11783ID(byte[] identifierBytes)
		{
			// a standard frame repeats its identifier bytes
			this.isExtended = !(identifierBytes[0] == identifierBytes[2] && identifierBytes[1] == identifierBytes[3]);

			if (isExtended)
			{
				// Bytes C7 78 91 A0 give canId 0xC77891A0, while toId29 on the same fields yields
				// 0x18EF1234.
				this.canId = ByteBuffer.wrap(new byte[] { identifierBytes[0], identifierBytes[1], identifierBytes[2], identifierBytes[3] }).getInt();
			}
			else
			{
				// The standard identifier sits in the top 11 of the first 16 bits, so a right
				// shift by 5 right-aligns it: bytes 24 60 become 01 23, giving canId 0x123.
				byte[] bytes = shiftRight(new byte[] { identifierBytes[0], identifierBytes[1] }, 5);
				this.canId = ByteBuffer.wrap(new byte[] { 0, 0, bytes[0], bytes[1] }).getInt();
			}

			// Priority is read from the top three bits for both kinds of frame; on a standard
			// frame these are the top three bits of the 11-bit identifier.
			priority = (byte) ((identifierBytes[0] & 0xff) >>> PRIORITY_ID1);

			if (isExtended)
			{
				reserved = (byte) ((identifierBytes[0] & 0xff & ID1_RESERVED_MASK) >>> RESERVED_ID1);
				dataPage = (byte) ((identifierBytes[0] & 0xff & ID1_DATA_PAGE_MASK) >>> DATA_PAGE_ID1);
				// Each 8-bit field straddles two bytes: its upper bits are the low bits of one
				// byte and its lower bits the high bits of the next, and the byte cast drops
				// whatever was shifted past bit 7. With C7 78, (0xC7<<5 | 0x78>>>3) casts to 0xEF.
				pduFormat = (byte) (((identifierBytes[0] & 0xff) << PDU_FORMAT_ID1) | ((identifierBytes[1] & 0xff) >>> PDU_FORMAT_ID2));
				pduSpec = (byte) (((identifierBytes[1] & 0xff) << PDU_SPECIFIC_ID2) | ((identifierBytes[2] & 0xff) >>> PDU_SPECIFIC_ID3));
				srcAddr = (byte) (((identifierBytes[2] & 0xff) << SRC_ADDRESS_ID3) | ((identifierBytes[3] & 0xff) >>> SRC_ADDRESS_ID4));
			}
			else
			{
				// Standard frames carry none of these fields, so they are zeroed instead of being
				// read from the duplicated bytes.
				reserved = 0;
				dataPage = 0;
				pduFormat = 0;
				pduSpec = 0;
				srcAddr = 0;
			}
		}

		byte[] getIdentifierByteArray()
		{
			return IdentifierToByteArray(this);
		}

		/**
		 * Right-aligns the left-justified bytes by three bits to give the bare 29-bit identifier:
		 * priority 6, format 0xEF, specific 0x12 and source 0x34 give 0x18EF1234.
		 */
		public int toId29()
		{
			byte[] newId = getBytes();
			shiftRight(newId, 3);
			return ByteBuffer.wrap(newId).getInt();
		}

		/**
		 * Priority, reserved and data page fill the top five bits of the first byte; format,
		 * specific and source address each put 3 bits into one byte and 5 into the next, and the
		 * last three bits stay zero.
		 */
		public byte[] getBytes()
		{
			return new byte[]
			{ (byte) (((priority & 0xff) << PRIORITY_ID1) | ((reserved & 0xff) << RESERVED_ID1) | ((dataPage & 0xff) << DATA_PAGE_ID1) | ((pduFormat & 0xff) >>> PDU_FORMAT_ID1)),
					(byte) (((pduFormat & 0xff) << PDU_FORMAT_ID2) | ((pduSpec & 0xff) >>> PDU_SPECIFIC_ID2)),
					(byte) (((pduSpec & 0xff) << PDU_SPECIFIC_ID3) | ((srcAddr & 0xff) >>> SRC_ADDRESS_ID3)),
					(byte) ((srcAddr & 0xff) << SRC_ADDRESS_ID4) };
		}
	}

	/**
	 * Shift amounts used both to pack and to unpack; the digit after ID matches the one-based
	 * identifier byte the shift is applied to, so a change here affects both directions.
	 */
	public static int RESERVED_ID1 = 4;
	private static int DATA_PAGE_ID1 = 3;
	private static int PRIORITY_ID1 = 5;
	private static int PDU_FORMAT_ID1 = 5;
	private static int PDU_FORMAT_ID2 = 3;
	private static int PDU_SPECIFIC_ID2 = 5;
	private static int PDU_SPECIFIC_ID3 = 3;
	private static int SRC_ADDRESS_ID3 = 5;
	private static int SRC_ADDRESS_ID4 = 3;

	/**
	 * Isolate the reserved bit (bit 4) and the data-page bit (bit 3) of the first identifier byte
	 * before they are shifted down.
	 */
	private static int ID1_RESERVED_MASK = 0x10;
	private static int ID1_DATA_PAGE_MASK = 0x08;

	private int ID1_PRIORITY_MASK = 0xe0;
	private int ID1_PDU_FORMAT_MASK = 0x07;
	private int ID2_PDU_FORMAT_MASK = 0xf8;
	private int ID2_PDU_SPECIFIC_MASK = 0x07;
	private int ID3_PDU_SPECIFIC_MASK = 0xf8;
	private int ID3_SRC_ADDRESS_MASK = 0x07;
	private int ID4_SRC_ADDRESS_MASK = 0xf8;

	public int PGN1 = 0xfe;

	public static int ISO11783_TP_DT = 0xeb; // TP data transfer

	/**
	 * getPacketType compares the PDU format against these values; 0xEC frames are further told
	 * apart by their first data byte, using the control values below.
	 */
	public int multiPacketTransportProtocolPDU = 0xec; // multi-packet TP type
	public int multiPacketRequestToSend = 0x10;
	public int multiPacketClearToSend = 0x11;
	public int multiPacketEndOfMessageAcknowledge = 0x13;
	public int multiPacketAbort = 0xff;

	public static int PROP_A_PDU_FORMAT = 0xef;

	private Iso11783ID iso11783ID;

	/**
	 * The identifier is parsed from the superclass's escapedPacket only when the frame is marked
	 * valid and more than four bytes arrived; otherwise all fields stay zero. The null check keeps
	 * any identifier already set during super(bytes).
	 */
	public HmIsoCanFrame(byte[] bytes)
	{
		super(bytes);

		if (this.isValid && bytes.length > 4)
		{
			if (this.iso11783ID == null)
			{
				this.iso11783ID = new Iso11783ID(escapedPacket);
			}
		}
		else
		{
			this.iso11783ID = new Iso11783ID();
		}
	}

	/**
	 * Lazily supplies an all-zero identifier, so the field getters below never see null.
	 */
	public Iso11783ID getIso11783ID()
	{
		if (iso11783ID == null)
		{
			iso11783ID = new Iso11783ID();
		}
		return this.iso11783ID;
	}

	public int getIdentifier29()
	{
		return getIso11783ID().toId29();
	}

	/**
	 * Writes bits most significant first, eight characters per byte, so 0x05 gives 00000101: the
	 * mask starts at bit 0 and fills position k+7, moving left as the mask moves up.
	 */
	public static String toBitString(byte[] bytes)
	{
		int l = bytes.length;
		char[] bits = new char[l << 3];

		for (int i = 0, k = 0; i < l; i++, k += 8)
		{
			byte b = bytes[i];

			int mask = 1;
			for (int j = 7; j >= 0; j--)
			{
				if ((b & mask) == 0)
				{
					bits[k + j] = '0';
				}
				else
				{
					bits[k + j] = '1';
				}

				mask <<= 1;
			}
		}
		return String.valueOf(bits);
	}

	/**
	 * Shifts the whole array right in place as one big-endian number and returns the same array.
	 * Walking from the last byte down means each byte still reads its unmodified lower-index
	 * neighbour for the carry: a shift of 5 on 24 60 makes the last byte 0x60>>>5 | (0x24<<3 &
	 * 0xF8) = 0x23.
	 */
	private static byte[] shiftRight(byte[] bytes, int shift)
	{
		int keepBits = shift % 8;
		int carryShift = 8 - keepBits;
		// Covers the top keepBits bits, where bits carried from the previous byte land (0xF8 for a
		// shift of 5); a whole-byte shift leaves the mask empty, so no carry is merged.
		byte carryMask = (byte) (255 << carryShift);
		int shiftBytes = shift / 8;

		for (int i = bytes.length - 1; i >= 0; i--)
		{
			int shiftIndex = i - shiftBytes;
			if (shiftIndex < 0)
			{
				bytes[i] = 0;
			}
			else
			{
				byte carryOver = (byte) ((bytes[shiftIndex] & 0xff) >>> keepBits);
				shiftIndex--;
				if (shiftIndex >= 0)
				{
					byte carry = (byte) ((bytes[shiftIndex] << carryShift) & carryMask);
					carryOver |= carry;
				}
				bytes[i] = carryOver;
			}
		}
		return bytes;
	}

	/**
	 * The left-shift counterpart walks upward, so each byte reads higher-index bytes that are not
	 * yet shifted; a shift of 18 moves every byte two places left and then two bits.
	 */
	private static byte[] shiftLeft(byte[] bytes, int shift)
	{
		int keepBits = shift % 8;
		byte carryMask = (byte) ((1 << keepBits) - 1);
		int shiftBytes = shift / 8;

		for (int i = 0; i < bytes.length; i++)
		{
			int shiftIndex = i + shiftBytes;
			if (shiftIndex >= bytes.length)
			{
				bytes[i] = 0;
			}
			else
			{
				byte carryOver = (byte) (bytes[shiftIndex] << keepBits);
				shiftIndex++;
				if (shiftIndex < bytes.length)
				{
					// The byte is sign-extended before >>>, so the mask drops the one bits that a
					// negative byte would bring in.
					byte carry = (byte) ((bytes[shiftIndex] >>> (8 - keepBits)) & carryMask);
					carryOver |= carry;
				}
				bytes[i] = carryOver;
			}
		}
		return bytes;
	}

	/**
	 * Same layout as getBytes; a layout change has to be made in both.
	 */
	private static byte[] IdentifierToByteArray(Iso11783ID id)
	{
		return new byte[]
		{ (byte) (((id.priority & 0xff) << PRIORITY_ID1) | ((id.reserved & 0xff) << RESERVED_ID1) | ((id.dataPage & 0xff) << DATA_PAGE_ID1)
				| ((id.pduFormat & 0xff) >>> PDU_FORMAT_ID1)),
				(byte) (((id.pduFormat & 0xff) << PDU_FORMAT_ID2) | ((id.pduSpec & 0xff) >>> PDU_SPECIFIC_ID2)),
				(byte) (((id.pduSpec & 0xff) << PDU_SPECIFIC_ID3) | ((id.srcAddr & 0xff) >>> SRC_ADDRESS_ID3)),
				(byte) ((id.srcAddr & 0xff) << SRC_ADDRESS_ID4) };
	}

	@Override
	public byte getReceiver()
	{
		return getIso11783ID().pduSpec;
	}

	@Override
	public byte getSender()
	{
		return getIso11783ID()
				.srcAddr;
	}

	public byte getFormat()
	{
		return getIso11783ID().pduFormat;
	}

	public byte getDataPage()
	{
		return getIso11783ID().dataPage;
	}

	public byte getPriority()
	{
		return getIso11783ID().priority;
	}

	public byte getReserved()
	{
		return getIso11783ID().reserved;
	}

	/**
	 * 0xEF gives Single and 0xEB gives MultiPacketData; 0xEC is resolved by the control byte in
	 * data[0], and an unlisted control byte or any other format gives Unknown.
	 */
	@Override
	public PacketType getPacketType()
	{
		if ((this.getIso11783ID().pduFormat & 0xff) == PROP_A_PDU_FORMAT)
		{
			return PacketType.Single;
		}
		else if ((this.getIso11783ID().pduFormat & 0xff) == ISO11783_TP_DT)
		{
			return PacketType.MultiPacketData;
		}
		else if ((this.getIso11783ID().pduFormat & 0xff) == HmIsoCanFrame.this.multiPacketTransportProtocolPDU)
		{
			byte control = this.getData()[0];
			// Comparing with byte-cast constants matters because data bytes are signed: 0xFF is -1
			// as a byte and would never equal the int 255.
			if (control == (byte) multiPacketClearToSend)
			{
				return PacketType.ClearToSend;
			}
			else if (control == (byte) multiPacketEndOfMessageAcknowledge)
			{
				return PacketType.EndOfMessage;
			}
			else if (control == (byte) multiPacketRequestToSend)
			{
				return PacketType.RequestToSend;
			}
			else if (control == (byte) multiPacketAbort)
			{
				return PacketType.AbortTransmission;
			}
		}
		return PacketType.Unknown;
	}

	/**
	 * Returns null when data is null or shorter than two bytes. The first two bytes fill the
	 * leading constructor arguments; with more than two bytes the whole array, those two included,
	 * is copied as the payload, and exactly two bytes give a null payload. The timestamp is the
	 * time of conversion.
	 */
	@Override
	public HmCanData toCanData()
	{
		HmCanData canData = null;

		byte[] data = this.getData();
		if (data != null && data.length > 2)
		{
			canData = new HmCanData(data[0], data[1], this.getSender(), this.getReceiver(),
			        this.getFormat(), this.getDataPage(), this.getPriority(), this.getReserved(),
			        Arrays.copyOfRange(data, 0, data.length));
			canData.Timestamp = Calendar.getInstance().getTime();
		}
		else if (data != null && data.length > 1)
		{
			canData = new HmCanData(data[0], data[1], this.getSender(), this.getReceiver(),
			        this.getFormat(), this.getDataPage(), this.getPriority(), this.getReserved(), null);
			canData.Timestamp = Calendar.getInstance().getTime();
		}

		return canData;
	}

	/**
	 * The frame kind comes from the message's extended-ID flag.
	 */
	public static HmCanFrame[] createIsoDataFrames(CanMessage canData)
	{
	    return createIsoDataFrames(new HmCanData(canData.id, canData.data), canData.isFlagSet(CanMessage.MessageFlags.EXTENDED_ID));
	}

	public static HmCanFrame[] createIsoDataFrames(HmCanData canData, boolean isExtended)
	{
		Iso11783ID id = new Iso11783ID(canData);

		// Null data, or data no longer than singlePacketDataSize, takes the single-frame path.
		boolean isSinglePacket = !(canData.data != null && canData.data.length > singlePacketDataSize);
		byte[] identifierBytes = id.getIdentifierByteArray();

		if (!isExtended)
		{
			// Moves the low 11 bits of the left-justified value (bits 13 to 3) into the top 11
			// bits, then duplicates the first two bytes into the last two; Iso11783ID(byte[])
			// recognises a standard frame by that repetition.
			shiftLeft(identifierBytes, 18);
			identifierBytes[2] = identifierBytes[0];
			identifierBytes[3] = identifierBytes[1];
		}

		ByteArray escapedPacket = new ByteArray();
		escapedPacket.add((byte) stx);
		escapedPacket.addAll(identifierBytes);
		if (isExtended)
		{
			escapedPacket.add((byte) frameFormat);
		}
		else
		{
			escapedPacket.add((byte) standardFrameFormat);
		}

		// Remembered so the size byte can be overwritten once the amount of padding is known.
		int sizeIndex = escapedPacket.size();
		// Initial size is singlePacketDataSize for more than six data bytes, otherwise length plus
		// two; it is replaced below whenever the counted size is positive.
		if (canData.data.length > 6)
		{
			escapedPacket.add((byte) singlePacketDataSize);
		}
		else
		{
			escapedPacket.add((byte) (canData.data.length + 2));
		}

		if (isSinglePacket)
		{
			int estSize = singlePacketDataSize;
			// Fills exactly singlePacketDataSize slots, escaping real bytes and padding the rest
			// with emptyData, so estSize ends as the number of real bytes.
			for (int i = 0; i < singlePacketDataSize; i++)
			{
				if (canData.data != null && i < canData.data.length)
				{
					escapedPacket.addAll(escapeDataByte(canData.data[i]));
				}
				else
				{
					escapedPacket.add((byte) emptyData);
					estSize--;
				}
			}

			// With empty data estSize is 0, and the initial size of 2 remains.
			if (estSize > 0)
			{
				escapedPacket.set(sizeIndex, (byte) estSize);
			}

			// The CRC covers everything written so far, stx and escaped data included, so the size
			// byte must be final before this call.
			escapedPacket.addAll(generateCrc(escapedPacket.toArray()));

			escapedPacket.add((byte) etx);

			return new HmCanFrame[]
			{ new HmIsoCanFrame(escapedPacket.toArray()) };
		}
		else
		{
			// command id and sequence number are sent along with the data
			int multiDataSize = canData.data.length + 2;
			// Ceiling division by seven payload bytes per fragment: 20 data bytes give
			// multiDataSize 22, 22/7 = 3 remainder 1, so 4 fragments.
			int fragmentCount = multiDataSize / 7;

			if (multiDataSize % 7 > 0)
			{
				fragmentCount++;
			}

			HmCanFrame[] frames = new HmCanFrame[fragmentCount];

			int packetCount = 0;
			int dataIndex = 0;

			for (int i = 0; i < fragmentCount; i++)
			{
				int estSize = singlePacketDataSize;
				// Each fragment starts as a copy of the shared header, size byte included.
				ByteArray packetFragment = new ByteArray(escapedPacket.toArray());

				// The one-based fragment counter is escaped like data, and the byte cast wraps it
				// to 0 after 255.
				packetFragment.addAll(escapeDataByte((byte) ++packetCount));

				// The counter takes one slot; on the first fragment commandId and sequenceNumber
				// take two more.
				int dataLength = singlePacketDataSize - 1;
				if (i == 0)
				{
					packetFragment.addAll(escapeDataByte(canData.commandId));
					packetFragment.addAll(escapeDataByte(canData.sequenceNumber));
					dataLength -= 2;
				}

				for (int j = 0; j < dataLength; j++)
				{
					// dataIndex runs across all fragments and the post-increment makes dataIndex -
					// 1 the byte to send; once the data is used up, the remaining slots are
					// padded.
					if (dataIndex++ < canData.data.length)
					{
						packetFragment.addAll(escapeDataByte(canData.data[dataIndex - 1]));
					}
					else
					{
						estSize--;
						packetFragment.add((byte) emptyData);
					}
				}

				// estSize counts every slot that is not padding: counter, the first fragment's two
				// extra bytes, and real data.
				if (estSize > 0)
				{
					packetFragment.set(sizeIndex, (byte) estSize);
				}

				packetFragment.addAll(generateCrc(packetFragment.toArray()));

				packetFragment.add((byte) etx);

				frames[i] = new HmIsoCanFrame(packetFragment.toArray());
			}

			return frames;
		}
	}
}
