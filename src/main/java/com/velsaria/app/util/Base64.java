/*
 * Wraps android.util.Base64 with NO_WRAP, so the output has no line breaks.
 */
package com.velsaria.app.util;

/** Base64 text of bytes, in one line. */
public class Base64 {

	public static String encodeBytes(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}
}
