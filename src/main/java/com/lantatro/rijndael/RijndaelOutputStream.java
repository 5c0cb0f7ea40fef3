/*
 * Encrypts written bytes into the wrapped stream in chunks of a fixed size. Writes collect in buf,
 * and each time it fills, flushBuffer encrypts the whole chunk with blockEncrypt. A partial chunk
 * left over at flush or close is encrypted with padEncrypt, and whatever length that returns is
 * what gets written. The default size is 1024, the same chunk size that RijndaelUtil reads with.
 */
package com.lantatro.rijndael;

import com.lantatro.util.Log;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidKeyException;

public class RijndaelOutputStream extends FilterOutputStream {
	private Rijndael_Algorithm	algorithm = null;
	private Object			sessionKey = null;
	private static byte[] headKey = null;
	static {
		headKey = new byte[16];
		headKey[0]=1;
		headKey[1]=2;
		headKey[2]=3;
		headKey[3]=4;
		headKey[4]=5;
		headKey[5]=6;
		headKey[6]=7;
		headKey[7]=8;
		headKey[8]=9;
		headKey[9]=10;
		headKey[10]=11;
		headKey[11]=12;
		headKey[12]=13;
		headKey[13]=14;
		headKey[14]=15;
		headKey[15]=16;
	}

	/**
	 * buf holds plaintext that has not yet been encrypted, and count is how many of its bytes are
	 * in use. Between calls, count is always less than buf.length.
	 */
	protected byte buf[];
	protected int	count;
	
	// SCKM LOG
	protected Log	sckmLog = null;
	
	
	public RijndaelOutputStream(OutputStream out)	{
		this(out, null, 1024);
	}

	public RijndaelOutputStream(OutputStream out, int size)	{
		this(out, null, size);
	}

	/**
	 * A non-positive size is rejected before buf is allocated. If makeKey rejects the default key,
	 * the exception is only logged.
	 */
	public RijndaelOutputStream(OutputStream out, Rijndael_Algorithm algorithm, int size)	{
		super(out);
		sckmLog = Log.getInstance();
		if(size<=0){
			throw	new IllegalArgumentException("RijndaelOutputStream() FAIL - size = " + size);
		}
		
		if(algorithm == null){
			this.algorithm	=	new	Rijndael_Algorithm();
		}else{
			this.algorithm	=	algorithm;
		}
		
		try {
			setKey(headKey);
		} catch (InvalidKeyException ike) {
			sckmLog.out(ike);
		}
		buf = new byte[size];
	}

	/**
	 * A full buffer is passed to blockEncrypt with its length in bits (1024 bytes becomes 8192)
	 * and written at the same byte length. A shorter count is padded instead. count is reset only
	 * after a successful write, so if encryption fails the plaintext stays in buf.
	 */
	private void flushBuffer() throws IOException {
		if (count > 0) {
			byte[] encBuf = new byte[buf.length + 16];
			if(count == buf.length){
				int ret = Rijndael_Algorithm.blockEncrypt(buf, (buf.length*8), encBuf, sessionKey);
				if(ret != 1) {
					throw new IOException(buf.length + "flushBuffer() FAIL - algorithm.blockEncrypt() = " + ret);
				}
				out.write(encBuf, 0, count);
			} else {
				int ret = Rijndael_Algorithm.padEncrypt(buf, count, encBuf, sessionKey);
				if (ret < 0) {
					throw new IOException("flushBuffer() FAIL - algorithm.padEncrypt() = " + ret );
				}
				out.write(encBuf,0,ret);
			}
			count = 0;
		}
	}


	public synchronized void write(int b) throws IOException {
		// Single bytes go through the array path, so buffering and flushing logic lives in one
		// place.
		write(new byte[] { (byte) b }, 0, 1);
	}

	public synchronized void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }

	/**
	 * Because the test is >=, filling the buffer exactly triggers an immediate flush. Example with
	 * a 1024-byte buf already holding 1000 bytes and len 2100: the loop copies 24 bytes and
	 * flushes, then copies 1024 and flushes twice more, after which 28 bytes are left. Since 28 is
	 * less than 1024 the loop exits, the tail copy runs, and count ends at 28.
	 */
	public synchronized void write(byte[] b, int off, int len) throws IOException {
		if(off + len > b.length) {
			throw new IllegalArgumentException("write() FAIL - off(" + off + ") + len(" + len + ") > b.length(" + b.length + ")");
		}
		if (count + len >= buf.length) {
			int end=off+len;
			for(  ;	count+end-off>=buf.length;	){
				int	nCopy = buf.length - count;
				if(	nCopy	>	end	-	off){
					nCopy	=	end	-	off;
				}
				System.arraycopy(b, off, buf, count, nCopy);
				count	+=	nCopy;
				off	+=	nCopy;
				flushBuffer();
			}
			if(off!=end){
				int	nCopy = buf.length - count;
				if(	nCopy	>	end	-	off){
					nCopy	=	end	-	off;
				}
				System.arraycopy(b, off, buf, count, nCopy);
				count	+=	nCopy;
			}
		} else {
			System.arraycopy(b, off, buf, count, len);
			count += len;
		}
	}

	public synchronized void flush() throws IOException {
		// A partial chunk is padded here, so calling flush in the middle of a stream inserts a
		// padded chunk ahead of any later data.
		flushBuffer();
		out.flush();
	}

	public void setSize(int size) throws IOException {
		// Pending bytes are encrypted at the old size before the buffer is replaced.
		flushBuffer();
		buf = new byte[size];
		sckmLog.out("RijndaelOutputStream.setSize(" + size + ")");
	}

	public void close() throws IOException {
		// The wrapped stream is closed even if encrypting the last chunk throws.
		try {
			flushBuffer();
		} finally {
			out.close();
		}
	}

	/**
	 * The key is used for chunks flushed after this call, including bytes already waiting in buf.
	 */
	public void setKey(byte[] key) throws InvalidKeyException {
		sessionKey = Rijndael_Algorithm.makeKey(key, 16);
	}
}
