/*
 * Stand-in for the vendor's validated crypto module com.sf.cmvp (not
 * available to us). The real work is done on BouncyCastle and the JDK.
 * Only the members used by the Security library are provided.
 */
package com.sf.cmvp;

import com.lantatro.crypto.Has160;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.bouncycastle.crypto.engines.ARIAEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * ARIA-CBC with PKCS#7 padding, HAS-160 and RSA (PKCS#1 v1.5).
 *
 * <p>Symmetric use: {@code *_init} resets the CBC chain to the IV. Each
 * {@code *_update} writes every complete block it can and keeps a trailing
 * partial block for the next call, so the chain runs on across calls.
 * The finals do not change that state, because the callers also call them
 * after every update and throw their output away:
 * <ul>
 * <li>{@code encrypt_final} writes the padded last block;</li>
 * <li>{@code decrypt_final} returns how many padding bytes end the output
 * already written by the last {@code decrypt_update}, or a negative code.</li>
 * </ul>
 */
public class SFCrypto {

	private static final int BLOCK = 16;
	private static final int CIPHER_ARIA = 12;
	private static final int MODE_CBC = 2;
	private static final int PADDING_PKCS = 4;
	private static final int HASH_HAS160 = 5;
	private static final int PKEY_RSA = 1;

	private ARIAEngine engine;
	private boolean encrypting;
	private final byte[] chain = new byte[BLOCK];
	private final byte[] partial = new byte[BLOCK];
	private int partialLen;
	private final byte[] lastPlain = new byte[BLOCK];
	private boolean haveLastPlain;

	private Has160 has160;

	public SFCrypto() {
	}

	// ---------------------------------------------------------------- ARIA

	public void encrypt_init(CIPHER_PARAM param) {
		init(true, param);
	}

	public void decrypt_init(CIPHER_PARAM param) {
		init(false, param);
	}

	private void init(boolean forEncryption, CIPHER_PARAM p) {
		if (p.cipherID != CIPHER_ARIA || p.modeID != MODE_CBC || p.paddingID != PADDING_PKCS) {
			throw new IllegalArgumentException("unsupported cipher/mode/padding: "
					+ p.cipherID + "/" + p.modeID + "/" + p.paddingID);
		}
		if (p.skey == null || (p.skey.length != 16 && p.skey.length != 24 && p.skey.length != 32)) {
			throw new IllegalArgumentException("ARIA key must be 16, 24 or 32 bytes");
		}
		if (p.iv == null || p.iv.length < BLOCK) {
			throw new IllegalArgumentException("IV must be at least 16 bytes");
		}
		engine = new ARIAEngine();
		engine.init(forEncryption, new KeyParameter(p.skey));
		encrypting = forEncryption;
		System.arraycopy(p.iv, 0, chain, 0, BLOCK);
		partialLen = 0;
		haveLastPlain = false;
	}

	public void encrypt_update(ByteArrayOutputStream out, byte[] in) {
		checkState(true);
		byte[] block = new byte[BLOCK];
		for (int off = 0; off < in.length; ) {
			off += fill(in, off);
			if (partialLen == BLOCK) {
				xor(partial, chain, block);
				engine.processBlock(block, 0, chain, 0);
				out.write(chain, 0, BLOCK);
				partialLen = 0;
			}
		}
	}

	/** Writes the PKCS#7-padded last block (1 to 16 padding bytes). State is kept. */
	public void encrypt_final(ByteArrayOutputStream out) {
		checkState(true);
		byte[] block = new byte[BLOCK];
		System.arraycopy(partial, 0, block, 0, partialLen);
		int pad = BLOCK - partialLen;
		for (int i = partialLen; i < BLOCK; i++) {
			block[i] = (byte) pad;
		}
		xor(block, chain, block);
		byte[] ct = new byte[BLOCK];
		engine.processBlock(block, 0, ct, 0);
		out.write(ct, 0, BLOCK);
	}

	public void decrypt_update(ByteArrayOutputStream out, byte[] in) {
		checkState(false);
		byte[] block = new byte[BLOCK];
		for (int off = 0; off < in.length; ) {
			off += fill(in, off);
			if (partialLen == BLOCK) {
				engine.processBlock(partial, 0, block, 0);
				xor(block, chain, lastPlain);
				System.arraycopy(partial, 0, chain, 0, BLOCK);
				out.write(lastPlain, 0, BLOCK);
				haveLastPlain = true;
				partialLen = 0;
			}
		}
	}

