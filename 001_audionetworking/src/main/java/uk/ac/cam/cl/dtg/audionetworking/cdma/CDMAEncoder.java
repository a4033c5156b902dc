package uk.ac.cam.cl.dtg.audionetworking.cdma;

import java.io.UnsupportedEncodingException;

import uk.ac.cam.cl.dtg.audionetworking.StreamEncoder;

/**
 * Encode bits, bytes, a string or a hex string into a modulated form usuing CDMA.
 *
 */
public class CDMAEncoder extends StreamEncoder {

	private CDMAGenerator cdma;

	/**
	 * Construct a new CDMAEncoder
	 * @param cdma The cdma code used. Can be generate in CDMAGenerator
	 */
	public CDMAEncoder(CDMAGenerator cdma) {
		this.cdma = cdma;
	}
	
	
	@Override
	public double[] encodeBits(boolean[] bits, double amp) {
		// The defaults give 13 * 10 = 130 samples per bit. This equals the length of one and zero,
		// so each bit gets exactly one full code.
		int bitLength = cdma.segmentLength * cdma.segments; // length of one bit expanded using cdma
		double[] signal = new double[bits.length * bitLength];
		int index = 0;
		for (boolean b : bits) {
			if (b) System.arraycopy(cdma.one,0,signal,index, bitLength);
			else   System.arraycopy(cdma.zero,0,signal,index,bitLength);
			index += bitLength;
		}
		// Amplitudes of 1.0 or more leave the codes unscaled rather than amplifying them.
		if (amp < 1.0) {
			for (int i=0; i<signal.length; i++) { 
				signal[i] *=amp;
			}
		}
		return signal;
	}

	@Override
	public double[] encodeHex(String hexString, double amp) {
		return encodeBits(hexStringToBits(hexString), amp);
	}

	@Override
	public double[] encodeString(String s, double amp) {
		int index = 0;
		// UTF-8 uses at most four bytes per char, so s.length() * 32 bits always fits. The array
		// is trimmed below.
		boolean[] bitStream          = new boolean[s.length() * 8 * 4]; // actually max required
		try {
			// If UTF-8 were unavailable, index would stay 0 and the result would be an empty
			// signal.
			for (byte b : s.getBytes("UTF-8")) {
				System.arraycopy(byteToBits(b),0,bitStream,index,8);
				index += 8;
			}
		} catch (UnsupportedEncodingException u) {
			
		}
		// trim bit stream down to proper size
		boolean[] bits = new boolean[index];
		System.arraycopy(bitStream, 0, bits, 0, index);
		return encodeBits(bits, amp);
	}

}
