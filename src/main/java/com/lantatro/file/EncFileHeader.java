/*
 * Reads, holds and rewrites the header of an encrypted document file. parseFromFile and
 * parseFromInputStream read a plain block, check it against its stored hash when the identifier is
 * "SCDSA00400", then decrypt headerSize bytes, validate their framing with checkInfoList and split
 * them with parseFromStream into info lists, each a Hashtable from decimal id strings to raw
 * bytes. getData, getInfoList and getInfo search those lists, with ConfirmHashtable mapping tag
 * names to ids. addInfoList recomputes headerSize, documentType, documentID and the hash through
 * updateField, and toByteArray writes the plain block plus the re-encrypted body.
 */
package com.lantatro.file;

import com.lantatro.crypto.Cipher;
import com.lantatro.crypto.CipherException;
import com.lantatro.crypto.CipherInputStream;
import com.lantatro.crypto.Hash;
import com.lantatro.crypto.HashException;
import com.lantatro.util.Log;
import com.lantatro.util.PropertyManager;
import com.lantatro.util.TwoInteger;
import com.lantatro.util.Util;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class EncFileHeader
{
	/**
	 * Returned by getKeyType; updateField maps MAC_KEY, DAC_KEY and GRADE_KEY to bits 0, 1 and 2
	 * of documentType.
	 */
	public static final int MAC_KEY = 0;
	public static final int DAC_KEY = 1;
	public static final int GRADE_KEY = 2;
	/**
	 * Length of the plain block in the "SCDSA00400" layout: 10 identifier + 1 algorithm + 1 create
	 * place + 20 server id hash + 4 + 4 + 16 document id + 4 + 4 + 4 + 4 reserved + 20 hash = 92.
	 * A larger headerStart means extra bytes to skip before the encrypted body.
	 */
	public static final int DEFAULT_HEADER_START = 92;

	/**
	 * Info lists in file order; each maps Integer.toString(id) to that id's raw bytes. Lookups
	 * that take an infoListType pick lists whose value for that id equals the 4-byte form of the
	 * wanted type.
	 */
	private ArrayList<Hashtable<String, byte[]>> headerArrayList;

	/**
	 * Cipher name set from the algorithm byte while parsing; it stays null until a parse runs.
	 */
	private String algorithm;
	private byte[] identifier;	// 10 Byte
    /**
     * Length in bytes of the encrypted body, read from the file or recomputed from the serialized
     * info lists by updateField.
     */
    private int headerSize;
    /**
     * Key given to the last parse; when null, the static headKey is used for both decryption and
     * encryption.
     */
    private byte[] headerKey;

	private byte documentAlgorithm;
	private byte createPlace;
	private byte[] serverIDHash;
	private int documentType;
	private int documentCustomType;
	private byte[] documentID;
	/**
	 * Offset where the encrypted body starts: read from the file in the "SCDSA00400" layout,
	 * otherwise fixed at 14 (10-byte identifier + 4-byte size).
	 */
	private int headerStart;
	private int sourceFileSize;
	private byte[] reserved;
	/**
	 * 20-byte digest over the other fixed fields, checked on parse and rewritten by updateHash.
	 */
	private byte[] hash;
	Util util = Util.getInstance();

	/**
	 * Sizes the fixed byte fields to their on-disk lengths so updateHash and toByteArray write the
	 * right number of bytes even before a parse.
	 */
	public EncFileHeader()
	{
		headerArrayList = new ArrayList<Hashtable<String, byte[]>>();
		identifier = new byte[10];
		headerSize = 0;
		serverIDHash = new byte[20];
		documentID = new byte[16];
		reserved = new byte[4];
		hash = new byte[20];
	}

	public ArrayList<Hashtable<String, byte[]>> getHeaderArrayList()
	{
		return new ArrayList<Hashtable<String, byte[]>>();
	}

	public String getAlgorithm()
	{
		return algorithm;
	}

	/**
 	 * 설       명 : 헤더 암호화 알고리즘을 AES 또는 RSA를 반환한다.
 	 */
	public String getKeyAlgorithm()
	{
		if(algorithm.compareTo("AES") == 0)
			return "AES";
		else
			return "RSA";
	}

	public byte[] getIdentifier()
	{
		return identifier;
	}

	public int getHeaderSize()
	{
		return headerSize;
	}

	public byte getCreatePlace()
	{
		return createPlace;
	}

	public byte[] getServerIDHash()
	{
		return serverIDHash;
	}

	public int getDocumentType()
	{
		return documentType;
	}

	public int getDocumentCustomType()
	{
		return documentCustomType;
	}

	public byte[] getDocumentID()
	{
		return documentID;
	}

	public int getHeaderStart()
	{
		return headerStart;
	}

	public int getSourceFileSize()
	{
		return sourceFileSize;
	}

	public byte[] getReserved()
	{
		return reserved;
	}

	public byte[] getHash()
	{
		return hash;
	}

	/**
 	 * 설       명 : 헤더 키 타입(MAC_KEY, DAC_KEY, GRADE_KEY)을 반환한다.
 	 */
	public int getKeyType()
		throws EncFileException
	{
		// Checked in order: a list typed 1030 wins even when a 1040 list also exists; with neither
		// present EncFileException(1002) is thrown.
		if(getInfoList(1030) != null)
		{
			return MAC_KEY;
		}
		if(getInfoList(1040) == null)
		{
			throw new EncFileException(1002);
		}
		// getData scans all lists, so any of ids 5320 to 5323 anywhere (the DAC_GRADE_ACCESS tags
		// in ConfirmHashtable) turns a 1040 header into GRADE_KEY.
		if(getData(5320) != null
			|| getData(5321) != null
			|| getData(5322) != null
			|| getData(5323) != null)
		{
			return GRADE_KEY;
		}

		return DAC_KEY;
	}

	public int getInfoListCount()
	{
		return headerArrayList.size();
	}

	public int getInfoListCount(int type)
	{
		// Counts lists whose id 20001 holds the given type.
		return getInfoListCount(20001, type);
	}

	public int getInfoListCount(int infoListType, int type)
	{
		return getInfoListCount(infoListType, util.intsToBytes(type));
	}

	private int getInfoListCount(int infoListType, byte[] type)
	{
		int infoListCount = 0;

		for(int i=0 ; i<getInfoListCount() ; i++)
		{
			Hashtable<String, byte[]> hashtable = headerArrayList.get(i);

			// util.compare works on raw bytes, so the stored value must equal intsToBytes(type)
			// byte for byte; lists lacking the id are skipped.
			if(hashtable.containsKey(Integer.toString(infoListType))
				&& util.compare(type, hashtable.get(Integer.toString(infoListType))))
			{
				infoListCount++;
			}
		}

		return infoListCount;
	}

	public void addInfoList(int nIndex, Hashtable<String, byte[]> hashtable)
		throws EncFileException
	{
		// Stores the caller's Hashtable itself, so later changes to it, or clear(), show on both
		// sides. ArrayList.add throws IndexOutOfBoundsException for nIndex below 0 or above the
		// current size.
		headerArrayList.add(nIndex, hashtable);

		// Recomputes headerSize, documentType, documentID and hash after every insert; if the
		// lists then hold no 1030 or 1040 list, getKeyType throws 1002 with the new list already
		// inserted.
		updateField();
	}

	public void addInfoList(int nIndex, List<Hashtable<String, byte[]>> infoList)
		throws EncFileException
	{
		// Inserts at nIndex, nIndex+1 and so on, keeping the given order; updateField runs once
		// per element.
		for(int i=0 ; i<infoList.size() ; i++)
		{
			addInfoList(nIndex+i, infoList.get(i));
		}
	}

	public int removeInfoList(int type)
		throws EncFileException
	{
		return removeInfoList(20001, type);
	}

	public int removeInfoList(int infoListType, int type)
		throws EncFileException
	{
		return removeInfoList(infoListType, util.intsToBytes(type));
	}

	private int removeInfoList(int infoListType, byte[] type)
		throws EncFileException
	{
		int removeCount = 0;

		// Walks from the end so removing an element does not shift entries still to be visited.
		// headerSize, documentType and hash keep their previous values; only addInfoList refreshes
		// them.
		for(int i=getInfoListCount()-1 ; i>=0 ; i--)
		{
			Hashtable<String, byte[]> hashtable = headerArrayList.get(i);

			if(hashtable.containsKey(Integer.toString(infoListType))
				&& util.compare(type, hashtable.get(Integer.toString(infoListType))))
			{
				headerArrayList.remove(hashtable);
				removeCount++;
			}
		}

		return removeCount;
	}

	public Hashtable<String, byte[]> getInfoList(int type)
	{
		return getInfoList(20001, type);
	}

	public Hashtable<String, byte[]> getInfoList(int infoListType, int type)
	{
		return getInfoList(infoListType, util.intsToBytes(type));
	}

	private Hashtable<String, byte[]> getInfoList(int infoListType, byte[] type)
	{
		// Returns the first match in list order, or null.
		for(int i=0 ; i<getInfoListCount() ; i++)
		{
			Hashtable<String, byte[]> hashtable = headerArrayList.get(i);

			if(hashtable.containsKey(Integer.toString(infoListType))
				&& util.compare(type, hashtable.get(Integer.toString(infoListType))))
			{
				return hashtable;
			}
		}

		return null;
	}

	private Hashtable<String, byte[]> getInfoList(int index, int infoListType, byte[] type)
	{
		for(int i=0 ; i<getInfoListCount() ; i++)
		{
			Hashtable<String, byte[]> hashtable = headerArrayList.get(i);

			if(hashtable.containsKey(Integer.toString(infoListType))
				&& util.compare(type, hashtable.get(Integer.toString(infoListType))))
			{
				// index counts matching lists only, from zero: index 1 with matches at positions 0
				// and 3 returns position 3.
				if(index == 0)
				{
					return hashtable;
				}
				index--;
			}
		}

		return null;
	}

	private byte[] getData(Hashtable<String, byte[]> hashtable, int type)
	{
		if(hashtable.containsKey(Integer.toString(type)))
		{
			return hashtable.get(Integer.toString(type));
		}

		return null;
	}

	/**
	 * The first list in order that has the id wins; later lists with the same id are not reached
	 * by this form.
	 */
	public byte[] getData(int type)
	{
		for(int i=0 ; i<getInfoListCount() ; i++)
		{
			Hashtable<String, byte[]> hashtable = headerArrayList.get(i);

			if(hashtable.containsKey(Integer.toString(type)))
			{
				return hashtable.get(Integer.toString(type));
			}
		}

		return null;
	}

	public byte[] getData(int type, int nInfoList)
	{
		// Positions at or past the end give null; a negative position reaches ArrayList.get and
		// throws.
		if(nInfoList >= getInfoListCount())
		{
			return null;
		}

		Hashtable<String, byte[]> hashtable = headerArrayList.get(nInfoList);

		if(hashtable.containsKey(Integer.toString(type)))
		{
			return hashtable.get(Integer.toString(type));
		}

		return null;
	}

	public void parseFromFile(File encFile, byte[] headerKey)
		throws EncFileException
	{
		Hash hash = null;
		CipherInputStream cis = null;
		BufferedInputStream bis = null;
		byte[] tBuf = new byte[4];

		this.headerKey = headerKey;

		try
		{
			try
			{
				// Property Algorithm equal to "ARIA" selects the "CMVP" hash, anything else
				// "HAS160"; updateHash makes the same choice, so writer and reader need the same
				// setting for the comparison below to pass.
				if(PropertyManager.getInstance().readString("Algorithm", "AES").compareTo("ARIA") == 0)
					hash = Hash.getInstance("CMVP");
				else
					hash = Hash.getInstance("HAS160");
			}
			catch(HashException e)
			{
				throw new EncFileException(4010);
			}

			hash.init(5);

			// Buffer size comes from property FileBufferSize, default 65536 bytes.
			bis = new BufferedInputStream(new FileInputStream(encFile), PropertyManager.getInstance().readInteger("FileBufferSize", 65536));

			// The 10-byte identifier chooses between the 92-byte layout and the short 14-byte one.
			bis.read(identifier);

			if(new String(identifier).equals("SCDSA00400"))
			{
				// read() returns -1 at end of stream, which the byte cast keeps as -1; a stored
				// 0xFF byte also casts to -1 and is rejected the same way.
				documentAlgorithm = (byte)bis.read();
				if(documentAlgorithm == -1)
					throw new Exception("documentAlgorithm == -1");

		    	// 0x52, 0x41 and 0x54 choose the name passed to Cipher.getInstance; any other byte
		    	// aborts the parse and ends as EncFileException(-61).
		    	if(documentAlgorithm == 0x52)
		    		this.algorithm = "AES";
		    	else if(documentAlgorithm == 0x41)
				{
					this.algorithm = "ARIA";
		    	}
				else if(documentAlgorithm == 0x54)
		    	   this.algorithm = "";
		    	else
		    	   throw new Exception("documentAlgorithm == Not Support Algorithm");

		    	createPlace = (byte)bis.read();
				if(createPlace == -1)
					throw new Exception("createPlace == -1");

				bis.read(serverIDHash, 0, 20);

				// Hash input follows the on-disk order of the fixed fields except the stored hash,
				// i.e. the first 72 bytes; updateHash feeds the same sequence.
				hash.update(identifier, 0, 10);
				hash.update(documentAlgorithm);
				hash.update(createPlace);
				hash.update(serverIDHash, 0, 20);

				// tBuf is reused for each 4-byte integer, so each value is hashed right after it
				// is read, before the next read overwrites it.
				bis.read(tBuf, 0, 4);
				documentType = util.byteArrayToInt(tBuf, 0);
				hash.update(tBuf, 0, 4);

				bis.read(tBuf, 0, 4);
				documentCustomType = util.byteArrayToInt(tBuf, 0);
				hash.update(tBuf, 0, 4);

				bis.read(documentID, 0, 16);
				hash.update(documentID, 0, 16);

				bis.read(tBuf, 0, 4);
				headerStart = util.byteArrayToInt(tBuf, 0);
				hash.update(tBuf, 0, 4);

				bis.read(tBuf, 0, 4);
				headerSize = util.byteArrayToInt(tBuf, 0);
				hash.update(tBuf, 0, 4);

				bis.read(tBuf, 0, 4);
				sourceFileSize = util.byteArrayToInt(tBuf, 0);
				hash.update(tBuf, 0, 4);

				bis.read(reserved, 0, 4);
				hash.update(reserved, 0, 4);

				// The stored 20-byte hash is read last and is not itself hashed.
				bis.read(this.hash, 0, 20);
				byte[] computedHash = hash.doFinal();

				// Any mismatch, such as an edited documentType or a different hash setting, raises
				// EncFileException(1010).
				if(!new String(this.hash).equals(new String(computedHash)))
				{
				    throw new EncFileException(1010);
				}
			}
			else
		    {
		    	// Short layout: only a 4-byte headerSize follows the identifier, and no hash is
		    	// checked.
		    	this.algorithm = "AES";
		    	bis.read(tBuf, 0, 4);
		    	headerSize = util.byteArrayToInt(tBuf, 0);
				headerStart = 14;
			}

		    // The reader sits at byte 92 after the full layout, so headerStart 100 skips 8 bytes;
		    // in the short layout headerStart is 14 and nothing is skipped.
		    if(headerStart > DEFAULT_HEADER_START)
		    {
		    	bis.skip(headerStart - DEFAULT_HEADER_START);
		    }

			Log.getInstance().out("DEBUG", "parseFromFile() - headerSize : " + headerSize);

		    byte[] headerBuf = new byte[headerSize];
			// Cipher and key must match those toByteArray used to encrypt; a null headerKey falls
			// back to headKey.
			Cipher cipher = Cipher.getInstance(algorithm);
			if(headerKey != null)
			{
				cipher.init(Cipher.DECRYPT_MODE, headerKey);
			}
			else
			{
				cipher.init(Cipher.DECRYPT_MODE, headKey);
			}
			cis = new CipherInputStream(bis, cipher);

			// The count the stream reports, not headerSize, bounds the framing check below.
			int nRead = cis.read(headerBuf, 0, headerSize);

			// Validates every length before parseFromStream allocates arrays from them; failure
			// gives EncFileException(1020).
			if(!checkInfoList(headerBuf, nRead))
			{
				throw new EncFileException(1020);
			}

			parseFromStream(headerBuf);
		}
		catch(EncFileException e)
		{
			// EncFileException keeps its code; any other exception, including stream errors and
			// unsupported algorithm bytes, becomes code -61.
			Log.getInstance().out(e);
			throw e;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new EncFileException(-61);
		}
		finally
		{
			// Closes the decrypting stream before the buffered file stream it wraps; errors while
			// closing are ignored.
			try
			{
				if(cis != null)
				{
					cis.close();
					cis = null;
				}
				if(bis != null)
				{
					bis.close();
					bis = null;
				}
			}
			catch(Exception e){}
		}
	}

	/**
	 * Same layout and checks as parseFromFile, but the caller has already consumed the 10-byte
	 * identifier and passes it as prevIdentifier, which is also what gets hashed. The stream is
	 * not closed and is left after the encrypted body.
	 */
	public void parseFromInputStream(InputStream is, byte[] headerKey, byte[] prevIdentifier)
		throws EncFileException
	{
		Hash hash = null;
		byte[] tBuf = new byte[4];

		this.headerKey = headerKey;

		try
		{
			try
			{
				if(PropertyManager.getInstance().readString("Algorithm", "AES").compareTo("ARIA") == 0)
					hash = Hash.getInstance("CMVP");
				else
					hash = Hash.getInstance("HAS160");
			}
			catch(HashException e)
			{
				throw new EncFileException(4010);
			}
			hash.init(5);

		    // prevIdentifier is compared as a String, so it must be exactly the 10 bytes taken
		    // from the stream.
		    if(new String(prevIdentifier).equals("SCDSA00400"))
		    {
				documentAlgorithm = (byte)is.read();
				if(documentAlgorithm == -1)
					throw new Exception("documentAlgorithm == -1");

		    	if(documentAlgorithm == 0x52)
		    		this.algorithm = "AES";
		    	else if(documentAlgorithm == 0x41)
				{
				   this.algorithm = "ARIA";
		    	}
				else if(documentAlgorithm == 0x54)
		    	   this.algorithm = "";
		    	else
		    	   throw new Exception("documentAlgorithm == Not Support Algorithm");

				createPlace = (byte)is.read();
				if(createPlace == -1)
					throw new Exception("createPlace == -1");

				// readNBytes blocks until the count is filled or the stream ends, unlike the plain
				// read calls in parseFromFile.
				is.readNBytes(serverIDHash, 0, 20);

				hash.update(prevIdentifier, 0, 10);
				hash.update(documentAlgorithm);
				hash.update(createPlace);
				hash.update(serverIDHash, 0, 20);

				is.readNBytes(tBuf, 0, 4);
				documentType = util.byteArrayToInt(tBuf, 0);
				hash.update(tBuf, 0, 4);

				is.readNBytes(tBuf, 0, 4);
				documentCustomType = util.byteArrayToInt(tBuf, 0);
				hash.update(tBuf, 0, 4);

				is.readNBytes(documentID, 0, 16);
				hash.update(documentID, 0, 16);

				is.readNBytes(tBuf, 0, 4);
				headerStart = util.byteArrayToInt(tBuf, 0);
				hash.update(tBuf, 0, 4);

				is.readNBytes(tBuf, 0, 4);
				headerSize = util.byteArrayToInt(tBuf, 0);
				hash.update(tBuf, 0, 4);

				is.readNBytes(tBuf, 0, 4);
				sourceFileSize = util.byteArrayToInt(tBuf, 0);
				hash.update(tBuf, 0, 4);

				is.readNBytes(reserved, 0, 4);
				hash.update(reserved, 0, 4);

				is.readNBytes(this.hash, 0, 20);
				byte[] computedHash = hash.doFinal();

				if(!new String(this.hash).equals(new String(computedHash)))
				{
				    throw new EncFileException(1010);
				}
			}
			else
		    {
		    	this.algorithm = "AES";
		    	is.readNBytes(tBuf, 0, 4);
		    	headerSize = util.byteArrayToInt(tBuf, 0);
				headerStart = 14;
			}

			// Same skip as parseFromFile; InputStream.skip may move fewer bytes than asked.
			if(headerStart > DEFAULT_HEADER_START)
				is.skip(headerStart - DEFAULT_HEADER_START);

			byte[] in = new byte[headerSize];

			Cipher cipher = Cipher.getInstance(algorithm);
			if(headerKey != null)
			{
				cipher.init(Cipher.DECRYPT_MODE, headerKey);
			}
			else
			{
				cipher.init(Cipher.DECRYPT_MODE, headKey);
			}

			Log.getInstance().out("DEBUG", "parseFromInputStream() - headerSize : " + headerSize);

			// The whole encrypted body is read before decrypting with cipher.update; the length of
			// the result, not headerSize, bounds checkInfoList.
			is.readNBytes(in, 0, headerSize);

			byte[] tempHeader = cipher.update(in, 0, headerSize);
			int nRead = tempHeader.length;

			if(!checkInfoList(tempHeader, nRead))
			{
				throw new EncFileException(1020);
			}

			parseFromStream(tempHeader);
		}
		catch(EncFileException e)
		{
			Log.getInstance().out(e);
			throw e;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new EncFileException(-61);
		}
	}

	/**
	 * Walks the nesting parseFromStream reads (entry count; per entry a size and count; per item a
	 * size, id, size and sub-count; per sub-entry a length and payload) without keeping anything.
	 * A negative size or count fails, and the running total of sub-entry payload lengths must stay
	 * within nMaxLength: with nMaxLength 64 and payloads of 30 and 40 the total 70 fails. Framing
	 * integers are not counted in that total.
	 */
	public boolean checkInfoList(byte[] tempHeader, int nMaxLength)
	{
		ByteArrayInputStream bais = new ByteArrayInputStream(tempHeader);
        int _count;
        int _size;
        int id;
        int size;
        int count;
        int infoSize;
        int sumLength = 0;

        _count = util.getInt(bais);
    	if(_count < 0)
    		return false;

    	for(int i=0 ; i<_count ; i++)
    	{
        	_size = util.getInt(bais);
        	if(_size < 0)
        		return false;

        	count = util.getInt(bais);
        	if(count < 0)
        		return false;

        	for(int j=0 ; j<count ; j++)
        	{
        		infoSize = util.getInt(bais);
            	if(infoSize < 0)
            		return false;

            	id = util.getInt(bais);
            	if(id < 0)
            		return false;

            	size = util.getInt(bais);
            	if(size < 0)
            		return false;

            	int subCount = util.getInt(bais);
            	if(subCount < 0)
            		return false;

            	for(int k=0 ; k<subCount ; k++)
            	{
            		infoSize = util.getInt(bais);
            		sumLength += infoSize;

            		if(sumLength > nMaxLength)
            		{
                		return false;
            		}

            		// Skips the payload so the next length is read from the right position.
            		bais.skip(infoSize);
            	}
        	}
    	}

    	return true;
	}

	/**
	 * Builds one Hashtable per sub-entry through parseFromInfoList and appends it, so parsing
	 * twice without clear() doubles the lists. A negative size or count skips that level with
	 * continue, but the integers already read are not put back.
	 */
	public void parseFromStream(byte[] tempHeader)
	{
		ByteArrayInputStream bais = new ByteArrayInputStream(tempHeader);
        int _count;
        int _size;
        int id, size;
        int count;
        int infoSize;

        _count = util.getInt(bais);
    	if(_count < 0)
    		return;

    	for(int i=0 ; i<_count ; i++)
    	{
        	_size = util.getInt(bais);
        	count = util.getInt(bais);
        	if(_size < 0 || count < 0)
        		continue;

        	for(int j=0 ; j<count ; j++)
        	{
        		infoSize = util.getInt(bais);

            	id = util.getInt(bais);
            	size = util.getInt(bais);
            	int subCount = util.getInt(bais);
            	if(infoSize < 0 || subCount < 0 || id < 0 || size < 0)
            		continue;

            	for(int k=0 ; k<subCount ; k++)
            	{
            		infoSize = util.getInt(bais);

                    // infoSize comes straight from the data; both parse methods run checkInfoList
                    // first, which rejects payload totals beyond the decrypted length.
                    byte[] infoList = new byte[infoSize];
                    bais.read(infoList, 0, infoList.length);

                    Hashtable<String, byte[]> hashtable = parseFromInfoList(infoList);

                    headerArrayList.add(hashtable);
            	}
        	}
    	}
	}

	/**
	 * Decodes one serialized info list: an entry count, then per entry a total size, an id, a data
	 * length and the data. Ids become decimal String keys; a repeated id overwrites the earlier
	 * value, and an entry with a negative field is skipped without moving past its data.
	 */
	public Hashtable<String, byte[]> parseFromInfoList(byte[] tempHeader)
	{
		ByteArrayInputStream bais = new ByteArrayInputStream(tempHeader);
        int _count;
        int _size;
        int id, size;
        Hashtable<String, byte[]> hashtable = new Hashtable<String, byte[]>();

        _count = util.getInt(bais);
    	if(_count < 0)
    		return hashtable;

    	for(int i=0 ; i<_count ; i++)
    	{
        	_size = util.getInt(bais);
        	id = util.getInt(bais);
        	size = util.getInt(bais);
        	if(_size < 0 || id < 0 || size < 0)
        		continue;

            byte[] data = new byte[size];
            bais.read(data, 0, data.length);

           	hashtable.put(Integer.toString(id), data);
    	}

        return hashtable;
	}

	/**
	 * Empties each Hashtable before dropping the list; since addInfoList stores callers' tables by
	 * reference, their tables are emptied too. headerSize and hash are left as they were.
	 */
	public void clear()
	{
		for(int i=0 ; i<getInfoListCount() ; i++)
		{
			Hashtable<String, byte[]> hashtable = headerArrayList.get(i);
			hashtable.clear();
		}
		headerArrayList.clear();
	}

	public byte[] toByteArray()
		throws CipherException
	{
		// headerSize is only the initial capacity; the stream grows as needed.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(headerSize);

		try
		{
			// Plain part: the identifier and either all fixed fields or just headerSize, matching
			// what the parse methods read. The hash written is the stored one, current only after
			// updateField or a parse.
			baos.write(this.identifier);

			if(new String(this.identifier).equals("SCDSA00400"))
			{
				baos.write(documentAlgorithm);
				baos.write(createPlace);
				baos.write(serverIDHash);
				baos.write(util.intsToBytes(documentType));
				baos.write(util.intsToBytes(documentCustomType));
				baos.write(documentID);
				baos.write(util.intsToBytes(headerStart));
				baos.write(util.intsToBytes(headerSize));
				baos.write(util.intsToBytes(sourceFileSize));
				baos.write(reserved);
				baos.write(hash);
			}
			else
			{
				baos.write(util.intsToBytes(headerSize));
			}

			// The body is serialized and encrypted with cipher.update under headerKey, or headKey
			// when it is null, so parsing must use the same key.
			Cipher cipher = Cipher.getInstance(algorithm);
			if(headerKey != null)
			{
				cipher.init(Cipher.ENCRYPT_MODE, headerKey);
			}
			else
			{
				cipher.init(Cipher.ENCRYPT_MODE, headKey);
			}

			byte[] encHeader = cipher.update(toByteArray(this.headerArrayList));
			
			baos.write(encHeader);
		}
		catch(IOException e)
		{
		}
		catch(CipherException e)
		{
			Log.getInstance().out(e);
			throw e;
		}


		return baos.toByteArray();
	}

	/**
	 * Wraps each info list in one entry, one item and one sub-entry, the nesting parseFromStream
	 * expects, and pads the body with zeros to a multiple of 16 bytes. updateField takes
	 * headerSize from this output's length, padding included.
	 */
	public byte[] toByteArray(ArrayList<Hashtable<String, byte[]>> headerArrayList)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream(headerSize);

		try
		{
			int headerDataSize = 0;	// + InfoList Count ( 4 Byte)

			// The leading 4-byte count is part of headerDataSize.
			baos.write(util.intsToBytes(headerArrayList.size()));
			headerDataSize += 4;

			Iterator<Hashtable<String, byte[]>> itr = headerArrayList.iterator();

			while(itr.hasNext())
			{
				Hashtable<String, byte[]> hashtable = itr.next();

				byte[] infoList = toByteArray(hashtable);

				// Size of everything that follows in this entry
				baos.write(util.intsToBytes(4 + 4 + 4 + 4 + 4 + 4 + infoList.length));

				// Count
				baos.write(util.intsToBytes(1));

				// Id + Size + Count + InfoListSize + InfoList
				baos.write(util.intsToBytes(4 + 4 + 4 + 4 + infoList.length));

				// Id
				baos.write(util.intsToBytes(0));

				// Count + InfoListSize + InfoList
				baos.write(util.intsToBytes(4 + 4 + infoList.length));

				// Count
				baos.write(util.intsToBytes(1));

				// InfoListSize + InfoList
				baos.write(util.intsToBytes(infoList.length));
				baos.write(infoList);

				// seven 4-byte fields + InfoList
				headerDataSize += 4 + 4 + 4 + 4 + 4 + 4 + 4 + infoList.length;
			}

			// pad to a 16-byte block boundary
			int headerPaddingSize = 16 - (headerDataSize%16);
			// Example: one info list of 30 bytes gives 4 + 28 + 30 = 62; 62 % 16 = 14, so 2 zero
			// bytes bring it to 64. When the size is already a multiple of 16 the formula gives 16
			// and nothing is added.
			if(headerPaddingSize < 16)
			{
				baos.write(new byte[headerPaddingSize]);
			}
		}
		catch(IOException e)
		{
		}

		return baos.toByteArray();
	}

	/**
	 * Writes the entry count, then per key the size, the id parsed back from the decimal key, the
	 * length and the bytes. Hashtable key order is not fixed, so entries may come out in a
	 * different order than they were read; parseFromInfoList does not depend on it. A key that is
	 * not a decimal integer makes Integer.parseInt throw NumberFormatException.
	 */
	private byte[] toByteArray(Hashtable<String, byte[]> hashtable)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try
		{
			baos.write(util.intsToBytes(hashtable.size()));

			for(Enumeration<String> enums = hashtable.keys() ; enums.hasMoreElements() ;)
			{
		    	String id = enums.nextElement();

		    	byte[] info = hashtable.get(id);

		    	// Size(Type + Size + Data) + Type(4) + Size(4) + Data(N)
		    	baos.write(util.intsToBytes(4 + 4 + info.length));
		    	baos.write(util.intsToBytes(Integer.parseInt(id)));
		    	baos.write(util.intsToBytes(info.length));
		    	baos.write(info);
			}
		}
		catch(IOException e)
		{
		}

		return baos.toByteArray();
	}

	/**
 	 * 설       명 : 헤더 정보를 업데이트 한다.
 	 */
	private void updateField()
		throws EncFileException
	{
		// headerSize is refreshed first because it is one of the hashed fields.
		headerSize = toByteArray(headerArrayList).length;

		// Keeps only bit 3 of documentType, then the key type sets one low bit: 11 becomes 8, and
		// MAC_KEY turns that into 9.
		documentType &= 0x8;
		// documentID is rebuilt each time as 16 zero bytes with the MAC category or document grade
		// copied to the start; a missing tag gives "" and leaves it zeroed.
		documentID = new byte[16];
		byte[] id = null;

		switch(getKeyType())
		{
		case MAC_KEY:
			documentType ^= 1;
			id = getInfo("MAC_CATEGORY").trim().getBytes();
			break;
		case DAC_KEY:
			documentType ^= 2;
			id = null;
			break;
		case GRADE_KEY:
			documentType ^= 4;
			id = getInfo("DOCUMENT_GRADE").trim().getBytes();
		default:
			break;
		}
		if(id != null)
		{
			// An id longer than 16 bytes makes arraycopy throw IndexOutOfBoundsException.
			System.arraycopy(id, 0, documentID, 0, id.length);
		}

		// The hash is taken last so it covers the new headerSize, documentType and documentID.
		updateHash();
	}

	/**
 	 * 설       명 : Hash 정보를 업데이트 한다.
 	 */
	private void updateHash()
		throws EncFileException
	{
		// Feeds the fixed fields in the order the parse methods hash them, then copies hash.length
		// bytes of the digest into the existing array, so a reference from getHash sees the new
		// value.
		Hash hash = null;

		try
		{
			if(PropertyManager.getInstance().readString("Algorithm", "AES").compareTo("ARIA") == 0)
				hash = Hash.getInstance("CMVP");
			else
				hash = Hash.getInstance("HAS160");
		}
		catch(HashException e)
		{
			throw new EncFileException(4010);
		}
		hash.init(5);

		hash.update(this.identifier, 0, this.identifier.length);
		hash.update(this.documentAlgorithm);
		hash.update(this.createPlace);
		hash.update(this.serverIDHash, 0, this.serverIDHash.length);
		hash.update(util.intsToBytes(this.documentType), 0, 4);
		hash.update(util.intsToBytes(this.documentCustomType), 0, 4);
		hash.update(this.documentID, 0, this.documentID.length);
		hash.update(util.intsToBytes(this.headerStart), 0, 4);
		hash.update(util.intsToBytes(this.headerSize), 0, 4);
		hash.update(util.intsToBytes(this.sourceFileSize), 0, 4);
		hash.update(this.reserved, 0, this.reserved.length);
		byte[] computedHash = hash.doFinal();

		System.arraycopy(computedHash, 0, this.hash, 0, this.hash.length);
	}

	/**
	 * Maps each tag name to its ANSI id and, for some tags, a second id that getInfo decodes as
	 * UTF-16LE. Filled once at class load; this class's methods only read it.
	 */
	static Hashtable<String, TwoInteger> ConfirmHashtable;
	static
	{
		ConfirmHashtable = new Hashtable<String, TwoInteger>();

		ConfirmHashtable.put("CREATE_TIME", new TwoInteger(5001));
		ConfirmHashtable.put("CREATE_PATH", new TwoInteger(5002));
		ConfirmHashtable.put("WRITER_ID", new TwoInteger(5003, 5019));
		ConfirmHashtable.put("WRITER_NAME", new TwoInteger(5004, 5020));
		ConfirmHashtable.put("WRITER_GROUP_NAME", new TwoInteger(5005, 5021));
		ConfirmHashtable.put("CREATE_PLACE", new TwoInteger(5006));
		ConfirmHashtable.put("WRITER_GROUP_HIERARCHY", new TwoInteger(5008));
		ConfirmHashtable.put("ENC_TYPE", new TwoInteger(5011));
		ConfirmHashtable.put("SERVER_ID", new TwoInteger(5012));
		ConfirmHashtable.put("SERVER_NAME", new TwoInteger(5013));
		ConfirmHashtable.put("DOCUMENT_TYPE", new TwoInteger(5015));
		ConfirmHashtable.put("DOCUMENT_GRADE", new TwoInteger(5016));
		ConfirmHashtable.put("EXTRA_INFO", new TwoInteger(5017));
		ConfirmHashtable.put("DOC_UID", new TwoInteger(5028));
		ConfirmHashtable.put("VERIFICATION_DATA", new TwoInteger(5029));
		ConfirmHashtable.put("SHIELDEX_FILE_HASH", new TwoInteger(5030));
		ConfirmHashtable.put("SHIELDEX_ENC_LOCATION", new TwoInteger(5031));
		ConfirmHashtable.put("PISECU_CHECK_TIME", new TwoInteger(5032));
		ConfirmHashtable.put("PISECU_FILE_HASH", new TwoInteger(5033));
		ConfirmHashtable.put("PISECU_RESULT_DATA", new TwoInteger(5034));
		
		ConfirmHashtable.put("CUSTOM_DATA_1", new TwoInteger(5091));
		ConfirmHashtable.put("CUSTOM_DATA_2", new TwoInteger(5092));
		ConfirmHashtable.put("CUSTOM_DATA_3", new TwoInteger(5093));
		ConfirmHashtable.put("CUSTOM_DATA_4", new TwoInteger(5094));
		ConfirmHashtable.put("CUSTOM_DATA_5", new TwoInteger(5095));
		ConfirmHashtable.put("CUSTOM_DATA_6", new TwoInteger(5096));
		ConfirmHashtable.put("CUSTOM_DATA_7", new TwoInteger(5097));
		ConfirmHashtable.put("CUSTOM_DATA_8", new TwoInteger(5098));
		ConfirmHashtable.put("CUSTOM_DATA_9", new TwoInteger(5099));

		ConfirmHashtable.put("MAC_CATEGORY", new TwoInteger(5201, 5208));
		ConfirmHashtable.put("MAC_CATEGORY_NAME", new TwoInteger(5203, 5209));

		ConfirmHashtable.put("DAC_TYPE", new TwoInteger(5301));
		ConfirmHashtable.put("DAC_TYPE_ID", new TwoInteger(5302, 5317));
		ConfirmHashtable.put("DAC_TYPE_NAME", new TwoInteger(5303, 5316));
		ConfirmHashtable.put("DAC_READ", new TwoInteger(5305));
		ConfirmHashtable.put("DAC_READ_NUM_LIMIT", new TwoInteger(5306));
		ConfirmHashtable.put("DAC_EDIT", new TwoInteger(5307));
		ConfirmHashtable.put("DAC_DECRYPT", new TwoInteger(5308));
		ConfirmHashtable.put("DAC_SOM", new TwoInteger(5309));
		ConfirmHashtable.put("DAC_PRINT", new TwoInteger(5310));
		ConfirmHashtable.put("DAC_PRINT_NUM_LIMIT", new TwoInteger(5311));
		ConfirmHashtable.put("DAC_PRINT_MARKING", new TwoInteger(5312));
		ConfirmHashtable.put("DAC_EXPIRE_DATE", new TwoInteger(5313));
		ConfirmHashtable.put("DAC_AUTO_DESTROY", new TwoInteger(5314));
		ConfirmHashtable.put("DAC_CHANGE_AUTH", new TwoInteger(5315));
		ConfirmHashtable.put("DAC_GRADE_ACCESS_CLASS_ID", new TwoInteger(5320));
		ConfirmHashtable.put("DAC_GRADE_ACCESS_GROUP_ID", new TwoInteger(5321));
		ConfirmHashtable.put("DAC_GRADE_ACCESS_USER_ID_INCLUDE", new TwoInteger(5322));
		ConfirmHashtable.put("DAC_GRADE_ACCESS_USER_ID_EXCLUDE", new TwoInteger(5323));
		ConfirmHashtable.put("DAC_SUBGROUP_EXCLUDE", new TwoInteger(5324));
		ConfirmHashtable.put("RUI_USER_ID", new TwoInteger(5401, 5408));
		ConfirmHashtable.put("RUI_USER_NAME", new TwoInteger(5402, 5409));
		ConfirmHashtable.put("RUI_GROUP_NAME", new TwoInteger(5403, 5410));
		ConfirmHashtable.put("RUI_EXPIRE_FLAG", new TwoInteger(5404));
		ConfirmHashtable.put("RUI_READ_NUM", new TwoInteger(5405));
		ConfirmHashtable.put("RUI_PRINT_NUM", new TwoInteger(5406));
		ConfirmHashtable.put("RUI_RECENT_READ_TIME", new TwoInteger(5407));
	}

	/**
	 * Looks up the ANSI id across all lists first and decodes it with the platform default
	 * charset; if absent and the tag has a second id, that value is decoded as UTF-16LE. Unknown
	 * tags and missing values give "", never null.
	 */
	public String getInfo(String tag)
	{
		if(ConfirmHashtable.containsKey(tag))
		{
			TwoInteger twoInteger = ConfirmHashtable.get(tag);

			byte[] data = getData(twoInteger.getAnsi());

			if(data != null)
				return new String(data);

			// Integer.MIN_VALUE marks a tag with no second id.
			if(twoInteger.getUnicode() != Integer.MIN_VALUE)
			{
				data = getData(twoInteger.getUnicode());

				if(data != null)
				{
					try
					{
						return new String(data, "UTF-16LE");
					}
					catch(Exception e){}
				}
			}
		}

		return "";
	}

	/**
	 * Same lookup, limited to the infoListIndex-th list whose id 20001 equals type.
	 */
	public String getInfo(int infoListIndex, String tag, int type)
	{
		if(ConfirmHashtable.containsKey(tag))
		{
			Hashtable<String, byte[]> infoList = getInfoList(infoListIndex, 20001, util.intsToBytes(type));

			if(infoList != null)
			{
				TwoInteger twoInteger = ConfirmHashtable.get(tag);

				byte[] data = getData(infoList, twoInteger.getAnsi());

				// DAC_TYPE_NAME: the unicode value is tried first, then the ANSI one
				if("DAC_TYPE_NAME".equals(tag))
				{
					// For this tag the ANSI value read above is replaced: if the second id is
					// missing the ANSI id is read again, and if that is missing too, new
					// String(null) throws, is caught, and the method falls through to return "".
					data = getData(infoList, twoInteger.getUnicode());

					if(data != null)
					{
						try
						{
							return new String(data, "UTF-16LE");
						}
						catch(Exception e){}
					}
					else
					{
						data = getData(infoList, twoInteger.getAnsi());

						try
						{
							return new String(data);
						}
						catch(Exception e){}
					}
				}


				if(data != null)
					return new String(data);

				if(twoInteger.getUnicode() != Integer.MIN_VALUE)
				{
					data = getData(infoList, twoInteger.getUnicode());

					if(data != null)
					{
						try
						{
							return new String(data, "UTF-16LE");
						}
						catch(Exception e){}
					}
				}
			}
		}

		return "";
	}

	/**
	 * Reads only the ANSI id and converts it only when it is exactly 4 bytes; a missing value,
	 * another length or an unknown tag all return 0, the same as a stored zero.
	 */
	public int getInfoInt(String tag)
	{
		if(ConfirmHashtable.containsKey(tag))
		{
			TwoInteger twoInteger = ConfirmHashtable.get(tag);

			byte[] data = getData(twoInteger.getAnsi());

			if(data != null)
			{
				if(data.length == 4)
					return util.byteArrayToInt(data, 0);
			}
		}

		return 0;
	}

	/**
	 * Same rule, limited to the infoListIndex-th list of the given type as in getInfo.
	 */
	public int getInfoInt(int infoListIndex, String tag, int type)
	{
		if(ConfirmHashtable.containsKey(tag))
		{
			Hashtable<String, byte[]> infoList = getInfoList(infoListIndex, 20001, util.intsToBytes(type));

			if(infoList != null)
			{
				TwoInteger twoInteger = ConfirmHashtable.get(tag);

				byte[] data = getData(infoList, twoInteger.getAnsi());

				if(data != null)
				{
					if(data.length == 4)
						return util.byteArrayToInt(data, 0);
				}
			}
		}

		return 0;
	}

	/**
	 * True when the tag has an entry in ConfirmHashtable, i.e. when getInfo and getInfoInt can
	 * look it up.
	 */
	public boolean isValidDataType(String tag)
	{
		return ConfirmHashtable.containsKey(tag);
	}

	// 16Byte Static Key
	private static byte[] headKey = null;
	static {
		// placeholder key value
		headKey = new byte[16];
	}
}