	/**
	 * Returns the number of padding bytes at the end of what the last
	 * {@code decrypt_update} wrote (1 to 16), which the caller cuts off;
	 * negative if the data so far does not end in a valid padded block.
	 * Never throws and keeps the state, as the caller also calls it
	 * between updates and ignores the result there.
	 *
	 * @param cipherID the cipher in use (12 = ARIA)
	 */
	public int decrypt_final(int cipherID) {
		if (cipherID != CIPHER_ARIA || engine == null || encrypting) {
			return -1;
		}
		if (partialLen != 0 || !haveLastPlain) {
			return -2;	// input is not a whole number of blocks
		}
		int pad = lastPlain[BLOCK - 1] & 0xff;
		if (pad < 1 || pad > BLOCK) {
			return -3;
		}
		for (int i = BLOCK - pad; i < BLOCK; i++) {
			if ((lastPlain[i] & 0xff) != pad) {
				return -3;
			}
		}
		return pad;
	}

	private void checkState(boolean forEncryption) {
		if (engine == null || encrypting != forEncryption) {
			throw new IllegalStateException("cipher not initialised for "
					+ (forEncryption ? "encryption" : "decryption"));
		}
	}

	/** Copies input into the partial block; returns the number of bytes taken. */
	private int fill(byte[] in, int off) {
		int n = Math.min(BLOCK - partialLen, in.length - off);
		System.arraycopy(in, off, partial, partialLen, n);
		partialLen += n;
		return n;
	}

	private static void xor(byte[] a, byte[] b, byte[] out) {
		for (int i = 0; i < BLOCK; i++) {
			out[i] = (byte) (a[i] ^ b[i]);
		}
	}

	// ------------------------------------------------------------ key gen

	/** Writes KeyLength random bytes. */
	public void SKEY_generateKey(ByteArrayOutputStream out, CIPHER_PARAM param) {
		if (param.keyLength <= 0) {
			throw new IllegalArgumentException("key length must be positive");
		}
		byte[] key = new byte[param.keyLength];
		new SecureRandom().nextBytes(key);
		out.write(key, 0, key.length);
	}

	// ---------------------------------------------------------------- hash

	public void hash_init(int hashID) {
		if (hashID != HASH_HAS160) {
			throw new IllegalArgumentException("unsupported hash id: " + hashID);
		}
		has160 = new Has160();
	}

	public void hash_update(byte[] in) {
		checkHash();
		has160.update(in, 0, in.length);
	}

	/** Writes the 20-byte digest and starts a new one. */
	public void hash_final(ByteArrayOutputStream out) {
		checkHash();
		byte[] digest = has160.digest();
		out.write(digest, 0, digest.length);
		has160 = new Has160();
	}

	private void checkHash() {
		if (has160 == null) {
			throw new IllegalStateException("hash not initialised");
		}
	}

	// ----------------------------------------------------------------- RSA

	/** RSA/ECB/PKCS1Padding with the X.509 DER public key. Returns 0 on success. */
	public int RSA_encrypt(ByteArrayOutputStream out, byte[] in, PKEY_PARAM param) {
		if (param.pkeyID != PKEY_RSA || param.pubkey == null) {
			return -1;
		}
		try {
			Key key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(param.pubkey));
			return rsa(Cipher.ENCRYPT_MODE, key, out, in);
		} catch (GeneralSecurityException e) {
			return -2;
		}
	}

	/** RSA/ECB/PKCS1Padding with the PKCS#8 DER private key. Returns 0 on success. */
	public int RSA_decrypt(ByteArrayOutputStream out, byte[] in, PKEY_PARAM param) {
		if (param.pkeyID != PKEY_RSA || param.privkey == null) {
			return -1;
		}
		try {
			Key key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(param.privkey));
			return rsa(Cipher.DECRYPT_MODE, key, out, in);
		} catch (GeneralSecurityException e) {
			return -2;
		}
	}

	private static int rsa(int mode, Key key, ByteArrayOutputStream out, byte[] in) {
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(mode, key);
			byte[] result = cipher.doFinal(in);
			out.write(result, 0, result.length);
			return 0;
		} catch (GeneralSecurityException e) {
			return -3;
		}
	}
}
