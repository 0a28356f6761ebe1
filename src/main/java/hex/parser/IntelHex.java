/*
 * Builds a memory image from Intel HEX lines and cuts it into DataBlocks. parse must run first: it
 * writes type 0 record data into the DataArray at addresses offset by the latest type 2 or 4
 * record. extractRange or extractBlocks then gather written bytes inside an inclusive window into
 * blocks, which getBlocks returns.
 */
package hex.parser;

import java.util.ArrayList;

public class IntelHex {
	
	public ArrayList<HexRecord> records = new ArrayList<HexRecord>();
	public DataArray memory = new DataArray();
	public ArrayList<DataBlock> blocks;
	
	public static IntelHex parse(ArrayList<String> lines) throws Exception {

		if (lines.isEmpty())
			throw new Exception("The program empty in IntelHex::Parse()");
			
		long currentAddress = 0L;
		IntelHex hex = new IntelHex();		

		for (String l : lines) {
			// Lines without a leading colon are ignored; HexRecord gets the rest of the line.
			if (l.startsWith(":")) {
				HexRecord hr = new HexRecord(l.substring(1));
				hex.records.add(hr);

				switch (hr.type) {
				case 0 : 

					for (int i = 0; i < hr.length; i++) {
						DataArray memory = hex.memory;
						long address = hr.address + currentAddress + i;
						byte value = hr.data[i];

						// An offset equal to the array length passes this test and is caught by
						// the handler below instead.
						if ((address < memory.baseAddress) || ((address - memory.baseAddress) > memory.data.length))
							throw new Exception("DataArray : requested address outside of bounds");

						int offset = (int)(address - memory.baseAddress);
						try {
							memory.written[offset] = true;
							memory.data[offset] = value;
							// count writes that go backwards in memory
							if (offset < memory.lastIndex)
								memory.backwardWrites++;
							memory.lastIndex = offset;
						} catch (ArrayIndexOutOfBoundsException e) {
							e.printStackTrace();
							throw new Exception("DataArray : requested address outside of bounds.");
						}
					}
					break;

				case 1 : 
					break;

				case 2 : 
					// Segment base is the value times 16, e.g. data 12 34 gives 0x12340.
					currentAddress = (((hr.data[0]&0xFFL) << 12) + ((hr.data[1]&0xFFL) << 4));
					break;

				case 3 : 
					break;

				case 4 : 
					// Linear base puts the value in the upper 16 bits, e.g. data 08 00 gives
					// 0x08000000.
					currentAddress = ((hr.data[0]&0xFFL) << 24) + ((hr.data[1]&0xFFL) << 16);

					// The first type 4 base becomes the array base, so type 0 data seen earlier is
					// placed relative to 0; a later lower base is rejected.
					if (!hex.memory.baseSet) {
						hex.memory.baseSet = true;
						hex.memory.baseAddress = currentAddress;
					}
					else if (currentAddress < hex.memory.baseAddress) {
						throw new Exception("DataArray : lowest base address must be set first");
					}
					break;

				case 5 : 
					break;

				default:
					throw new Exception("Invalid record type in IntelHex::Parse()");
				}
			}
		}
		
		return hex;
	}
	
	public void extractBlocks(long startOffset, long endOffset) throws Exception {

		blocks = new ArrayList<DataBlock>();
		
		ArrayList<DataBlock> extractedBlocks = new ArrayList<DataBlock>();
		DataBlock current = null;
		long lastAddress = 0L;
		
		// Scans every array slot in order and starts a new block whenever an address does not
		// follow the last kept one.
		for (int i = 0; i < memory.data.length; i++) {
			long address = memory.baseAddress + i;
			
			if (!memory.isWritten(address))
				continue;
				
			//The data is outside of our range, so skip it
			if ((address < startOffset) || (address > endOffset))
				continue;
				
			if ((address != (lastAddress + 1L)) || (current == null)) {

				current = new DataBlock(address);
				extractedBlocks.add(current);
			}

			current.addByte(memory.readByte(address));
			
			lastAddress = address;
		}
	
		/*
		 * -calculate number of chunks
		 * -find first non-padding cutoff point by going in reverse,
		 * 	looking for the first non-zero byte
		 * -The "non-zero" calculation should be (cutoff_point + block.address % 16)
		 * 	so that the non-zero part is aligned to 16
		 */
		for (DataBlock block : extractedBlocks) {
			DataBlock resultBlock = new DataBlock(block.address);
			
			// Number of 256-byte chunks, rounded up: 600 bytes give 3.
			int chunks = (block.bytes.size() / 256) + (block.bytes.size() % 256 > 0 ? 1 : 0);
			DataBlock padBlock = null;
			int chunk = 0;
			int index = 0;
			int cutoff = 0;
			
			// Finds the last nonzero byte between index 257 and the final 256 bytes; cutoff stays
			// 0 if none is found.
			for (int i = block.bytes.size() - 256 - 1; i > 256; i--)
				if (block.bytes.get(i) != 0) {
					cutoff = i;
					break;
				}
			
			// Rounds cutoff up to a 16-aligned absolute address, e.g. address 0x1000 and cutoff
			// 0x123 give 0x130.
			if (((block.address + cutoff) % 16) > 0)
				cutoff += (16 - (int)((block.address + cutoff) % 16));

			index = 0;
			chunk = 0;
			
			for (byte b : block.bytes) {
				if ((index % 256) == 0)
					chunk++;

				// The first 256-byte chunk always goes to resultBlock, even when it is also the
				// last; the final chunk goes to padBlock, opened unaligned if still null.
				if (chunk == 1)
					resultBlock.addByte(b);
				else if (chunk == chunks) {
					if (padBlock == null)
						padBlock = new DataBlock(block.address + index);

					padBlock.addByte(b);
				}
				else {
					if (index < cutoff)
						resultBlock.addByte(b);
					else {
						// Past the cutoff, zero bytes are dropped until a nonzero one opens
						// padBlock at its 256-byte boundary, zero-filled up to that byte; later
						// bytes are all kept.
						if ((b != 0) || (padBlock != null)) {
							if (padBlock == null) {
								long offset = ((block.address + index) % 256);
								padBlock = new DataBlock(block.address + index - offset);
								for (int i = 0; i < offset; i++)
									padBlock.addByte((byte)0);
							}
							
							padBlock.addByte(b);
						}
					}
				}
				index++;
			}
			
			blocks.add(resultBlock);
			if (padBlock != null)
			 blocks.add(padBlock);
		}
	}
	
	/**
	 * Same run splitting as extractBlocks, without the chunk processing.
	 */
	public void extractRange(long startOffset, long endOffset) throws Exception {
		blocks = new ArrayList<DataBlock>();
		
		DataBlock current = null;
		long lastAddress = 0L;

		for (int i = 0; i < memory.data.length; i++) {
			long address = memory.baseAddress + i;

			if (!memory.isWritten(address))
				continue;

			//The data is outside of our range, so skip it
			if ((address < startOffset) || (address > endOffset))
				continue;

			if ((address != (lastAddress + 1L)) || (current == null)) {
				current = new DataBlock(address);
				blocks.add(current);
			}

			current.addByte(memory.readByte(address));
			lastAddress = address;
		}
	}
	
	public ArrayList<DataBlock> getBlocks() {
		return blocks;
	}
}
