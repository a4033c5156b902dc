package uk.ac.cam.cl.dtg.audionetworking;

import java.io.InputStream;

/**
 * <p>The StreamDecoder will decode bytes that were encoded using StreamEncoders. 
 * Run the run() method in a thread to enable asynchronous receipt of bytes. To use it,
 * set an inputStream using setInputStream() and optionally register a 
 * ByteReceiver to be alerted when bytes arrive. Read decoded bytes from the
 * decodedBytes InputStream.</p>
 *
 */
public abstract class StreamDecoder implements Runnable {
	
	/**
	 * An inputStream from which bytes will be retrieved.
	 */
	protected InputStream signalIn;
	
	/**
	 * Once run is called, you can read bytes from this. Incoming data gradually
	 * fills this InputStream in a buffer, so trying to read from it blocks. 
	 * You may find it convenient to wrap it in a BufferedReader.
	 */
	public volatile InputStream decodedBytes;

	
	/**
	 * receiver is the object which will be alerted when new bytes arrive
	 */
	protected ByteReceiver receiver;
	
	/**
	 * <p>Register a ByteReceiver which will be alerted when a byte arrives. 
	 * Decoded bytes are stored in a buffer until read. </p>
	 * 
	 * @param receiver A ByteReceiver object
	 */
	public void register(ByteReceiver receiver) {
		// Only one receiver is held, so registering again replaces the previous one.
		this.receiver = receiver;
	}
	
	/**
	 * Run by implementing classes to notify a receiver that a new byte is ready
	 * to be retrieved. Do this after putting it in whatever buffer you have set
	 * up.
	 */
	public void alertByteReceiver() {
		// With no receiver registered, alerting does nothing and decoded bytes simply wait in the
		// buffer.
		if (receiver != null) {
			receiver.newByteAvailable();
		}
	}

	/**
	 * Set the InputStream that you wish to decode
	 * @param in Any InputStream
	 */
	public void setInputStream(InputStream in) {
		signalIn = in;
	}
	
	
	/**
	 * <p>Continuously read data from the registered InputStream.</p>
	 * <p>Return when the stream ends.</p>
	 */
	@Override
	public abstract void run(); 
	
	/**
	 * Convert an 8-length array of booleans to a byte
	 * @param bits 8-length array of boolean
	 * @return bits as byte
	 */
	public static byte bitsToByte(boolean[] bits) {
		// Any length other than exactly 8 is rejected, not just longer arrays.
		if (bits.length != 8) throw new IllegalArgumentException("More than 8 bits");
		byte c = 0;
		for (int i = 0; i < 8; i++) {
			// bits[i] sets bit 7-i, so bits[0] is the MSB. For example, only bits[0] set gives
			// 0x80, which is -128 as a byte, and only bits[7] set gives 1.
			if (bits[i]) c = (byte) (c | (1 << (8 - (i + 1))));
		}
		return c;
	}
}
