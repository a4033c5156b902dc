package uk.ac.cam.cl.dtg.audionetworking.dtmf;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import uk.ac.cam.cl.dtg.audionetworking.StreamDecoder;
import uk.ac.cam.cl.dtg.audionetworking.StreamEncoder;

/**
 * A basucally useless class for encoding sounds using DTMF. See DTMFUtils for lower level methods.
 *
 */
public class DTMFEncoder extends StreamEncoder {
	
	private int toneLength;

	/**
	 * <p>Create a DTMF Encoder</p>
	 * @param toneLength Length of each symbol in samples
	 */
	public DTMFEncoder(int toneLength) {
		this.toneLength = toneLength;
	}
	
	/**
	 * Transforms a bit stream into a byte stream which is transformed into
	 * a hex stream and then into a DTMF stream.
	 */
	@Override
	public double[] encodeBits(boolean[] bits, double amp) {
		// Each group of 4 bits becomes one hex digit and so one tone.
		if (bits.length % 4 != 0) throw new IllegalArgumentException("bits.length must be a multiple of 4");
		String s = "";
		for (int i = 0; i < bits.length/4; i++) {
			boolean[] eightBits = new boolean[8];
			Arrays.fill(eightBits, false);
			// The 4 bits go in the low half of an otherwise false byte, so value is 0..15. For
			// example, true, false, true, false gives 10.
			System.arraycopy(bits, 4*i, eightBits, 4, 4);
			int value = StreamDecoder.bitsToByte(eightBits);
			// forDigit yields lowercase 'a'-'f', which generateDTMF upper-cases.
			s += Character.toString(Character.forDigit(value, 16));
		}
		return encodeHex(s, amp);
	}

	/**
	 * Encode an array of bytes in UTF-8 encoding by converting it to Hex and then into a DTMF stream
	 */
	@Override
	public double[] encodeString(String s, double amp) {
		try {
			byte[] bytes = s.getBytes("UTF-8");
			String result = "";
			for (byte b : bytes) {
				// toHexString sign-extends negative bytes. For example, -61 gives "ffffffc3",
				// which is trimmed to "c3".
				String hex = Integer.toHexString(b);
				if (hex.length() > 2) hex = hex.substring(hex.length()-2); // trim down to 2 chars
				if (hex.length() < 2) hex = "0" + hex; // a byte below 16 still takes two digits
				result += hex;
			}
			return encodeHex(result, amp);
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/**
	 * Encode hex stream using DTMF
	 */
	@Override
	public double[] encodeHex(String hexString, double amp) {
		char[] chars = hexString.toCharArray();
		// Each hex character becomes exactly toneLength samples.
		double[] signal = new double[chars.length * toneLength];
		int index = 0;
		try {
			for (char c : chars) {
				System.arraycopy(DTMFUtils.generateDTMF(c, toneLength, amp), 0, signal, index, toneLength);
				index += toneLength;
			}
			return signal;
		} catch (NullPointerException np) {
			throw new IllegalArgumentException("Argument contains illegal characters");
		}
	}
	
	

}
