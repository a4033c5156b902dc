package uk.ac.cam.cl.dtg.audionetworking.dtmf;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import uk.ac.cam.cl.dtg.audionetworking.StreamDecoder;
import uk.ac.cam.cl.dtg.audionetworking.utils.SignalUtils;

/**
 * Decode a signal containing series of DTMF tones.
 * Create with new DTMFDecoder(toneLength, someAudioInputStream)
 * Alerts a ByteReceiver as bytes become available, but buffered into a pipe
 * so they can be read from an InputStream
 *
 */
public class DTMFDecoder extends StreamDecoder {
	
	private volatile PipedOutputStream byteStore;
	private byte[] buffer;

	/**
	 * 0 means no symbol is waiting for its pair.
	 */
	private char prevChar = 0; // previous byte received
	
	
	/**
	 * Construct a DTMF decoder
	 * @param toneLength The length of the tone (same as at the encoder)
	 * @param in An AudioInputStream containing wavey stuff
	 */
	public DTMFDecoder(int toneLength, InputStream in) {
		signalIn = in;
		// One tone of toneLength samples at two bytes per sample.
		buffer = new byte[toneLength * 2];
		byteStore = new PipedOutputStream();
		try {
			decodedBytes = new PipedInputStream(byteStore);
		} catch (IOException io) {
			// don't expect this
		}
	}

	
	@Override
	public void run() {
		try {
			int bytesRead = 0;
			
			while (true) {
				// a stream may hand out less than one tone a read: wait for the whole tone
				bytesRead = signalIn.readNBytes(buffer, 0, buffer.length);
				if (bytesRead < buffer.length) {
					// The stream has ended, and a part tone at its end is no tone. A trailing unpaired
					// symbol is written on its own rather than dropped.
					if (prevChar != 0) byteStore.write(prevChar);
					break;
				}
				
				char nextChar = DTMFUtils.detectDTMF(SignalUtils.bytesToDoubles(buffer));
				
				// detectDTMF returns 0 for an unrecognised tone. This ends the thread through the
				// catch below.
				if (nextChar == 0) throw new RuntimeException("Unknown character received");
				// Symbols come in pairs: the first is the high nibble, the second the low one.
				if (prevChar == 0) {
					prevChar = nextChar;
					continue;
				}

				
				// For example, '4' then '1' gives 16*4 + 1 = 65, and 'F', 'F' gives 255.
				char asciiValue = (char) (16*Character.getNumericValue(prevChar) + Character.getNumericValue(nextChar));
				
				// update buffer for public
				byteStore.write(asciiValue);
				byteStore.flush();

				prevChar = 0;
				alertByteReceiver();
			}
			
		} catch (IOException io) {
			System.err.println("Error reading from input stream");
		} catch (RuntimeException r) {
			r.printStackTrace();
		} finally {
			// readers of decodedBytes then see the end of the stream
			try { byteStore.close(); } catch (IOException io) { }
		}
		
	}

}
