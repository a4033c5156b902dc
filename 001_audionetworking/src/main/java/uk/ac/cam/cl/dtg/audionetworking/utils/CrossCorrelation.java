package uk.ac.cam.cl.dtg.audionetworking.utils;

public class CrossCorrelation {

  /**
   * One shared instance, so its stack trace points at class initialisation, not the failing call.
   */
  private static IllegalArgumentException matchException = new IllegalArgumentException("Window size does not match template size");

  /**
   * Find the cross-correlation value of two signals by just multiplying them point by point.
   *
   * @param window The window of signal to check.
   * @param match Correlation will be found with this template
   * @return The cross correlation value, between 1 and 0 (probably)
   */
  public static double ccWindow(double[] window, double[] match) {

    int width = window.length;
    if (width != match.length) throw matchException;

    double mean = mean(match, 0, width);
    double sd = sd(match, mean, 0, width);

    double sigMean = mean(window, 0, width);
    double sigSD = sd(window, sigMean, 0, width);

    double c = 0;
    for (int j=0; j<match.length; j++) {
      c += (window[j] - sigMean) * (match[j] - mean) / (sd * sigSD);
    }

    // Both standard deviations divide by n-1, so this is the Pearson coefficient, from -1 to 1; a
    // constant window or template gives sd 0 and an infinite or NaN result.
    return c / (match.length - 1);

  }

  /**
   * Do cross-correlation on a signal and save the result at each step.
   *
   * @param received Signal to do cross-correlation on.
   * @param match Template for cross-correlation.
   * @param step How much to skip between checks.
   * @return Cross-correlation values on a scale from 0 to 1.
   */
  public static double[] cc(double[] received, double[] match, int step) {

    // Only every step-th index is written; the others stay 0.
    double[] correlation = new double[received.length];

    double mean = mean(match, 0, match.length);
    double sd = sd(match, mean, 0, match.length);

    for (int i=0; i<received.length; i+=step) {

      double c = 0;
      // Near the end the statistics cover only the remaining tail, e.g. a single last sample gives
      // sd over n-1 = 0.
      int lastIndex = i < received.length - match.length ? i + match.length : received.length;
      double sigMean = mean(received, i, lastIndex);
      double sigSD = sd(received, sigMean, i, lastIndex);
      for (int j=0; j<match.length; j++) {
        // Samples past the end and exact zeros add nothing to the sum, but the divisor stays
        // match.length - 1.
        if (i+j < received.length && received[i+j] != 0) {
          c += (received[i+j] - sigMean) * (match[j] - mean) / (sd * sigSD);
        }
      }
      correlation[i] = c / (match.length - 1);

    }

    return correlation;

  }

  /**
   * Do cross-correlation on a signal and return the index of the first value that is greater than threshold.
   *
   * @param received Signal to do cross-correlation on.
   * @param match Template for cross-correlation.
   * @param threshold Threshold for first value of correlation.
   * @param step How much to skip between checks.
   * @return First index of correlation signal which is greater than threshold.
   */
  public static int ccThreshold(double[] received, double[] match, double threshold, int step) {

    double mean = mean(match, 0, match.length);
    double sd = sd(match, mean, 0, match.length);

    for (int i=0; i<received.length; i+=step) {

      double c = 0;
      int lastIndex = i < received.length - match.length ? i + match.length : received.length;
      double sigMean = mean(received, i, lastIndex);
      double sigSD = sd(received, sigMean, i, lastIndex);
      for (int j=0; j<match.length; j++) {
        if (i+j < received.length && received[i+j] != 0) {
          c += (received[i+j] - sigMean) * (match[j] - mean) / (sd * sigSD);
        }
      }
      c /= (match.length - 1);

      if (c > threshold) {
        return i;
      }

    }

    // No offset had correlation above threshold.
    return -1;

  }

  public static double mean(double[] signal, int from, int to) {

    double total = 0;
    for (int i=from; i<to; i++) {
      total += signal[i];
    }
    // An empty range gives 0/0, which is NaN.
    return total / (to - from);
  }
  
  public static double sd(double[] signal, int from, int to) {
	  return sd(signal, mean(signal, from, to), from, to);
  }

  public static double sd(double[] signal, double mean, int from, int to) {

    double variances = 0;
    for (int i=from; i<to; i++) {
      double v = signal[i] - mean;
      variances += v * v;
    }

    // Sample deviation over n-1, so fewer than two samples divides by zero.
    return Math.sqrt(variances / (to - from - 1));
  }

}
