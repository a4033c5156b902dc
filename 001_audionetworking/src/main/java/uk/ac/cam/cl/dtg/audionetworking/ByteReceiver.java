package uk.ac.cam.cl.dtg.audionetworking;

/**
 * Interface for a byte listener. Objects using this can listen for new bytes that have been decoded
 * by a StreamDecoder.
 *
 */
public interface ByteReceiver {

	/**
	 * Will be run when a new byte is available. Currently not very useful, as StreamDecoder buffers
	 * its bytes in an InputStream.
	 */
	public void newByteAvailable();

}
