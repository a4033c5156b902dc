package uk.ac.cam.cl.xf214.blackadderWrapper;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the Blackadder wrapper's helper: conversions between IDs and their text forms.
 */
public class BAHelper {

	/**
	 * Two hex digits a byte, in either case.
	 */
	public static byte[] hexToByte(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/**
	 * Lower-case hex, the form Hex.encodeHex gives.
	 */
	public static String byteToHex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	/**
	 * One character a byte.
	 */
	public static String byteToText(byte[] bytes) {
		return new String(bytes, StandardCharsets.ISO_8859_1);
	}
}
