/*
 * Holds a fixed 10 MiB memory image indexed from baseAddress, plus a flag per byte marking which
 * slots hold written data; IntelHex fills these public fields directly.
 */
package hex.parser;

public class DataArray {
	
	public byte[] data = new byte[1024 * 1024 * 10];
	public boolean[] written = new boolean[1024 * 1024 * 10];
	public long baseAddress = 0L;
	public boolean baseSet = false;
	public int lastIndex = 0;
	public long backwardWrites = 0L;
	
	public byte readByte(long address) throws Exception {
		if ((address < baseAddress) || ((address - baseAddress) >= data.length))
			throw new Exception("DataArray : requested address outside of bounds");
		return data[(int)(address - baseAddress)];
	}
	
	/**
	 * Unlike readByte, out-of-range addresses report false instead of throwing.
	 */
	public boolean isWritten(long address) {
		if ((address < baseAddress) || ((address - baseAddress) >= written.length))
			return false;
	
		return written[(int)(address - baseAddress)];
	}
}
