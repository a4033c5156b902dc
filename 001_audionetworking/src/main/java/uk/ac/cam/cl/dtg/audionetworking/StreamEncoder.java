package uk.ac.cam.cl.dtg.audionetworking;

/**
 * StreamEncoder encodes bits into an audible modulation. It can also encode bytes,
 * String and Hex. Has several concrete implementations
 *
 */
public abstract class StreamEncoder {

	/**
	 * Encode a boolean[] of bits as a modulated signal
	 * @param bits Array of bits to encode
	 * @param amp Amplitude between 0 and 1.0.
	 * @return array of double containing bits
	 */
	public abstract double[] encodeBits(boolean[] bits, double amp);
	
	
	/**
	 * Encode a string of bytes as a modulated signal
	 * @param signal String to encode
	 * @param amp Amplitude between 0 and 1.0.
	 * @return array of double containing signal
	 */
	public abstract double[] encodeString(String signal, double amp);
	
	
	/**
	 * Encode a hexadecimal string of bytes as a modulated signal
	 * @param hexString String to encode
	 * @param amp Amplitude between 0 and 1.0.
	 * @return array of double containing signal
	 */
	public abstract double[] encodeHex(String hexString, double amp);
	
	
	/**
	 * Convert a byte to a boolean array, MSB first
	 * @param b byte to convert
	 * @return MSB first array of 8 booleans
	 */
	public static boolean[] byteToBits(byte b) {
		boolean[] bits = new boolean[8];
		// Bit i of b lands at index 7-i, so index 0 is the MSB. For example, 5 gives false x5,
		// true, false, true. The sign extension from >> never matters because only the lowest bit
		// is tested at each shift.
		for (int i = 0; i < 8; i++) bits[7-i] = (((b >> i) & 1) == 1);
		return bits;
	}
	
	
	/**
	 * A hex string of length N will be returned the result of decoding it. (4 * N) bits long
	 * @param hexString String to encode (0-9, A-F)
	 * @return the bits represented by the hex string, MSB first.
	 */
	public static boolean[] hexStringToBits(String hexString) {
		char[] chars = hexString.toCharArray();
		boolean[] bits = new boolean[4 * chars.length];
		for (int i = 0; i < chars.length; i++) {
			// getNumericValue maps '0'-'9' to 0-9 and both 'A'-'F' and 'a'-'f' to 10-15. Other
			// letters give 16 or more and non-digits give negatives, so the next check rejects
			// them.
			byte value = (byte) Character.getNumericValue(chars[i]);
			if (value < 0 || value > 15) throw new IllegalArgumentException("Only [0-9A-F] allowed");
			// Only the low nibble, indexes 4..7 of the MSB-first array, is copied. For example,
			// 'C' (12) puts true, true, false, false at bits[4i..4i+3].
			System.arraycopy(byteToBits(value), 4, bits, i*4, 4);
		}
		return bits;
	}


	
}
