/*
 * Gives AES in ECB mode without padding from javax.crypto an int-result API. makeKey checks the
 * length and wraps the key bytes in a SecretKeySpec. block encrypts or decrypts whole 16-byte
 * blocks and returns 1 or -1, and padEncrypt and padDecrypt add or strip padding in which each
 * byte holds the pad count.
 */
package com.lantatro.rijndael;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Rijndael(AES, 128비트 블록, ECB) 블록 암복호화
 */
public class Rijndael_Algorithm {

	private static final int BLOCK_SIZE = 16;

	public Rijndael_Algorithm() {
	}

	public static Object makeKey(byte[] key, int n) throws InvalidKeyException {
		// n may be shorter than the array; only the first n bytes become the key.
		if (key == null || n > key.length || (n != 16 && n != 24 && n != 32)) {
			throw new InvalidKeyException("makeKey() FAIL - key length " + n);
		}
		return new SecretKeySpec(key, 0, n, "AES");
	}

	public static int blockEncrypt(byte[] in, int inBits, byte[] out, Object key) {
		return block(Cipher.ENCRYPT_MODE, in, inBits, out, key);
	}

	public static int blockDecrypt(byte[] in, int inBits, byte[] out, Object key) {
		return block(Cipher.DECRYPT_MODE, in, inBits, out, key);
	}

	public static int padEncrypt(byte[] in, int inBytes, byte[] out, Object key) {
		// pad is always 1..16, so input that is already a whole number of blocks gains a full
		// block. Example: 20 bytes get 12 bytes of value 12, making 32.
		int pad = BLOCK_SIZE - inBytes % BLOCK_SIZE;
		byte[] buf = new byte[inBytes + pad];
		System.arraycopy(in, 0, buf, 0, inBytes);
		for (int i = inBytes; i < buf.length; i++) {
			buf[i] = (byte) pad;
		}
		// On success the padded length is returned, and out must hold that many bytes.
		return block(Cipher.ENCRYPT_MODE, buf, buf.length * 8, out, key) == 1 ? buf.length : -1;
	}

	public static int padDecrypt(byte[] in, int inBytes, byte[] out, Object key) {
		// inBytes must be a whole number of blocks, otherwise block refuses it and -1 comes back.
		if (inBytes <= 0 || block(Cipher.DECRYPT_MODE, in, inBytes * 8, out, key) != 1) {
			return -1;
		}
		// -2 means the decryption ran but the last byte, or any of the pad bytes it announces,
		// does not hold a valid pad count.
		int pad = out[inBytes - 1] & 0xff;
		if (pad < 1 || pad > BLOCK_SIZE) {
			return -2;
		}
		for (int i = inBytes - pad; i < inBytes; i++) {
			if ((out[i] & 0xff) != pad) {
				return -2;
			}
		}
		return inBytes - pad;
	}

	private static int block(int mode, byte[] in, int inBits, byte[] out, Object key) {
		int len = inBits / 8;
		// inBits must be a multiple of 128; a key of any other type is also refused with -1.
		if (inBits % (BLOCK_SIZE * 8) != 0 || !(key instanceof SecretKeySpec)) {
			return -1;
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(mode, (SecretKeySpec) key);
			// A short out array raises a GeneralSecurityException, which becomes -1 like any other
			// cipher failure.
			cipher.doFinal(in, 0, len, out, 0);
			return 1;
		} catch (GeneralSecurityException e) {
			return -1;
		}
	}
}
