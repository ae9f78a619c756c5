package com.welmeren.android.util;

/**
 * Base64 text of binary data, as the basket service's signature header carries it.
 */
public class Base64 {

	/**
	 * Standard alphabet with padding and no line breaks.
	 */
	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
