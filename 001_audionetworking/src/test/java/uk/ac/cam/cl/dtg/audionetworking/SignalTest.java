/*
 * Checks the signal helpers end to end: a generated sine and its round trip through bytes, the
 * normalised cross-correlation of noise with itself, with its negation and with a delayed copy,
 * the chunked mix, and the bit, hex and byte conversions of the stream coders, including the
 * inputs they reject.
 */
package uk.ac.cam.cl.dtg.audionetworking;

import static org.junit.Assert.*;

import org.junit.Test;

import uk.ac.cam.cl.dtg.audionetworking.utils.CrossCorrelation;
import uk.ac.cam.cl.dtg.audionetworking.utils.SignalGenerator;
import uk.ac.cam.cl.dtg.audionetworking.utils.SignalUtils;

public class SignalTest {

	@Test
	public void signalsSurviveBytesAndCorrelate() {
		double[] tone = SignalGenerator.sin(0.25, 0.5, 8);
		// The expected values trace sin(0.25, 0.5, 8) as a quarter cycle per sample at amplitude
		// 0.5: 0, 0.5, 0, -0.5, repeating.
		assertArrayEquals(new double[] {0, 0.5, 0, -0.5, 0, 0.5, 0, -0.5}, tone, 1e-9);
		double[] back = SignalUtils.bytesToDoubles(SignalUtils.doublesToBytes(tone));
		// The looser 1e-4 tolerance lets the byte form drop some precision.
		assertArrayEquals(tone, back, 1e-4);

		double[] noise = SignalGenerator.noise(1, 1.0, 200);
		double[] inverted = new double[200];
		for (int i = 0; i < 200; i++) inverted[i] = -noise[i];
		// A window against itself gives exactly 1 and against its negation exactly -1, so ccWindow
		// is normalised.
		assertEquals(1.0, CrossCorrelation.ccWindow(noise, noise), 1e-9);
		assertEquals(-1.0, CrossCorrelation.ccWindow(noise, inverted), 1e-9);
		// 300 samples of other noise come first, so with a step of 1 the first offset over 0.9 is
		// 300, and the full correlation array holds 1 at that index.
		double[] lead = SignalUtils.concat(SignalGenerator.noise(2, 1.0, 300), noise);
		assertEquals(300, CrossCorrelation.ccThreshold(lead, noise, 0.9, 1));
		assertEquals(1.0, CrossCorrelation.cc(lead, noise, 1)[300], 1e-9);
	}

	@Test
	public void adaptiveMixTakesTheLastWholeChunk() {
		double[] carrier = new double[8];
		// Eight ones mixed into a silent carrier in chunks of 4 are expected to leave 0.01 in
		// every sample.
		SignalUtils.adaptiveMix(carrier, new double[] {1, 1, 1, 1, 1, 1, 1, 1}, 4);
		assertArrayEquals(new double[] {0.01, 0.01, 0.01, 0.01, 0.01, 0.01, 0.01, 0.01}, carrier, 1e-9);
	}

	@Test
	public void bitsRoundTrip() {
		// Byte 5 is 00000101, so bits come most significant first.
		assertArrayEquals(new boolean[] {false, false, false, false, false, true, false, true},
				StreamEncoder.byteToBits((byte) 5));
		// Lower-case hex is accepted: two digits give eight bits, and these decode back to 0xC3.
		boolean[] bits = StreamEncoder.hexStringToBits("c3");
		assertEquals(8, bits.length);
		assertEquals((byte) 0xC3, StreamDecoder.bitsToByte(bits));
	}

	@Test(expected = IllegalArgumentException.class)
	public void illegalHexDigit() {
		// 'G' is not a hex digit.
		StreamEncoder.hexStringToBits("4G");
	}

	@Test(expected = IllegalArgumentException.class)
	public void bitsToByteOfWrongLength() {
		// bitsToByte needs exactly eight bits, and seven are refused.
		StreamDecoder.bitsToByte(new boolean[7]);
	}
}
