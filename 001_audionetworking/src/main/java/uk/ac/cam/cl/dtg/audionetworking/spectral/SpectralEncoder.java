package uk.ac.cam.cl.dtg.audionetworking.spectral;

import edu.emory.mathcs.jtransforms.dht.DoubleDHT_1D;

import java.awt.image.BufferedImage;

/**
 * Encode bits or a bitmap into a sound signal via a mirrored DHT.
 */
public class SpectralEncoder {

	private int width;
	private int height;

    public double[] encodeBits(boolean[] bits, int height, double amp) {
        // A height of 0 throws ArithmeticException here instead.
        if (bits.length % height != 0) {
            throw new IllegalArgumentException("bits.length should be a multiple of height");
        }
        // width and height are shared instance state read by the helper methods, so they must be
        // set before those run, and concurrent calls on one instance overwrite each other.
        this.height = height;
        width = bits.length / height;
        double[][] columns = new double[width][height];
        for (int b=0; b<bits.length; b++) {
            columns[b / height][b % height] = bits[b] ? 1 : 0;
        }
        transformDHTmirrored(columns);
        return columnsToSpectrogram(columns, amp);
    }

	public double[] encodeBitmap(BufferedImage bitmap, double amp) {
		width = bitmap.getWidth();
		height = bitmap.getHeight();

		double[][] columns = getColumns(bitmap);
		transformDHTmirrored(columns);
		return columnsToSpectrogram(columns, amp);

	}

	/**
	 * Get an array of columns with data ready for transforming
	 * @param bitmap bitmap in RGB
	 * @return Array of columns ready for transforming
	 */
	private double[][] getColumns(BufferedImage bitmap) {
		int[] pixels = new int[width * height];
		bitmap.getRGB(0, 0, width, height, pixels, 0, width);

		// Convert RGB to grayscale
        for (int i=0; i<pixels.length; i++) {
            int pixel = pixels[i];
            int red = (pixel >> 16) & 0xff;
            int green = (pixel >> 8) & 0xff;
            int blue = pixel & 0xff;
            // The weights sum to 1.0, so the grey value stays in 0-255; alpha is ignored.
            pixels[i] = (int)(0.3086 * red + 0.6094 * green + 0.082 * blue);
        }

		double[][] columns = new double[width][height];

		for (int c=0; c<width; c++) {
			for (int r=0; r<height; r++) {
				// getRGB fills pixels row by row, so pixel (c, r) is at c + width*r; this
				// transposes them into columns.
				columns[c][r] = pixels[c + width*r] / 255.0;
			}
		}

		return columns;
	}

	/**
	 * Do a mirrored DHT of an array of columns
	 * @param columns 2D array of columns to transform
	 */
	private void transformDHTmirrored(double[][] columns) {

		// DHT of twice the length to hold the mirrored column
		DoubleDHT_1D dht = new DoubleDHT_1D(height * 2);
		double[] window = new double[height * 2];
		// DHT columns
		for (int c=0; c<width; c++) {
			System.arraycopy(columns[c], 0, window, 0, height);
			// Appends the column reversed, e.g. height 3 gives [a, b, c, c, b, a], so the
			// transform input is symmetric.
			int end = height-1;
			for (int q=0; q<=end; q++) {
				window[height + q] = columns[c][end - q];
			}
			// Scaled inverse in place; only the first height outputs are kept.
			dht.inverse(window, true);
			for (int r=0; r<height; r++) {
				columns[c][r] = window[r];
			}
		}

	}

	/**
	 * Convert array of mirrored columns to a spectrogram
	 * @param columns 2D array of columns
	 * @param amp Amplitude of the final spectrogram
	 * @return 1D array which is the final spectrogram
	 */
	private double[] columnsToSpectrogram(double[][] columns, double amp) {

		// Piece together spectrogram
		double[] spectrogram = new double[width*height];

		for (int c=0; c<width; c++) {
			for (int r=0; r<height; r++) {
				// Columns are laid end to end, each contributing height consecutive samples.
				spectrogram[r + c*height] = columns[c][r] * amp;
			}
		}

		return spectrogram;

	}

}
