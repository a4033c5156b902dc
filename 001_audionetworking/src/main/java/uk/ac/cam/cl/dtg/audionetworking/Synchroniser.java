package uk.ac.cam.cl.dtg.audionetworking;

import java.io.IOException;
import java.io.InputStream;

import uk.ac.cam.cl.dtg.audionetworking.utils.CrossCorrelation;
import uk.ac.cam.cl.dtg.audionetworking.utils.SignalUtils;

/**
 * Synchronise to a correlation code in a way that is agnostic of modulation scheme
 *
 */
public class Synchroniser {
	
	// if full correlation is greater than this, step up the detail
	private static double[] thresholds             =      {0.1, 0.2,  0.3, 0.35};
	// how many samples to move at a time when protocol is determined
	private static int[] step                      =      { 100,  50,   25,    5};
	
	
	/**
	 * Read samples from in until a correlation can be made against match[]
	 * @param in Input signal 
	 * @param match The code to match against with cross correlation
	 * @param timeoutSamples number of samples to read before throwing a TimeOutException
	 * @throws IOException If reading from in fails
	 * @throws TimeOutException if timeoutSamples is reached without finding correlation
	 */
	public static void synchronise(InputStream in, double[] match, int timeoutSamples) throws IOException, TimeOutException {
		int stage = 0; // current stage of thresholding
		byte[] buffer           = new byte[match.length];
		double[] c              = new double[buffer.length];
		double maxC             = 0.0;
		// The first stage fills the whole buffer. Later stages shift the window by 200, 100 and
		// 200 bytes, so match.length must be at least 200 or the array copy gets a negative
		// length.
		int[] newBytes          = {buffer.length,200,100,200};
		int maxIndex            = 0;
		// Starts at minus half a buffer, so the first full fill brings it to zero and is not
		// counted against the timeout. Each read adds nB/2, counting two bytes per sample.
		int discarded           = -buffer.length/2;
		
		// maxC is never reset, so it is the best score over every window so far. The loop ends
		// once that reaches the last threshold, 0.35. stage rises by at most one per pass, so it
		// never reaches 4 inside the loop.
		while (maxC < thresholds[thresholds.length-1]) {
			// roll the buffer along
			int nB = newBytes[stage];
			System.arraycopy(buffer, nB, buffer, 0, buffer.length-nB);
			// read in some more bytes
			in.readNBytes(buffer, buffer.length-nB, nB);
			discarded += nB/2;
			
			if (discarded >= timeoutSamples) {
				throw new TimeOutException();
			}
			
			// step[stage] is passed as the stride, so each later stage tests offsets more finely:
			// 100, 50, 25, then 5.
			c = CrossCorrelation.cc(SignalUtils.bytesToDoubles(buffer),match, step[stage]);
			for (int i=0; i<c.length; i++) {
				if (c[i] > maxC) {
					maxC = c[i];
					maxIndex = i;
				}
			}
			// if we are above a threshold level, go down a stage of accuracy
			if (maxC >= thresholds[stage]) {
				stage++;
			}
		}
		
		// match is where the heaviest match is found. Read up to there, then return into := sync
		byte[] matchSignal       = new byte[match.length*2];
		// maxIndex is doubled to turn it into a byte offset, matching two bytes per sample.
		System.arraycopy(buffer, 2*maxIndex, matchSignal, 0, buffer.length-(maxIndex*2));
		in.readNBytes(matchSignal, buffer.length-(maxIndex*2), (maxIndex*2)+buffer.length);
	}
	
	
	/**
	 * Read samples from in until a correlation can be made against match[]
	 * @param in Input signal 
	 * @param match The code to match against with cross correlation
	 * @param timeoutSamples number of samples to read before throwing a TimeOutException
	 * @throws IOException If reading from in "fails"
	 */
	public static void fastSynchronise(InputStream in, double[] match, int timeoutSamples) throws IOException, TimeOutException {
		byte[] buffer = new byte[match.length];
		int stage = 0;
		int newBytes = buffer.length;
		int currentStep = step[0];
		double currentThreshold = thresholds[0];
		int firstIndex = 0;
		// Same accounting as synchronise: the first full buffer does not count toward
		// timeoutSamples.
		int discarded = -newBytes/2;
		
		while (stage < step.length) {
			// roll the buffer along
			System.arraycopy(buffer, newBytes, buffer, 0, buffer.length-newBytes);
			// read in some more bytes
			in.readNBytes(buffer, buffer.length-newBytes, newBytes);
			discarded += newBytes/2;
			
			if (discarded >= timeoutSamples) throw new TimeOutException();
			
			// ccThreshold returns -1 when no offset reaches currentThreshold, leaving the stage
			// unchanged.
			firstIndex = CrossCorrelation.ccThreshold(SignalUtils.bytesToDoubles(buffer), match, currentThreshold, currentStep);
			
			if (firstIndex != -1) {
				stage++; // threshold achieved, go to next stage
				// The next pass rolls the buffer by firstIndex samples, two bytes each. If firstIndex
				// is 0, nothing new is read and the same buffer is tested against the next, stricter
				// threshold.
				newBytes = 2*firstIndex;
				// After the last stage there is no next step or threshold to load, and the loop
				// ends.
				if (stage < step.length) {
					currentStep = step[stage];
					currentThreshold = thresholds[stage];
				}
			} else if (newBytes == 0) {
				// the same buffer failed the stricter threshold: move on by one step
				newBytes = 2*currentStep;
			}
		}
		
		// match is where the heaviest match is found. Read up to there, then return into := sync
		byte[] matchSignal       = new byte[match.length*2];
		System.arraycopy(buffer, 2*firstIndex, matchSignal, 0, buffer.length-(firstIndex*2));
		in.readNBytes(matchSignal, buffer.length-(firstIndex*2), (firstIndex*2) + buffer.length);
		
	}

}
