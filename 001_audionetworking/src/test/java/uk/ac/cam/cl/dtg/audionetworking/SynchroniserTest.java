/*
 * Checks that synchronise and fastSynchronise both read a byte stream up to the end of a known
 * code hidden after noise, whether reads are whole or cut to 100 bytes. Both must throw
 * TimeOutException when no code, or only a code too weak to pass the second threshold, turns up
 * within the sample limit. Each stream is noise, then the code, then silence, so the bytes left
 * over show where reading stopped.
 */
package uk.ac.cam.cl.dtg.audionetworking;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;

import uk.ac.cam.cl.dtg.audionetworking.utils.SignalGenerator;
import uk.ac.cam.cl.dtg.audionetworking.utils.SignalUtils;

public class SynchroniserTest {

	/**
	 * 1000 samples of seeded noise at 0.8, used as the code by every test.
	 */
	private final double[] code = SignalGenerator.noise(7, 0.8, 1000);

	private ByteArrayInputStream codeAfterNoise() {
		return new ByteArrayInputStream(codeAfter(code, 3000));
	}

	/**
	 * The stream is seeded noise, then match, then 4000 silent samples, converted to bytes.
	 */
	private static byte[] codeAfter(double[] match, int noiseSamples) {
		double[] signal = SignalUtils.concat(SignalGenerator.noise(3, 0.1, noiseSamples), match);
		return SignalUtils.doublesToBytes(SignalUtils.concat(signal, new double[4000]));
	}

	@Test
	public void bothFindTheCodeAndStopJustAfterIt() throws Exception {
		ByteArrayInputStream in = codeAfterNoise();
		Synchroniser.synchronise(in, code, 10000);
		// The 8000 bytes left are the 4000 trailing silent samples at two bytes each, so the
		// stream was consumed exactly to the last sample of the code.
		assertEquals(8000, in.available());

		in = codeAfterNoise();
		Synchroniser.fastSynchronise(in, code, 10000);
		assertEquals(8000, in.available());
	}

	@Test(timeout = 10000)
	public void bothFindTheCodeInShortReads() throws Exception {
		// Each read returns at most 100 bytes, so the search must keep going across short reads;
		// the timeout fails the test on a hang.
		InputStream in = new TrickleInputStream(codeAfter(code, 3000));
		Synchroniser.synchronise(in, code, 10000);
		assertEquals(8000, in.available());

		in = new TrickleInputStream(codeAfter(code, 3000));
		Synchroniser.fastSynchronise(in, code, 10000);
		assertEquals(8000, in.available());
	}

	@Test(timeout = 10000)
	public void fastFindsASmoothCodeWhereItStarts() throws Exception {
		// a slow tone starting 200 samples into a buffer of 500: each stage rolls the buffer on to
		// the first offset over its threshold
		double[] tone = SignalGenerator.sin(0.003, 0.8, 1000);
		ByteArrayInputStream in = new ByteArrayInputStream(codeAfter(tone, 3200));
		Synchroniser.fastSynchronise(in, tone, 10000);
		assertEquals(8000, in.available());
	}

	@Test(timeout = 10000, expected = TimeOutException.class)
	public void fastTimesOutWhenOnlyTheFirstThresholdIsReached() throws Exception {
		// a weak code under loud noise passes the first threshold at offset 0, not the second
		double[] weak = SignalUtils.concat(SignalGenerator.noise(3, 0.1, 3000), new double[5000]);
		double[] loud = SignalGenerator.noise(4, 0.6, 8000);
		// The code at a quarter of its amplitude, placed at sample 3000.
		for (int i = 0; i < code.length; i++) weak[3000 + i] = code[i] / 4;
		SignalUtils.mix(weak, loud);
		// The limit of 5000 samples is reached before any match passes both thresholds.
		Synchroniser.fastSynchronise(new ByteArrayInputStream(SignalUtils.doublesToBytes(weak)), code, 5000);
	}

	@Test(expected = TimeOutException.class)
	public void noCodeWithinTimeout() throws Exception {
		// 20000 samples of noise with no code in them, against a limit of 5000.
		byte[] noise = SignalUtils.doublesToBytes(SignalGenerator.noise(3, 0.1, 20000));
		Synchroniser.synchronise(new ByteArrayInputStream(noise), code, 5000);
	}

	@Test(expected = TimeOutException.class)
	public void fastNoCodeWithinTimeout() throws Exception {
		byte[] noise = SignalUtils.doublesToBytes(SignalGenerator.noise(3, 0.1, 20000));
		Synchroniser.fastSynchronise(new ByteArrayInputStream(noise), code, 5000);
	}
}
