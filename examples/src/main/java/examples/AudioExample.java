/*
 * Round-trips a text through the DTMF and CDMA encoders and decoders; the text is the first
 * argument or "Hello, audio". It turns a checkerboard bitmap into sound and back into a
 * spectrogram saved as a PNG. It also decodes CDMA sound found by the synchroniser after leading
 * noise. SignalUtils turns the encoders' doubles into the bytes each decoder reads from a stream.
 */
package examples;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;

import javax.imageio.ImageIO;

import uk.ac.cam.cl.dtg.audionetworking.StreamDecoder;
import uk.ac.cam.cl.dtg.audionetworking.Synchroniser;
import uk.ac.cam.cl.dtg.audionetworking.cdma.CDMADecoder;
import uk.ac.cam.cl.dtg.audionetworking.cdma.CDMAEncoder;
import uk.ac.cam.cl.dtg.audionetworking.cdma.CDMAGenerator;
import uk.ac.cam.cl.dtg.audionetworking.dtmf.DTMFDecoder;
import uk.ac.cam.cl.dtg.audionetworking.dtmf.DTMFEncoder;
import uk.ac.cam.cl.dtg.audionetworking.spectral.SpectralDecoder;
import uk.ac.cam.cl.dtg.audionetworking.spectral.SpectralEncoder;
import uk.ac.cam.cl.dtg.audionetworking.utils.SignalGenerator;
import uk.ac.cam.cl.dtg.audionetworking.utils.SignalUtils;

/**
 * Sends a text (the first argument, if given) through DTMF and CDMA and back, a small bitmap
 * through the spectral encoder and decoder, and finds a code after leading noise.
 */
public class AudioExample {

	/**
	 * Runs the decoder on its own thread and joins it, so decoding has ended before its output is
	 * read. readFully then needs exactly length bytes and throws EOFException if fewer were
	 * decoded.
	 */
	private static String decode(StreamDecoder decoder, int length) throws Exception {
		Thread thread = new Thread(decoder);
		thread.start();
		thread.join();
		byte[] bytes = new byte[length];
		new DataInputStream(decoder.decodedBytes).readFully(bytes);
		return new String(bytes, "UTF-8");
	}

	public static void main(String[] args) throws Exception {
		String text = args.length > 0 ? args[0] : "Hello, audio";
		// This is a byte count, not a character count: "héllo" is 5 characters but 6 UTF-8 bytes,
		// and decode reads bytes.
		int length = text.getBytes("UTF-8").length;

		byte[] dtmf = SignalUtils.doublesToBytes(new DTMFEncoder(400).encodeString(text, 0.8));
		System.out.println("DTMF: " + dtmf.length + " bytes of sound, decoded: "
				+ decode(new DTMFDecoder(400, new ByteArrayInputStream(dtmf)), length));

		// One generator serves both the encoder and the decoder, so the decoder works with the
		// very generator the encoder used.
		CDMAGenerator cdma = new CDMAGenerator();
		byte[] cdmaSound = SignalUtils.doublesToBytes(new CDMAEncoder(cdma).encodeString(text, 0.5));
		System.out.println("CDMA: " + cdmaSound.length + " bytes of sound, decoded: "
				+ decode(new CDMADecoder(cdma, new ByteArrayInputStream(cdmaSound)), length));

		BufferedImage bitmap = new BufferedImage(16, 64, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 16; x++) {
			for (int y = 0; y < 64; y++) {
				// Blocks of 4 columns by 16 rows alternate: x=5, y=20 gives 1+1=2, which is even,
				// so the pixel is white.
				bitmap.setRGB(x, y, (x / 4 + y / 16) % 2 == 0 ? 0xFFFFFF : 0);
			}
		}
		double[] sound = new SpectralEncoder().encodeBitmap(bitmap, 0.5);
		BufferedImage spectrogram = new SpectralDecoder(128, 64).decodeBitmap(sound);
		File png = File.createTempFile("spectrogram", ".png");
		ImageIO.write(spectrogram, "png", png);
		System.out.println("Spectral: 16x64 checkerboard to " + sound.length + " samples, spectrogram "
				+ spectrogram.getWidth() + "x" + spectrogram.getHeight() + " written to " + png);

		double[] code = SignalGenerator.noise(7, 0.8, 1000);
		double[] signal = SignalUtils.concat(SignalGenerator.noise(3, 0.1, 3000), code);
		signal = SignalUtils.concat(signal, new CDMAEncoder(cdma).encodeString(text, 0.5));
		InputStream in = new ByteArrayInputStream(SignalUtils.doublesToBytes(signal));
		// The decoder below reads from the same stream, so it starts with whatever synchronise
		// left unread.
		Synchroniser.synchronise(in, code, 10000);
		System.out.println("Synchroniser: code found after 3000 samples of noise, then decoded: "
				+ decode(new CDMADecoder(cdma, in), length));
	}
}
