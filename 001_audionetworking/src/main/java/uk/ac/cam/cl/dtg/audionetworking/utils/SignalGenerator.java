/*
 * Builds new sample arrays of a given length: sine or cosine tones whose frequency is in cycles
 * per sample, and uniform noise from a seeded generator. Each method works alone, with no shared
 * state.
 */
package uk.ac.cam.cl.dtg.audionetworking.utils;

import java.util.Random;

/**
 * Generate tones and noise for a number of samples.
 */
public class SignalGenerator {

	public static double[] sin(double relativeF, double amp, int samples) {

		// Generate tone
		double[] signalData = new double[samples];
		for (int i=0; i<samples; i++) {
			// relativeF is cycles per sample, so 0.25 repeats every 4 samples: 0, amp, 0, -amp.
			signalData[i] = amp * Math.sin(2 * Math.PI * relativeF * i);
		}
		
		return signalData;
	}
	
	public static double[] cos(double relativeF, double amp, int samples) {

		// Generate tone
		double[] signalData = new double[samples];
		for (int i=0; i<samples; i++) {
			signalData[i] = amp * Math.cos(2 * Math.PI * relativeF * i);
		}
		
		return signalData;
	}
	
	public static double[] noise(long seed, double amp, int samples) {

		double[] noise = new double[samples];
		Random generator = new Random(seed);
		
		for (int i = 0; i < noise.length; i++) {
			// Maps nextDouble's [0, 1) onto [-amp, amp); the same seed always yields the same
			// noise.
			noise[i] = amp * 2 * (generator.nextDouble() - 0.5);
		}
		
		return noise;
		
	}
	
}
