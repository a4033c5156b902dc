package uk.ac.cam.cl.om.util;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Makes Blackadder IDs: 16 hex digits, 8 bytes.
 */
public class IDGenerator {

	public enum IDStrategy {
		/** The same string always gives the same ID. */
		DETERMINISTIC
	}

	public static String getNextID(String seed, IDStrategy strategy) {
		return DigestUtils.sha1Hex(seed.getBytes(StandardCharsets.UTF_8)).substring(0, 16);
	}
}
