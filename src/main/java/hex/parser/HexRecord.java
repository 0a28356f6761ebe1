/*
 * Decodes one Intel HEX line, minus its leading colon, into byte count, 16-bit address, record
 * type and payload, throwing on an unknown type or a bad checksum.
 */
package hex.parser;

public class HexRecord {

	public int length;
	public long address;
	public int type;
	public byte[] data = null;
	
	public HexRecord(String line) throws Exception {
		byte[] bytes = hexToBytes(line);
		
		// Decoded layout: byte 0 count, bytes 1 and 2 big-endian address, byte 3 type, then data,
		// then checksum.
		length = bytes[0]&0xFF;
		data = new byte[length]; 
		
		address = ((bytes[1]&0xFFL) << 8);
		address |= bytes[2]&0xFFL;

		switch(bytes[3]) {
			case 0x00 :
				type = 0;
				break;
			case 0x01 :
				type = 1;
				break;
			case 0x02 :
				type = 2;
				break;
			case 0x03 :
				type = 3;
				break;
			case 0x04 :
				type = 4;
				break;
			case 0x05 :
				type = 5;
				break;
			default :
				throw new Exception("Invalid Hex Record Type: " + bytes[3]);
		}
		
		for (int i = 0; i < length; i++)
			data[i] = bytes[i + 4];
	
		byte checksum = bytes[bytes.length - 1];
		// All bytes including the checksum must sum to 0 modulo 256, e.g. bytes 00 00 00 01 with
		// checksum FF: 1 + 255 = 256, low byte 0.
		int sum = checksum;
		for (int i = 0; i < length + 4; i++)
			sum += bytes[i];
		if ((sum & 0xFF) != 0)
			throw new Exception("Invalid Hex Record Checksum: " + checksum);
	}
	
	public final byte[] hexToBytes(String line) {
		int len = line.length();
	    byte[] data = new byte[len / 2];
	    for (int i = 0; i < len; i += 2) {
	        data[i / 2] = (byte) ((Character.digit(line.charAt(i), 16) << 4)
	                             + Character.digit(line.charAt(i+1), 16));
	    }
	    return data;
	}
}
