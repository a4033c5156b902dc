/*
 * Checks that encoding a bit array and encoding the matching black-and-white bitmap give the same
 * samples. The spectrogram decoded from them must show the top half bright and the bottom half
 * dark in every column. A bit count that is not a whole number of columns is refused.
 */
package uk.ac.cam.cl.dtg.audionetworking.spectral;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;

import org.junit.Test;

public class SpectralTest {

	/**
	 * The low byte of the packed RGB value, taken as the pixel's grey level.
	 */
	private static int grey(BufferedImage image, int x, int y) {
		return image.getRGB(x, y) & 0xFF;
	}

	@Test
	public void bitsAndBitmapGiveTheSameSpectrogram() {
		boolean[] bits = new boolean[64 * 8];
		BufferedImage bitmap = new BufferedImage(8, 64, BufferedImage.TYPE_INT_RGB);
		for (int b = 0; b < bits.length; b++) {
			// Bit b lies in column b / 64 and row b % 64; the top 32 rows of each of the 8 columns
			// are set.
			bits[b] = b % 64 < 32;
			bitmap.setRGB(b / 64, b % 64, bits[b] ? 0xFFFFFF : 0);
		}
		double[] fromBits = new SpectralEncoder().encodeBits(bits, 64, 0.5);
		assertArrayEquals(new SpectralEncoder().encodeBitmap(bitmap, 0.5), fromBits, 1e-9);

		// The decoded image is 7 columns wide, one fewer than the 8 encoded, and 64 rows high.
		BufferedImage image = new SpectralDecoder(128, 64).decodeBitmap(fromBits);
		assertEquals(7, image.getWidth());
		assertEquals(64, image.getHeight());
		for (int x = 0; x < image.getWidth(); x++) {
			// An alpha of 0xFF at row 40 shows the column was drawn.
			assertEquals("column " + x + " drawn", 0xFF, image.getRGB(x, 40) >>> 24);
			// Rows 2–29 must be bright and rows 35–62 dark; the rows near the top and bottom edges
			// and at the half-way border are not checked.
			for (int y = 2; y < 30; y++) {
				assertTrue(grey(image, x, y) > 80);
				assertTrue(grey(image, x, y + 33) < 80);
			}
		}
	}

	@Test(expected = IllegalArgumentException.class)
	public void bitsNotAMultipleOfHeight() {
		// 10 bits do not fill whole columns of height 4.
		new SpectralEncoder().encodeBits(new boolean[10], 4, 0.5);
	}
}
