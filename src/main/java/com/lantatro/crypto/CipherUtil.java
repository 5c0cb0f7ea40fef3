package com.lantatro.crypto;

import com.lantatro.util.PropertyManager;
import com.lantatro.util.Util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class CipherUtil {
	
	private static final String SFS_PAD_DISCRIPTOR = "SCDSZP";

	/**
	 * 
	 * @param cipher
	 * @param file
	 * @return
	 * @throws CipherException
	 */
	public static byte[] decryptFileToStream(Cipher cipher, File file) throws CipherException
	{
		return decryptFileToStream(cipher, file, 0);
	}
	
	/**
	 * 
	 * @param cipher
	 * @param file
	 * @param start
	 * @return
	 * @throws CipherException
	 */
	public static byte[] decryptFileToStream(Cipher cipher, File file, int start) throws CipherException
	{
		FileInputStream fis = null;

		try {
			fis = new FileInputStream(file);
		} catch(Exception e) {
			throw new CipherException( 4001 );
		}
		
		return decryptStreamToStream(cipher, fis, start, (int)file.length() );
	}

	/**
	 * 
	 * @param cipher	Cipher 객체
	 * @param is		입력 스트림
	 * @param start		읽기 시작할 offset
	 * @return			복호화된 데이터
	 * @throws CipherException
	 */
	public static byte[] decryptStreamToStream(Cipher cipher, InputStream is, int start) throws CipherException
	{
		return decryptStreamToStream(cipher, is, start, 32);
	}

	/**
	 * 
	 * @param cipher
	 * @param is
	 * @param start
	 * @param filesize
	 * @return
	 * @throws CipherException
	 */
	public static byte[] decryptStreamToStream(Cipher cipher, InputStream is, int start, int filesize) throws CipherException
	{
		ByteArrayOutputStream 	baos = null;
		CipherInputStream 		cis = null;
		BufferedInputStream 	bis = null;

		byte[] bBuf = new byte[1024];
		byte[] backupBuf = new byte[1024];
		int nRead, nReadBackup = 0;

		try
		{
			baos = new ByteArrayOutputStream(filesize);
			bis = new BufferedInputStream( is, PropertyManager.getInstance().readInteger("FileBufferSize", 65536) );

			if(bis.skip(start) != start)
				throw new CipherException(4001);

			cis = new CipherInputStream( bis, cipher );
			
			boolean isFirst = true;
			while ((nRead = cis.read(bBuf, 0, 1024))!=-1)
			{
				nReadBackup = nRead;
				if( nRead == 1024 )
				{
					// hold each full block back until we know whether a pad descriptor follows
					if( !isFirst ) 
						baos.write( backupBuf, 0, nRead);
					else
						isFirst = false;
					
					System.arraycopy(bBuf, 0, backupBuf, 0, nRead);
				} 
				else
				{
					String strCompareData = new String(bBuf, 0, SFS_PAD_DISCRIPTOR.length() );
					
					// pad descriptor block: strip the padding from the held-back block
					if(nRead == SFS_PAD_DISCRIPTOR.length() + 9 && SFS_PAD_DISCRIPTOR.compareTo(strCompareData) == 0) {
						int nPadBlockSize = Util.getInstance().byteArrayToInt(
								bBuf, SFS_PAD_DISCRIPTOR.length());

						baos.write(backupBuf, 0, 1024 - nPadBlockSize);
					}
					else
					{
						if( !isFirst ) 
							baos.write( backupBuf, 0, 1024);
						
						baos.write(bBuf, 0, nRead);
					}
				}
			}

			if( nReadBackup == 1024 ) baos.write( backupBuf, 0, 1024);
			
			return baos.toByteArray();
		} 
		catch(Exception e) {
			throw new CipherException(4001, e.toString());
		}
		finally
		{
			try
			{
				if( cis != null ) {cis.close(); cis = null;}
				if( bis != null ) {bis.close(); bis = null;}
				if( baos != null ) {baos.reset(); baos = null;}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
