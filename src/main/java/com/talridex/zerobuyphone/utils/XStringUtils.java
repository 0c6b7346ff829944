package com.talridex.zerobuyphone.utils;

/**
 * String helpers for the card fields' wire encoding.
 */
public class XStringUtils {

	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	/**
	 * Returns the bytes as lower-case hex, two digits per byte.
	 */
	public static String hexEncode(byte[] data) {
		StringBuilder builder = new StringBuilder(data.length * 2);
		for (byte b : data) {
			builder.append(HEX_DIGITS[(b >> 4) & 0x0f]);
			builder.append(HEX_DIGITS[b & 0x0f]);
		}
		return builder.toString();
	}
}
