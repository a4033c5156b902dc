package uk.ac.cam.cl.xf214.blackadderWrapper;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

/**
 * Stand-in for the Blackadder wrapper's helper: conversions between IDs and their text forms.
 */
public class BAHelper {

	/**
	 * Two hex digits a byte, in either case.
	 */
	public static byte[] hexToByte(String hex) {
		return HexFormat.of().parseHex(hex);
	}

	/**
	 * Lower-case hex, the form Hex.encodeHex gives.
	 */
	public static String byteToHex(byte[] bytes) {
		return HexFormat.of().formatHex(bytes);
	}

	/**
	 * One character a byte.
	 */
	public static String byteToText(byte[] bytes) {
		return new String(bytes, StandardCharsets.ISO_8859_1);
	}
}
