/*
 * Decrypts a wrapped byte stream one chunk at a time with Rijndael_Algorithm. The session key is
 * built at construction from a static default key and can be replaced through setKey. Each read
 * call collects exactly len ciphertext bytes unless the source runs out. A full chunk goes through
 * blockDecrypt; a shorter one is treated as the final padded chunk and goes through padDecrypt,
 * which can return fewer plaintext bytes. Single-byte reads are refused, and skip, available and
 * close act directly on the wrapped stream.
 */
package com.lantatro.rijndael;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;

public class RijndaelInputStream extends FilterInputStream {
	private Rijndael_Algorithm algorithm = null;
	private Object sessionKey = null;
	private static byte[] headKey = null;
	static {
		headKey = new byte[16];
		headKey[0] = 1;
		headKey[1] = 2;
		headKey[2] = 3;
		headKey[3] = 4;
		headKey[4] = 5;
		headKey[5] = 6;
		headKey[6] = 7;
		headKey[7] = 8;
		headKey[8] = 9;
		headKey[9] = 10;
		headKey[10] = 11;
		headKey[11] = 12;
		headKey[12] = 13;
		headKey[13] = 14;
		headKey[14] = 15;
		headKey[15] = 16;
	}

	public RijndaelInputStream(InputStream in) {
		this(in, null);
	}

	public RijndaelInputStream(InputStream in, Rijndael_Algorithm algorithm) {
		super(in);
		if (algorithm == null) {
			this.algorithm = new Rijndael_Algorithm();
		} else {
			this.algorithm = algorithm;
		}
		// If makeKey rejects the default key, the exception is only printed, and sessionKey stays
		// unset until setKey succeeds.
		try {
			setKey(headKey);
		} catch (InvalidKeyException ike) {
			System.out.println(ike);
		}
	}

	/**
	 * Guards every call that delegates to the wrapped stream: a null wrapped stream is reported as
	 * closed.
	 */
	private InputStream getInIfOpen() throws IOException {
		InputStream input = in;
		if (input == null) {
			throw new IOException("Stream closed");
		}
		return input;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		if (off + len > b.length) {
			throw new IllegalArgumentException("read() FAIL - off(" + off + ") + len(" + len + ") > b.length(" + b.length + ")");
		}
		byte[] buf = new byte[len];
		// The output buffer has one 16-byte block of room beyond the chunk size.
		byte[] decBuf = new byte[len + 16];
		// the whole chunk: a short read mid-stream is not the last (padded) chunk
		int nRead = getInIfOpen().readNBytes(buf, 0, buf.length);
		// Getting no bytes back means end of stream. A zero len instead falls through and returns
		// 0.
		if (nRead == 0 && len > 0) {
			return -1;
		}
		if (nRead == len) {
			// blockDecrypt takes the length in bits, so a 1024-byte chunk is passed as 8192, and
			// it signals success by returning 1.
			int ret = Rijndael_Algorithm.blockDecrypt(buf, nRead * 8, decBuf, sessionKey);
			if (ret != 1) {
				throw new IOException(nRead + "read() FAIL - algorithm.blockDecrypt() = " + ret);
			}
			System.arraycopy(decBuf, 0, b, off, nRead);
		} else if (nRead > 0) {
			// padDecrypt returns the plaintext length, which replaces nRead as the result, or a
			// negative value on error.
			int ret = Rijndael_Algorithm.padDecrypt(buf, nRead, decBuf, sessionKey);
			if (ret < 0) {
				throw new IOException("read() FAIL - algorithm.padDecrypt() = " + ret);
			}
			System.arraycopy(decBuf, 0, b, off, ret);
			nRead = ret;
		}
		return nRead;
	}

	/** A chunk of ciphertext, not one byte, is decrypted at a time: read a chunk with read(byte[], int, int). */
	public int read() throws IOException {
		throw new IOException("read() FAIL - a single byte cannot be decrypted");
	}

	/**
	 * The skip moves over raw ciphertext bytes, so it shifts the chunk boundaries that later reads
	 * will see.
	 */
	public long skip(long n) throws java.io.IOException {
		if (n <= 0) {
			return 0;
		}
		return getInIfOpen().skip(n);
	}

	public int available() throws IOException {
		return getInIfOpen().available();
	}

	public void close() throws IOException {
		getInIfOpen().close();
	}

	/**
	 * The new key applies to every later read; makeKey is given 16 as the key length.
	 */
	public void setKey(byte[] key) throws InvalidKeyException {
		sessionKey = Rijndael_Algorithm.makeKey(key, 16);
	}
}
