package uk.ac.cam.cl.dtg.audionetworking.utils;

public class SignalUtils {

	/**
	 * Adds in place; carrier must be at least as long as signal.
	 */
	public static void mix(double[] carrier, double[] signal) {
		for (int s=0; s<signal.length; s++) {
			carrier[s] += signal[s];
		}
	}
	
	public static void adaptiveMix(double[] carrier, double[] signal, int adaptiveChunk) {
		double[] carrierWindow = new double[adaptiveChunk];
		// Only whole chunks are mixed, e.g. length 10 with chunk 4 mixes samples 0-7, and length 8
		// all of them.
		for (int s=0; s<=signal.length - adaptiveChunk; s+=adaptiveChunk) {
			double amplitude = 0;
			System.arraycopy(carrier, s, carrierWindow, 0, adaptiveChunk);
			for (double d : carrierWindow) {
          if (Math.abs(d) > amplitude) {
              amplitude = Math.abs(d);
          }
      }
			// tanh squeezes the chunk's peak into 0..1.
			amplitude = Math.tanh(amplitude);
			// Quiet chunks add the signal at a fixed small gain; louder ones soften the carrier
			// and scale the signal by one fifth of the peak.
			if (amplitude < 0.05) {
				for (int w=0; w<adaptiveChunk; w++) {
					carrier[s+w] = carrierWindow[w] + 0.01 * signal[s+w];
				}
			} else {
				for (int w=0; w<adaptiveChunk; w++) {
					carrier[s+w] = Math.tanh(carrierWindow[w]) + amplitude * signal[s+w] / 5.0;
				}
			}
		}
	}
	
	/** 
	 * Convert array of doubles which represent samples into a byte array
	 * 16 bit audio, little-endian
	 */
	public static byte[] doublesToBytes(double[] signal) {
		byte[] bytes = new byte[signal.length * 2];
		for (int i=0; i<signal.length; i++) {
			// Normalised value truncated to a short.
			short value = (short)(signal[i] * Short.MAX_VALUE);
			
			bytes[2*i] = (byte)(value & 0x00FF);
			bytes[2*i + 1] = (byte)((value >> 8) & 0x00FF);
		}
		return bytes;
	}
	
	/**
	 * Convert byte array to array of doubles in range -1 to 1.
	 */
	public static double[] bytesToDoubles(byte[] signal) {
	  // A trailing odd byte is ignored.
	  double[] doubles = new double[signal.length / 2];
	  for (int i=0; i<doubles.length; i++) {
	    byte low = signal[2*i];
	    byte high = signal[2*i + 1];
	    // -32768 maps just below -1.
	    double value = (short)((high << 8) & 0xFF00 | (low & 0xFF));
	    doubles[i] = value / Short.MAX_VALUE;
	  }
	  return doubles;
	}
	
	/**
	 * An all-zero signal divides 0 by 0, giving NaN.
	 */
	public static void normaliseSignal(double[] signal) {
		double maxAmp = 0;
		for (double d : signal) {
      if (Math.abs(d) > maxAmp) {
          maxAmp = Math.abs(d);
      }
	  }
		for (int i=0; i<signal.length; i++) {
	    signal[i] = signal[i] / maxAmp;
	  }
	}
	
	/**
	 * Join two arrays to make another array
	 */
	public static double[] concat(double[] one, double[] two) {
		double[] result = new double[one.length + two.length];
		System.arraycopy(one, 0, result, 0, one.length);
		System.arraycopy(two, 0, result, one.length, two.length);
		return result;
	}
	
}
