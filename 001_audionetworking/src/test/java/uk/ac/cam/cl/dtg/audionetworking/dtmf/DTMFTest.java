/*
 * Round-trips text, hex and bits through DTMFEncoder and a DTMFDecoder run on a thread, with whole
 * and 100-byte reads. It counts the decoder's alerts, checks the odd trailing symbol and has each
 * hex digit's tone detected alone. Every decode must end its output stream with no extra bytes.
 */
package uk.ac.cam.cl.dtg.audionetworking.dtmf;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import uk.ac.cam.cl.dtg.audionetworking.TrickleInputStream;
import uk.ac.cam.cl.dtg.audionetworking.utils.SignalUtils;

public class DTMFTest {

	/**
	 * Converts the samples to bytes for the decoder to read.
	 */
	private static byte[] decode(double[] signal, int length, AtomicInteger alerts) throws Exception {
		return decode(new ByteArrayInputStream(SignalUtils.doublesToBytes(signal)), length, alerts);
	}

	/**
	 * The decoder is run on its own thread and joined for up to 10 seconds, and each alert bumps
	 * the shared counter. Reading exactly length bytes, then finding none available and read()
	 * returning -1, proves the output holds no more and has been closed.
	 */
	private static byte[] decode(InputStream in, int length, AtomicInteger alerts) throws Exception {
		DTMFDecoder decoder = new DTMFDecoder(400, in);
		decoder.register(alerts::incrementAndGet);
		Thread t = new Thread(decoder);
		t.start();
		t.join(10000);
		byte[] out = new byte[length];
		new DataInputStream(decoder.decodedBytes).readFully(out);
		assertEquals(0, decoder.decodedBytes.available());
		assertEquals(-1, decoder.decodedBytes.read());
		return out;
	}

	@Test
	public void encodedTextHexAndBitsComeBack() throws Exception {
		DTMFEncoder encoder = new DTMFEncoder(400);
		AtomicInteger alerts = new AtomicInteger();
		// "Hé!" is four UTF-8 bytes because é takes two; the alert count then equals that byte
		// count.
		assertEquals("Hé!", new String(decode(encoder.encodeString("Hé!", 0.8), 4, alerts), "UTF-8"));
		assertEquals(4, alerts.get());
		// Mixed-case hex "c30F" gives the bytes 0xC3 and 0x0F.
		assertArrayEquals(new byte[] {(byte) 0xC3, 0x0F}, decode(encoder.encodeHex("c30F", 0.8), 2, alerts));
		// 01000001 is 65, the code of 'A'.
		boolean[] bits = {false, true, false, false, false, false, false, true};
		assertArrayEquals("A".getBytes(), decode(encoder.encodeBits(bits, 0.8), 1, alerts));
		// Tab and newline survive, so control characters need no special handling.
		assertEquals("\tA\n", new String(decode(encoder.encodeString("\tA\n", 0.8), 3, alerts), "UTF-8"));
	}

	@Test(timeout = 10000)
	public void textComesBackFromShortReads() throws Exception {
		byte[] sound = SignalUtils.doublesToBytes(new DTMFEncoder(400).encodeString("Hé!", 0.8));
		assertEquals("Hé!", new String(decode(new TrickleInputStream(sound), 4, new AtomicInteger()), "UTF-8"));
	}

	@Test
	public void trailingUnpairedSymbolIsWrittenAsItself() throws Exception {
		// In "414" the pair 41 decodes to 'A', and the unpaired last digit comes back as the
		// character '4'.
		byte[] out = decode(new DTMFEncoder(400).encodeHex("414", 0.8), 2, new AtomicInteger());
		assertArrayEquals(new byte[] {'A', '4'}, out);
	}

	@Test
	public void everyHexDigitHasItsTone() {
		for (char c : "0123456789abcdefABCDEF".toCharArray()) {
			// Tones of 400 samples for lower- and upper-case digits are both detected as the
			// upper-case character.
			assertEquals(Character.toUpperCase(c), DTMFUtils.detectDTMF(DTMFUtils.generateDTMF(c, 400, 1.0)));
		}
		// Silence is detected as 0, not as a digit.
		assertEquals(0, DTMFUtils.detectDTMF(new double[400]));
	}

	@Test(expected = IllegalArgumentException.class)
	public void illegalHexDigit() {
		// 'G' has no tone and is refused.
		new DTMFEncoder(400).encodeHex("4G", 0.8);
	}
}
