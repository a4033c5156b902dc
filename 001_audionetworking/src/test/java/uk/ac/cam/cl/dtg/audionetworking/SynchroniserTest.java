package uk.ac.cam.cl.dtg.audionetworking;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;

import uk.ac.cam.cl.dtg.audionetworking.utils.SignalGenerator;
import uk.ac.cam.cl.dtg.audionetworking.utils.SignalUtils;

public class SynchroniserTest {

	private final double[] code = SignalGenerator.noise(7, 0.8, 1000);

	private ByteArrayInputStream codeAfterNoise() {
		double[] signal = SignalUtils.concat(SignalGenerator.noise(3, 0.1, 3000), code);
		return new ByteArrayInputStream(SignalUtils.doublesToBytes(SignalUtils.concat(signal, new double[4000])));
	}

	@Test
	public void bothFindTheCodeAndStopJustAfterIt() throws Exception {
		ByteArrayInputStream in = codeAfterNoise();
		Synchroniser.synchronise(in, code, 10000);
		assertEquals(8000, in.available());

		in = codeAfterNoise();
		Synchroniser.fastSynchronise(in, code, 10000);
		assertEquals(8000, in.available());
	}

	@Test(expected = TimeOutException.class)
	public void noCodeWithinTimeout() throws Exception {
		byte[] noise = SignalUtils.doublesToBytes(SignalGenerator.noise(3, 0.1, 20000));
		Synchroniser.synchronise(new ByteArrayInputStream(noise), code, 5000);
	}

	@Test(expected = TimeOutException.class)
	public void fastNoCodeWithinTimeout() throws Exception {
		byte[] noise = SignalUtils.doublesToBytes(SignalGenerator.noise(3, 0.1, 20000));
		Synchroniser.fastSynchronise(new ByteArrayInputStream(noise), code, 5000);
	}
}
