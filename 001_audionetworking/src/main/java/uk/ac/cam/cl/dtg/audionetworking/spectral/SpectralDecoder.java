package uk.ac.cam.cl.dtg.audionetworking.spectral;

import edu.emory.mathcs.jtransforms.fft.DoubleFFT_1D;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.nio.DoubleBuffer;

/**
 * Decode sound into a spectrogram
 */
public class SpectralDecoder {

	private int fftSize;
	private int step;

	/**
	 * Create a new spectrogram decoder
	 * @param fftSize Length of the FFT. Output spectrogram will have half this many rows.
	 * @param step Step between FFT windows. Output bitmap will have {@code (soundData.length - fftSize) / step + 1}
	 *             columns.
	 */
	public SpectralDecoder(int fftSize, int step) {
		this.fftSize = fftSize;
		this.step = step;
	}

	public BufferedImage decodeBitmap(double[] soundData) {
		DoubleBuffer buffer = DoubleBuffer.wrap(soundData);
		// Twice fftSize, because realForwardFull takes n real samples in the first half and writes
		// n interleaved complex bins over the whole array.
		double[] window = new double[fftSize * 2];
		int imageWidth = (soundData.length - fftSize) / step + 1;
		BufferedImage processed = new BufferedImage(imageWidth, fftSize / 2, BufferedImage.TYPE_INT_ARGB);
		int start = 0;
		int column = 0;
		while (start <= soundData.length - fftSize) {
			buffer.position(start);
			// Only the first fftSize entries are read as FFT input, so the previous column's
			// output left in the second half does not matter.
			buffer.get(window, 0, fftSize);
			// Fills one column top to bottom, so row 0 holds the lowest-frequency bin.
			processed.setRGB(column, 0, 1, fftSize / 2, windowToColours(window), 0, 1);
			start += step;
			column++;
		}
		return processed;
	}

	/**
	 * Multiply the signal by a Hann window.
	 *
	 * @param signal The time domain signal to filter.
	 * @param offset Offset where the sound buffer starts.
	 * @param bufferSize Length of the FFT window. Can be less than {@code signal.length}.
	 */
	private void applyHann(double[] signal, int offset, int bufferSize) {

		// bufferSize must be at least 2; for bufferSize 5 the factor is pi/2, giving weights 0,
		// 0.5, 1, 0.5, 0.
		double factor = 2 * Math.PI / (bufferSize - 1);
		for (int n = 0; n < bufferSize; n++) {
			signal[n + offset] *= (1 - Math.cos(n * factor)) / 2;
		}

	}

	/**
	 * Convert a normalised value into a colour value.
	 *
	 * @param d A double from 0-1.
	 * @return The ARGB colour value representing this number.
	 */
	private int getColor(double d) {
		int lum = (int)(d * 255);
		// Magnitudes above 1 saturate to white, e.g. 0.5 gives 127.
		lum = lum > 255 ? 255 : (lum < 0 ? 0 : lum);
		return new Color(lum, lum, lum).getRGB();
	}

	/**
	 * Do FFT of window and convert into a column of colours which can be put into a bitmap.
	 *
	 * @param window Signal to be FFTed.
	 * @return Half of a column of the final spectrogram bitmap
	 */
	private int[] windowToColours(double[] window) {

		DoubleFFT_1D fft = new DoubleFFT_1D(fftSize);
		applyHann(window, 0, fftSize);
		// Bin c is now at window[2c] (real) and window[2c+1] (imaginary); bins above fftSize/2
		// mirror the lower half for real input.
		fft.realForwardFull(window);

		int[] colours = new int[fftSize / 2];
		for (int c = 0; c < fftSize / 2; c++) {
			double real = window[2*c];
			double imag = window[2*c + 1];
			double mag = Math.sqrt(real * real + imag * imag);
			colours[c] = getColor(mag);
		}

		return colours;

	}

}
