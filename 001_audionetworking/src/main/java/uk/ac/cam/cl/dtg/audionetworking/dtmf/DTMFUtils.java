package uk.ac.cam.cl.dtg.audionetworking.dtmf;

import uk.ac.cam.cl.dtg.audionetworking.utils.SignalGenerator;
import uk.ac.cam.cl.dtg.audionetworking.utils.SignalUtils;

/**
 * <p>Not an object, just a set of methods to easily generate and detect 
 * DTMF tones</p>
 * 
 */
public class DTMFUtils {
	// standard rows and columns for DTMF
	
	/**
	 * Values are frequencies as a fraction of the sample rate.
	 */
	public static double[] DTMFRows = new double[] {0.087125, 0.096250, 0.106500, 0.117625};
	/**
	 * Fractions of the sample rate. At 8000 samples per second, the rows are 697, 770, 852 and 941
	 * Hz and the columns are 1209, 1336, 1477 and 1633 Hz.
	 */
	public static double[] DTMFColumns = new double[] {0.151125, 0.167000, 0.184625, 0.204125};
	
	/**
	 * DTMFChars[r][c] is sounded with row r and column c. The bottom row puts F and E where a
	 * keypad has * and #, so all 16 hex digits have a tone.
	 */
	public static char[][] DTMFChars = new char[][] {{'1','2','3','A'},
													 {'4','5','6','B'},
													 {'7','8','9','C'},
													 {'F','0','E','D'}};
	
	
	/**
	 * Generate a double array representing a tone for one symbol in DTMF_chars 
	 * @param character Character to represent. Valid ranges: 0-9, a-f
	 * @param samples Number of samples to fill the signal
	 * @param amp Amplitude. Values <= 1.0 stop clipping.
	 * @return Return the double[] representing the tone.
	 */
	public static double[] generateDTMF(char character, int samples, double amp) {
		
		// bring lower case to uppercase
		if (character >= 'a' && character <= 'f') character -= 32;
		
		int row = -1;
		int column = -1;
		
		for (int r = 0; r < DTMFRows.length; r++) {
			for (int c = 0; c < DTMFColumns.length; c++) {
				// Each character appears once in the grid, so the missing break does not change
				// the result.
				if (character == DTMFChars[r][c]) {
					row = r;
					column = c;
				}
			}
		}
		
		if (row != -1 && column != -1) {
			// Each tone gets amp/2, so the two mixed into wave together stay within amp.
			double[] wave = SignalGenerator.sin(DTMFRows[row],amp/2,samples);
			SignalUtils.mix(wave,
							SignalGenerator.sin(DTMFColumns[column], amp/2, samples));
			return wave;
		}
		throw new IllegalArgumentException("Only [0-9A-F] allowed");
	}
	

	
	/**
	 * Determine the character encoded in a given signal or 0 when not recognised.
	 * The signal should contain only one character encoded as a DTMF tone. 
	 * Doesn't do any noise analysis, be careful 
	 * @param signal Signal to detect, must contain one character
	 * @return Character encoded in signal or zero
	 */
	public static char detectDTMF(double[] signal) {
		
		// calculate powers of each row to determine which one is on
		double rowPower = 0.0;
		// row stays -1 only if no row frequency has positive power, for example for an all-zero
		// signal.
		int row = -1;
		for (int r=0; r < DTMFRows.length; r++) {
			double p = detectFrequency(signal, DTMFRows[r]);
			if (p > rowPower) {
				rowPower = p;
				row = r;
			}
		}
		if (row == -1) return 0;
		
		// calculate powers of each column to determine which one is on
		double colPower = 0.0;
		int col = -1;
		// The strongest row and strongest column are picked independently with no noise floor, so
		// any signal with some energy maps to a character.
		for (int c=0; c < DTMFColumns.length; c++) {
			double p = detectFrequency(signal,DTMFColumns[c]);
			if (p > colPower) {
				colPower = p;
				col = c;
			}
		}
		
		
		if (col == -1) return 0;
		
		return DTMFChars[row][col];
		
	}
	
	
	/**
	 * Uses Goertzel's algorithm for detecting a single frequency component
	 * in a window of software data.
	 * @param signal The input signal
	 * @param freq a discrete frequency to detect
	 * @return The power at that frequency
	 */
	public static double detectFrequency(double[] signal, double freq) {
		// Goertzel recurrence with coeff = 2cos(2*pi*freq), where freq is in cycles per sample,
		// matching DTMFRows and DTMFColumns.
		double sN1 = 0.0, sN2 = 0.0, coeff = 2.0 * Math.cos(2.0 * Math.PI * freq);
		for (double d : signal) {
			double s = d + (coeff * sN1) - sN2;
			sN2 = sN1;
			sN1 = s;
		}
		// Squared magnitude at freq over the whole window. It is not normalised, so it grows with
		// both window length and amplitude.
		return (sN2 * sN2) + (sN1 * sN1) - (coeff * sN1 * sN2);
	}
}
