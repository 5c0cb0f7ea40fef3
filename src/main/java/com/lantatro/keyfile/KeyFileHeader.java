/*
 * Parses a key file header from a stream: eight 4-byte integers, plus a 28-byte server id and a
 * 256-byte server name for version 3. Byte order is inferred from whether the payload splits
 * evenly into a known record size per key. Both the version and the key type depend on
 * decryptFileSize, so setDecryptFileSize must be called before parseFromStream and before
 * getKeyType.
 */
package com.lantatro.keyfile;

import com.lantatro.util.Log;
import com.lantatro.util.Util;

import java.io.InputStream;

class KeyFileHeader
{
	final static int MAC_KEY = 0;
	final static int DAC_KEY = 1;
	final static int GRADE_KEY = 2;
	final static int DUTY_KEY = 3;
	final static int VERSION_2 = 2;
	final static int VERSION_3 = 3;
	final static int VERSION_4 = 4;

    Util sUtil;

    /**
     * Bytes consumed by the header: 32, or 316 when the version-3 server fields are present.
     */
    private int headerSize;
    private int decryptFileSize;

    private boolean useBigendian;
    private int statusFlag;
    private int pID;
    private int keyCount;
    private int sizeOfPayload;

    private int categoryKeyCount;
    private int groupKeyCount;
    private int privateKeyCount;
    private int lcp;

    private byte[] serverID;
    private byte[] serverName;

    public KeyFileHeader()
    {
    	serverID = new byte[28];
		serverName = new byte[256];
        sUtil = Util.getInstance();
        headerSize = 0;
    }

    public int getHeaderSize()
    {
    	return headerSize;
    }

    public boolean isUseBigendian()
    {
    	return useBigendian;
    }

    public int getStatusFlag()
    {
    	return statusFlag;
    }

    public int getPID()
    {
    	return pID;
    }

    public int getKeyCount()
    {
    	return keyCount;
    }

    public int getSizeOfPayload()
    {
    	return sizeOfPayload;
    }

    public int getCategoryKeyCount()
    {
    	return categoryKeyCount;
    }

    public int getGroupKeyCount()
    {
    	return groupKeyCount;
    }

    public int getPrivateKeyCount()
    {
    	return privateKeyCount;
    }

    public int getLcp()
    {
    	return lcp;
    }

    public int getDecryptFileSize()
    {
    	return decryptFileSize;
    }

    public byte[] getServerID()
	{
		return serverID;
	}

	public byte[] getServerName()
	{
		return serverName;
	}

	public void setDecryptFileSize( int a_size )
    {
		decryptFileSize = a_size;
    }

    /**
     * Returns headerSize. Any exception raised while reading is logged and turned into code 3020.
     */
    public int parseFromStream( InputStream fis ) throws KeyFileException
	{
		try
		{
			statusFlag = sUtil.getInt(fis);
			pID = sUtil.getInt(fis);
			keyCount = sUtil.getInt(fis);
			sizeOfPayload = sUtil.getInt(fis);
			categoryKeyCount = sUtil.getInt(fis);
			groupKeyCount = sUtil.getInt(fis);
			privateKeyCount = sUtil.getInt(fis);
			lcp = sUtil.getInt(fis);

			headerSize = 32;

			// If the values as read divide into 36, 86 or 1390 bytes per key they are kept;
			// otherwise the counts are treated as the other byte order and swapped. statusFlag,
			// pID and lcp are never swapped.
			if( isLittleEndian( sizeOfPayload, keyCount ) )
			{
				useBigendian = false;
			}
			else
			{
				useBigendian = true;
				sizeOfPayload = sUtil.swap(sizeOfPayload);
				keyCount = sUtil.swap(keyCount);
				categoryKeyCount = sUtil.swap(categoryKeyCount);
				groupKeyCount = sUtil.swap(groupKeyCount);
				privateKeyCount = sUtil.swap(privateKeyCount);
			}

			if ( this.getKeyFileVersion() == VERSION_3 )
			{
				fis.readNBytes( serverID, 0, 28 );
				fis.readNBytes( serverName, 0, 256 );
				headerSize = headerSize + 28 + 256;
			}
		}
		catch( Exception e )
		{
			Log.getInstance().out( e );

			throw new KeyFileException(3020);
		}

		return headerSize;
    }

    /**
     * For example, sizeOfPayload 2780 with keyCount 2 gives 1390 per key, so the result is true. A
     * zero count returns false and avoids division by zero.
     */
    private boolean isLittleEndian( int sizeOfPayload, int keyCount )
    {
    	int payload = 0;

		// decide whether using bigendian
		if (sizeOfPayload == 0 || keyCount == 0) {
			return false;
		}
		payload = sizeOfPayload % keyCount;
		if (payload != 0) {
			return false;
		}

		payload = sizeOfPayload / keyCount;

		if (payload != 36 && payload != 86 && payload != 1390) {
			return false;
		}
		// all cases return true
		return true;
    }

    /**
     * Removes 50 bytes per key from the payload and tests the remainder. For example,
     * decryptFileSize 400, payload 860 and 10 keys give 400 - (860 - 500) = 40, which is in range,
     * so the file is version 2.
     */
    private boolean isKeyFileV2MAC() {
		int headSize = 0;

		headSize = decryptFileSize - (sizeOfPayload - (keyCount * 50));
		if( headSize >= 32 && headSize <= 48 ) {
			return true;
		}

		return false;
	}

	/**
	 * Version 2 when the bytes left after the payload fit a bare 32 to 48 byte header.
	 */
	private boolean isKeyFileV2DAC() {
		int headSize = 0;

		headSize = decryptFileSize - sizeOfPayload;

		if( headSize >= 32 && headSize <= 48 ) {
			return true;
		}

		return false;
	}

	/**
	 * Anything that fails both version 2 tests is reported as version 3; VERSION_4 is never
	 * returned.
	 */
	public int getKeyFileVersion()
	{
		if ( this.isKeyFileV2MAC() || this.isKeyFileV2DAC() )
		{
			return VERSION_2;
		}

		return VERSION_3;
	}

	/**
	 * For example, payload 172 with keyCount 2 gives 86 per key. A decryptFileSize of 212 leaves
	 * 40 header bytes and 500 leaves 328, and both are DAC; any other size is MAC. 1390 per key is
	 * GRADE. 36, although accepted by isLittleEndian, throws 3014.
	 */
	public int getKeyType() throws KeyFileException
	{
		int payload = 0;
		int headSize = 0;

		if( sizeOfPayload == 0 || keyCount == 0 ) {
			throw new KeyFileException( 3021,
				"getKeyType() - sizeOfPayload = " + sizeOfPayload + ", keyCount = " + keyCount
			);
		}
		payload = sizeOfPayload % keyCount;
		if( payload != 0 ) {
			throw new KeyFileException( 3021,
				"getKeyType() - sizeOfPayload = " + sizeOfPayload + ", keyCount = " + keyCount
			);
		}
		payload = sizeOfPayload / keyCount;

		if( payload == 86 ) {
			headSize = decryptFileSize - sizeOfPayload;
			if( headSize >= 32 && headSize <= 48 ) {
				// DAC Key
				return DAC_KEY;
			}
			if( headSize >= 316 && headSize <= 332 ) {
				// DAC Key
				return DAC_KEY;
			}
			return MAC_KEY;
		} else if( payload == 1390 ) {
			// Grade Key
			return GRADE_KEY;
		} else {
			throw new KeyFileException( 3014,
				"getKeyType() - sizeOfPayload = " + sizeOfPayload + ", keyCount = " + keyCount
			);
		}
	}
}
