/*
 * Wraps java.util.Base64: encode copies the requested slice and returns standard Base64 without
 * line breaks, and decode uses the MIME decoder, which skips line separators.
 */
package com.lantatro.crypto;

import java.util.Base64;

public class SCBase64 {

	public SCBase64() {
	}

	public static char[] encode(byte[] data) {
		return encode(data, 0, data.length);
	}

	public static char[] encode(byte[] data, int off, int len) {
		byte[] part = new byte[len];
		System.arraycopy(data, off, part, 0, len);
		return Base64.getEncoder().encodeToString(part).toCharArray();
	}

	public static byte[] decode(char[] data) {
		return Base64.getMimeDecoder().decode(new String(data));
	}
}
