/*
 * Collects a run of consecutive bytes that starts at the given address.
 */
package hex.parser;

import java.util.ArrayList;

public class DataBlock {

	public long address;
	public ArrayList<Byte> bytes;
	
	public DataBlock(long startAddress) {
		address = startAddress;
		bytes = new ArrayList<Byte>();
	}
	
	public void addByte(byte b) {
		bytes.add(b);
	}
}
