package uk.ac.cam.cl.dtg.audionetworking;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

/**
 * Hands out at most 100 bytes a read, as a microphone or a pipe may.
 */
public class TrickleInputStream extends FilterInputStream {

	public TrickleInputStream(byte[] bytes) {
		super(new ByteArrayInputStream(bytes));
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return super.read(b, off, Math.min(len, 100));
	}
}
