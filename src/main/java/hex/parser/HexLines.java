/*
 * Wraps the decrypted lines EncryptedHexReader returns; null until assigned.
 */
package hex.parser;

import java.util.ArrayList;

public class HexLines {
	
	public ArrayList<String> lines = null;
}
