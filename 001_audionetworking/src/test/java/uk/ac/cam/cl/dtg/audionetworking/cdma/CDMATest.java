/*
 * Round-trips text and hex through CDMAEncoder and a CDMADecoder run on its own thread. It uses
 * the default code generator and one with other settings, whole and 100-byte reads, and a low or a
 * high correlation threshold. The high threshold shows decoding stopping once trailing noise no
 * longer matches the code.
 */
package uk.ac.cam.cl.dtg.audionetworking.cdma;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import org.junit.Test;

import uk.ac.cam.cl.dtg.audionetworking.TrickleInputStream;
import uk.ac.cam.cl.dtg.audionetworking.utils.SignalGenerator;
import uk.ac.cam.cl.dtg.audionetworking.utils.SignalUtils;

public class CDMATest {

	/**
	 * Converts the samples to bytes so the decoder reads them as it would a captured stream.
	 */
	private static CDMADecoder decodeAll(CDMAGenerator cdma, double[] signal, double threshold) throws Exception {
		return decodeAll(cdma, new ByteArrayInputStream(SignalUtils.doublesToBytes(signal)), threshold);
	}

	/**
	 * Runs the decoder on a thread and waits up to 10 seconds for it to finish; a decoder still
	 * running after that is returned anyway, and its decodedBytes stream holds whatever it has
	 * decoded so far.
	 */
	private static CDMADecoder decodeAll(CDMAGenerator cdma, InputStream in, double threshold) throws Exception {
		CDMADecoder decoder = new CDMADecoder(cdma, in);
		decoder.setCorrelationThreshold(threshold);
		Thread t = new Thread(decoder);
		t.start();
		t.join(10000);
		return decoder;
	}

	@Test
	public void roundTripWithDefaultAndOtherCode() throws Exception {
		CDMAGenerator cdma = new CDMAGenerator();
		byte[] out = new byte[5];
		// readFully blocks until all five bytes are decoded, and the low threshold of 0.01 lets
		// every symbol through.
		new DataInputStream(decodeAll(cdma, new CDMAEncoder(cdma).encodeString("Hello", 0.5), 0.01).decodedBytes).readFully(out);
		assertEquals("Hello", new String(out, "UTF-8"));

		// Encoder and decoder are built from the same generator, so both sides use the same code.
		CDMAGenerator other = new CDMAGenerator(new boolean[] {true, true, false, true, false, false, true}, 8, 0.125);
		CDMADecoder decoder = decodeAll(other, new CDMAEncoder(other).encodeHex("A5", 0.5), 0.01);
		// A single hex pair comes back as one byte, 0xA5.
		assertEquals(0xA5, decoder.decodedBytes.read());
	}

	@Test(timeout = 10000)
	public void roundTripFromShortReads() throws Exception {
		CDMAGenerator cdma = new CDMAGenerator();
		byte[] sound = SignalUtils.doublesToBytes(new CDMAEncoder(cdma).encodeString("Hello", 0.5));
		CDMADecoder decoder = decodeAll(cdma, new TrickleInputStream(sound), 0.01);
		byte[] out = new byte[5];
		new DataInputStream(decoder.decodedBytes).readFully(out);
		assertEquals("Hello", new String(out, "UTF-8"));
	}

	@Test
	public void signalUnderThresholdStopsDecoding() throws Exception {
		CDMAGenerator cdma = new CDMAGenerator();
		// "ok" is followed by 130 × 16 samples of noise at amplitude 0.5.
		double[] signal = SignalUtils.concat(new CDMAEncoder(cdma).encodeString("ok", 0.5),
				SignalGenerator.noise(5, 0.5, 130 * 16));
		// noise correlates with the code at about 0.1, under the threshold of 0.5
		CDMADecoder decoder = decodeAll(cdma, signal, 0.5);
		byte[] out = new byte[2];
		new DataInputStream(decoder.decodedBytes).readFully(out);
		assertEquals("ok", new String(out, "UTF-8"));
		// Nothing after "ok" is decoded from the trailing noise.
		assertEquals(0, decoder.decodedBytes.available());
	}
}
