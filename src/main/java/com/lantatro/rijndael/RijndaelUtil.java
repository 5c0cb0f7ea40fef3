/*
 * Decrypts a whole file or stream into a byte array. The input is buffered, start bytes are
 * skipped, and RijndaelInputStream supplies 1024-byte plaintext chunks. Each full chunk is held
 * back for one iteration in backupBuf. That way, if the short final chunk turns out to be a pad
 * descriptor, the padding can be trimmed from the held chunk. Any failure, including a short skip
 * or a file that cannot be opened, is reported as AlgorithmException 4001.
 */
package com.lantatro.rijndael;

import com.lantatro.util.PropertyManager;
import com.lantatro.util.Util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class RijndaelUtil {

	public static byte[] decryptFileToStream(File file) throws AlgorithmException {
		return decryptFileToStream(file, 0, null);
	}

	public static byte[] decryptFileToStream(File file, byte[] keyBuf) throws AlgorithmException {
		return decryptFileToStream(file, 0, keyBuf);
	}

	/**
	 * start is a byte offset skipped before decryption begins. A null keyBuf keeps the stream's
	 * default key.
	 */
	public static byte[] decryptFileToStream(File file, int start, byte[] keyBuf) throws AlgorithmException {
		FileInputStream	fis = null;
		try {
			fis	= new FileInputStream(file);
		} catch (Exception e){
			throw new AlgorithmException(4001);
		}
		return decryptStreamToStream(fis, start, keyBuf);
	}

	public static byte[] decryptStreamToStream(InputStream is, int start, byte[] keyBuf) throws AlgorithmException {

		int		nRead = 0;
		ByteArrayOutputStream baos = null;
		byte[]	bBuf = null;

		RijndaelInputStream ris = null;
		BufferedInputStream bis = null;

		try {
			bBuf = new byte[1024];
			byte[]	backupBuf = new byte[1024];
			int nReadBackup = 0;

			baos = new ByteArrayOutputStream();

			// The buffer size comes from the FileBufferSize property, with 65536 passed as the
			// default.
			bis = new BufferedInputStream(is, PropertyManager.getInstance().readInteger("FileBufferSize", 65536));

			// A skip that comes up short of start counts as a failure; it is not retried.
			if(bis.skip(start) != start){
				throw new AlgorithmException(4001);
			}
			ris = new RijndaelInputStream(bis);
			if (keyBuf != null) {
				ris.setKey(keyBuf);
			}

			boolean isFirst = true;
			while((nRead = ris.read(bBuf, 0, 1024)) != -1 ){

				nReadBackup = nRead;
				// On a full chunk, the chunk held from the previous iteration is written out and
				// the new chunk becomes the held one. The very first full chunk is only held.
				if(nRead == 1024) {
					if (isFirst == false){
						baos.write(backupBuf, 0, nRead);
					} else {
						isFirst = false;
					}
					System.arraycopy(bBuf, 0, backupBuf, 0, nRead);
				} else {
					// copy backup data without pad block
					String SFS_PAD_DISCRIPTOR = "SCDSZP";

					/* if this is final packet, check pad descriptor or not.			*/
					int nPadBlockSize = 0;
					String strCompareData = new String(bBuf, 0, SFS_PAD_DISCRIPTOR.length());
					// A descriptor chunk is exactly 15 bytes: the 6-character descriptor plus 9
					// bytes. The int after the descriptor is how many trailing bytes of the held
					// chunk are padding; for example, 100 keeps 924 bytes.
					if ( nRead == SFS_PAD_DISCRIPTOR.length() + 9 && SFS_PAD_DISCRIPTOR.compareTo(strCompareData) == 0) {
						nPadBlockSize = Util.getInstance().byteArrayToInt(bBuf, SFS_PAD_DISCRIPTOR.length());
						baos.write(backupBuf, 0, 1024 - nPadBlockSize);
						// nReadBackup is now 15, so the held chunk is not written a second time
						// after the loop.
						continue;
					}

					// A short chunk that is not a descriptor is the end of the data: the held
					// chunk, if any, is written first, followed by the short chunk unchanged.
					if (isFirst == false) {
						baos.write(backupBuf, 0, 1024);
					}
					// final packet
					baos.write(bBuf, 0 , nRead);
				}
			}

			// If the stream ended on a full chunk, the held chunk has not been written yet.
			if (nReadBackup == 1024) {
				baos.write(backupBuf, 0, 1024);
			}

			return baos.toByteArray();
		} catch (Exception e){
			throw new AlgorithmException(4001);
		} finally {
			try {
				// Closing ris also closes bis, and through it the original stream.
				if (ris != null) {
					ris.close(); 	ris = null;
				}
				if (bis != null) {
					bis.close(); 	bis = null;
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
}
