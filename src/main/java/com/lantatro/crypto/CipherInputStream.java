package com.lantatro.crypto;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class CipherInputStream extends FilterInputStream {

	private Cipher cipher = null;

	private byte[] buf   = new byte[0];

	private static byte[] headKey = null;

	static {
		// Default key used when the cipher has no key yet (placeholder value)
		headKey = new byte[16];
	}

	/**
	 * 
	 * @param in
	 * @param cipher	
	 */
	public CipherInputStream(InputStream in, Cipher cipher) {
		super(in);

		this.cipher = cipher;

		if( cipher.getKey().length == 0)
		{
			try {
				cipher.init(Cipher.DECRYPT_MODE, headKey);
			} catch(CipherException ex) {
				System.out.println(ex);
				throw new IllegalArgumentException("CipherInputStream() FAIL - " + ex);
			}
		}
	}

	/** Check to make sure that this stream has not been closed
	 */	
	private InputStream getInIfOpen() throws IOException {
		InputStream input = in;
		if (input == null)
			throw new IOException("Stream closed");
		return input;
	}

	public int read(byte b[], int off, int len) throws IOException {
		
		if( (off + len) > b.length)
			throw new IllegalArgumentException("read() FAIL - off(" + off + ") + len(" + len + ") > b.length(" + b.length + ")");

		if(buf.length < len) buf = new byte[len];
				
		// the whole chunk: a short read mid-stream is not the last (padded) chunk
		int nRead = getInIfOpen().readNBytes(buf, 0, len);
		if( nRead == 0 && len > 0 )
			return -1;
		
		try {
			
			if( nRead == len ) {
				cipher.update(buf, 0, nRead, b, off);
			} else if( nRead > 0 ) {
				nRead = cipher.doFinal(buf, 0, nRead, b, off);
			}
			
			return nRead;
				
		} catch(CipherException ex) {
			throw new IOException(ex.toString());
		}
	}

	/** A chunk of ciphertext, not one byte, is decrypted at a time: read a chunk with read(byte[], int, int). */
	public int read() throws IOException {
		throw new IOException("read() FAIL - a single byte cannot be decrypted");
	}

	public long skip(long n) throws IOException {
		if (n<=0)
			return 0;
		return getInIfOpen().skip(n);
	}
	
	public int available() throws IOException {
		return getInIfOpen().available();
	}
	
	public void close() throws IOException {
		getInIfOpen().close();
	}
}
