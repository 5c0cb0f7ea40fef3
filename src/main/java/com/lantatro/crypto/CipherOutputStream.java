/*
 * Buffers written bytes and encrypts them in chunks before passing them to the wrapped stream. A
 * full buffer goes through cipher.update. A partly filled buffer at flush, setSize or close goes
 * through cipher.doFinal. If the cipher reports an empty key, the constructor initializes it for
 * encryption with the static headKey. The write and flush methods are synchronized, but setSize
 * and close are not.
 */
package com.lantatro.crypto;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class CipherOutputStream extends FilterOutputStream {

	/** The internal buffer where data is stored. */
	protected byte buf[];
	
	/**
	 * The number of valid bytes in the buffer. This value is always
	 * in the range <tt>0</tt> through <tt>buf.length</tt>; elements
	 * <tt>buf[0]</tt> through <tt>buf[count-1]</tt> contain valid
	 * byte data.
	 */
	protected int count;

	private Cipher cipher = null;

	private static byte[] headKey = null;

	static {
		// Default key used when the cipher has no key yet (placeholder value)
		headKey = new byte[16];
	}
	
	public CipherOutputStream(OutputStream out, Cipher cipher) {
		this(out, cipher, 1024);
	}

	public CipherOutputStream(OutputStream out, Cipher cipher, int size) {
		super(out);

		this.cipher = cipher;

		if (size <= 0) {
			throw new IllegalArgumentException("CipherOutputStream() FAIL - size = " + size);
		}
		
		// A failed init is printed and turned into IllegalArgumentException, so construction never
		// yields a stream with an uninitialized cipher.
		if( cipher.getKey().length == 0)
		{
			try {
				cipher.init(Cipher.ENCRYPT_MODE, headKey);
			} catch(CipherException ex) {
				System.out.println(ex);
				throw new IllegalArgumentException("CipherOutputStream() FAIL - " + ex);
			}
		}
		
		buf = new byte[size];
	}

	private void flushBuffer() throws IOException {
		if (count > 0) {
			try {
				// A full buffer goes through update and count bytes of the result are written; a
				// partial buffer goes through doFinal and its whole result is written.
				if ( count == buf.length) {
					byte[] encBuf = cipher.update(buf);
					out.write(encBuf, 0, count);
				} else {
					byte[] encBuf = cipher.doFinal(buf, 0, count);
					out.write(encBuf, 0, encBuf.length);
				}
			} catch(CipherException ex) {
				ex.printStackTrace();
				throw new IOException(ex.toString());
			}
			// count is cleared only after a successful write; if the cipher throws, the buffered
			// bytes stay in place.
			count = 0;
		}
	}

	public synchronized void write(int b) throws IOException {
		write(new byte[] { (byte) b }, 0, 1);
	}

	public synchronized void write(byte b[]) throws IOException {
		write(b, 0, b.length);
	}

	public synchronized void write(byte b[], int off, int len) throws IOException {
        // The OR of these four values is negative if any of them is, so this one test catches
        // negative off or len, a range past b.length and int overflow of off+len.
        if ((off | len | (b.length - (len + off)) | (off + len)) < 0)
            throw new IndexOutOfBoundsException();
        
		// Uses >= so a write that exactly fills the buffer takes the loop and is flushed at once.
		// Example: with size 1024, count 1000 and len 50, it copies 24, flushes through update,
		// then copies 26, leaving count at 26.
		if( (count+len) >= buf.length) {
			for(int i=0 ; i<len ; ) {
				int nCopy = buf.length - count;
				if( nCopy > (len-i) ) nCopy = (len-i);
				
				System.arraycopy(b, off, buf, count, nCopy);
				count += nCopy;
				
				off += nCopy;
				i += nCopy;
				if (count >= buf.length)
					flushBuffer();
			}
		}else{
			System.arraycopy(b, off, buf, count, len);
			count += len;
		}
	}

	public synchronized void flush() throws IOException {
		// A partly filled buffer is passed to doFinal here, not to update.
		flushBuffer();
		out.flush();
	}

	public void setSize(int size) throws IOException {
		// Pending bytes are flushed before buf is replaced so none are lost.
		flushBuffer();
		buf = new byte[size];
	}
	
	public void close() throws IOException {
		// The wrapped stream is closed even when the last flush throws.
		try {
			flushBuffer();
		} finally {
			out.close();
		}
	}
}
