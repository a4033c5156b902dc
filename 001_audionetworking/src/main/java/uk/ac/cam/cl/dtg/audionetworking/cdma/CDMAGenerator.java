package uk.ac.cam.cl.dtg.audionetworking.cdma;

import uk.ac.cam.cl.dtg.audionetworking.utils.SignalGenerator;

/**
 * Generate a CDMA segment. Use one and zero to determine sequences for symbols.
 *
 */
public class CDMAGenerator {
	
	// modulated carrier representing a 1 and a 0 respectively
	public double[] one;
	public double[] zero;
	
	/**
	 * The default code has 10 chips, so segments becomes 10 after recompute().
	 */
	public boolean[] oneValues = new boolean[] {true,false,false,true,true,true,false,true,false,false};
	public int segments;
	public int segmentLength = 13;
	public double segmentFreq = 0.25;
	
	
	/**
	 * If called with no arguments, the defaults are:
	 * 		1001110100
	 * 		13 samples per chip
	 * 		0.25 freq
	 */
	public CDMAGenerator() {
		recompute();
	}
	
	
	/**
	 * Set up a new CDMA generator
	 * @param oneCode What a 1 bit looks like. A 0 bit is this ^
	 * @param segmentLength How many samples per chip
	 * @param segmentFreq Frequency of the part that is inverted, as a fraction of the sample rate
	 */
	public CDMAGenerator(boolean[] oneCode, int segmentLength, double segmentFreq) {
		this.oneValues = oneCode;
		this.segmentLength = segmentLength;
		this.segmentFreq = segmentFreq;
		recompute();
	}
	
	
	/**
	 * Recompute signals after changing oneCode, segmentLength or segmentFreq
	 */
	public void recompute() {
		// segments follows oneValues, so one, zero and segments go stale until recompute() runs
		// after changing the code, segmentLength or segmentFreq.
		segments = this.oneValues.length;
		one = new double[segments * segmentLength];
		zero = new double[segments * segmentLength];
		
		// precompute a sine wave and its inversion
		double[] sin = SignalGenerator.sin(segmentFreq, 1.0, segmentLength);
		double[] inv = new double[segmentLength];
		for (int i = 0; i < segmentLength; i++) {
			inv[i] = -sin[i];
		}
		
		for (int i = 0; i < segments; i++) {
			// A true chip is the sine in one and its inverse in zero, and vice versa. This makes
			// zero always the exact negation of one, which CDMADecoder relies on.
			if (oneValues[i]) {
				System.arraycopy(sin, 0, one, i * segmentLength, segmentLength);
				System.arraycopy(inv, 0, zero, i * segmentLength, segmentLength);
			} else {
				System.arraycopy(inv, 0, one, i * segmentLength, segmentLength);
				System.arraycopy(sin, 0, zero, i * segmentLength, segmentLength);
			}
		}
		

	
	}


	
}
