/*
 * Decrypts a file in 256-byte blocks with an RC4-style cipher keyed by an embedded string, then
 * splits the plaintext into lines. The cipher state is rebuilt from scratch for every block, so
 * each block is XORed with the same keystream.
 */
package hex.parser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

public class EncryptedHexReader {

	public HexLines readDecrypted(String fileName) throws IOException {

		HexLines hexLines = new HexLines();
		long index = 0L;
		long index1 = 0L;
		long tag = 0L;		
		long[] S = new long[257];
		long[] key = new long[257];		
		String codeKey = "4555-2=124=%$^@#^*_!(&(GHksdhlEEEEasdfjkh3#%#%<>@<<mm~ijh~";		
		byte[] filetext = codeKey.getBytes();		
		ArrayList<String> lines = new ArrayList<String>();
		ArrayList<Byte> linesByte = new ArrayList<Byte>();
		int read_length = 0;
		int total_read = 0;
		
		InputStream is = new FileInputStream(fileName);
		byte[] byteBuffer = new byte[256];
	
		read_length = is.read(byteBuffer, 0, 256);
		total_read = 0;
		
		while(read_length > 0) {
			
			total_read += read_length;
			
			// A short final block is padded to 256 bytes so the full keystream pass runs; only
			// read_length bytes are kept below.
			if (read_length < 256) {
				for (int i = read_length; i < 256; i++) {
					byteBuffer[i] = 0x20;
				}				
			}
			
			for (index = 0L; index < 256L; index++) {
				S[(int)index] = index;
			}
			
			tag = 0;
			// Repeats the key bytes cyclically to fill 256 entries.
			for (index = 0L; index < 256L; index++) {
				if (tag == filetext.length)
					tag = 0L;
				
				key[(int)index] = filetext[(int)tag++];
			}
			
			tag = 0L;
			// Key scheduling permutes the identity table S using the key.
			for (index = 0L; index < 256L; index++) {
				tag = (tag + S[(int)index] + key[(int)index]) % 256L;
				long temp = S[(int)index];
				S[(int)index] = S[(int)tag];
				S[(int)tag] = temp;
			}
			
			index = 0L;
			index1 = 0L;
			// Each step swaps two S entries and XORs the entry at their summed index into the
			// matching buffer byte.
			for (long crnt = 0L; crnt < 256L; crnt++) {
				index = (index + 1L) % 256L;
				index1 = (index1 + S[(int)index]) % 256L;
				long temp = S[(int)index];
				S[(int)index] = S[(int)index1];
				S[(int)index1] = temp;
				long t = (S[(int)index] + S[(int)index1])%256L;
				
				byteBuffer[(int)crnt] = (byte)((byteBuffer[(int)crnt]&0xFF) ^ (S[(int)t]&0xFF));
			}
			
			for (int i = 0; i < read_length; i++) {
				linesByte.add(byteBuffer[i]);
			}

			read_length = is.read(byteBuffer, 0, 256);
		}
		
		linesByte.trimToSize();
		byte[] linesToStr = new byte[linesByte.size()];
		for (int i = 0; i < total_read; i++)
			linesToStr[i] = linesByte.get(i);
	
		// Decodes with the platform default charset; Scanner then splits on line separators.
		String allLines = new String(linesToStr);
		Scanner scanner = new Scanner(allLines);
		
		while(scanner.hasNextLine())
		    lines.add(scanner.nextLine());
		
		is.close();
		hexLines.lines = lines;
		return hexLines;
	}
}
