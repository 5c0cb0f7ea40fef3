/*
 * Reads an encrypted key file once to map each record's lowercased ID to its block number, then
 * answers field lookups by reopening the file, decrypting it again and seeking to that block.
 * parse() decrypts the header into keyFileHeader and hands the same stream to parseBody(). It
 * tries AES first, retries with ARIA if anything fails, and records in algorithm which one worked.
 * getValue() uses that map, the header size and getBlockSize() to find the block, and FIELD_NAME
 * and FIELD_LENGTH to cut out one field. The header getters and getBlockSize() need parse() to
 * have set keyFileHeader first.
 */
package com.lantatro.keyfile;

import com.lantatro.crypto.Cipher;
import com.lantatro.crypto.CipherException;
import com.lantatro.crypto.CipherInputStream;
import com.lantatro.util.Log;
import com.lantatro.util.PropertyManager;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * V3 key file that indexes block positions and re-reads each value from the file on demand.
 */
public final class KeyFileOffsetV3 extends KeyFileImpl {
	/**
	 * Field names in on-disk order; FIELD_LENGTH holds each field's byte length at the same index,
	 * so the two arrays must change together.
	 */
	private static final String FIELD_NAME[] = {	"id",			"key",			"idName",		"indexInfo",
													"accessClassID","onlineGradeAuth","offlineGradeAuth"};
		
	/**
	 * The lengths sum to 1390, the GRADE_KEY block size; the first two make the 36-byte MAC_KEY
	 * block and the first three the 86-byte DAC_KEY block.
	 */
	private static final int FIELD_LENGTH[]	= { 20, 16, 50, 128, 1024, 76, 76};

	/**
	 * Null until parse() runs; it supplies the key type, header size and the values the getters
	 * return.
	 */
	private KeyFileHeader	keyFileHeader;

	public KeyFileOffsetV3(String fileName) throws KeyFileException {
		super(fileName);
	}

	@Override
	public int getKeyType() throws KeyFileException {
		return keyFileHeader.getKeyType();
	}

	@Override
	public int getVersion() {
		return keyFileHeader.getKeyFileVersion();
	}

	@Override
	public String getServerID() {
		return new String(keyFileHeader.getServerID()).trim();
	}

	@Override
	public String getServerName() {
		return new String(keyFileHeader.getServerName()).trim();
	}

	@Override
	public void checkService(String serviceID) throws Exception {}

	public int getHeaderSize() {
		return keyFileHeader.getHeaderSize();
	}

	public boolean isUseBigendian() {
		return keyFileHeader.isUseBigendian();
	}

	public int getStatusFlag() {
		return keyFileHeader.getStatusFlag();
	}

	public int getPID() {
		return keyFileHeader.getPID();
	}

	public int getDecryptFileSize() {
		return keyFileHeader.getDecryptFileSize();
	}

	public int getSizeOfPayload() {
		return keyFileHeader.getSizeOfPayload();
	}

	public int getCategoryKeyCount() {
		return keyFileHeader.getCategoryKeyCount();
	}

	public int getGroupKeyCount() {
		return keyFileHeader.getGroupKeyCount();
	}

	public int getPrivateKeyCount() {
		return keyFileHeader.getPrivateKeyCount();
	}

	@Override
	protected void parse() throws KeyFileException {
		keyFileHeader = new KeyFileHeader();

		if (false == file.exists()) {
			throw new KeyFileException(-31, "parse() FAIL - file = " + file);
		}

		keyFileHeader.setDecryptFileSize((int) file.length());

		BufferedInputStream	bis	= null;

		try {
			// Any exception from the AES attempt, including a header or body parse failure, leads
			// to a full retry with ARIA from the start of the file.
			try {
				Cipher cipher = Cipher.getInstance("AES");
				BufferedInputStream is = new BufferedInputStream(new FileInputStream(file), PropertyManager.getInstance()
						.readInteger("FileBufferSize", 0x10000));// 64KB buffer
				bis = new BufferedInputStream(new CipherInputStream(is, cipher), 1024);// 1KB buffer

				keyFileHeader.parseFromStream(bis);
				parseBody(bis);
				algorithm = "AES";
			} catch (Exception e) {
				// The AES stream is closed before the ARIA one is opened, so its file handle is
				// not left open.
				if (bis != null) {
					bis.close();
					bis = null;
				}

				Cipher cipher = Cipher.getInstance("ARIA");
				BufferedInputStream is = new BufferedInputStream(new FileInputStream(file), PropertyManager.getInstance()
						.readInteger("FileBufferSize", 0x10000));// 64KB buffer
				bis = new BufferedInputStream(new CipherInputStream(is, cipher), 1024);// 1KB buffer

				keyFileHeader.parseFromStream(bis);
				parseBody(bis);
				algorithm = "ARIA";
			}
		} catch (CipherException e) {
			Log.getInstance().out(e);	
			throw new KeyFileException(e.getExceptionNo());
		} catch (Exception e) {
			Log.getInstance().out(e);	
			throw new KeyFileException(3020);
		} finally {
			try {
				if (bis != null) {
					bis.close();
					bis = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 복호화된 Body를 읽어서 각 블록의 ID와 블록 번호를 hashtable에 등록한다.
	 */
	private void parseBody(InputStream is) throws KeyFileException {
		// Clearing first means a repeated parse replaces the ID map rather than merging into it.
		hashtable.clear();

		int		blockCnt = 0;						//Block Count.
		byte[]	block	= new byte[getBlockSize()];	//read block

		try {
			// Stops at the first short read, so a trailing partial block is ignored; block 0 is
			// the first block after the header.
			while (readLargeSize(is, block) == block.length) {
				//암호화 헤더를 읽기 위해..
				if (blockCnt == 0) {
					// Block 0 holds no record: its bytes 20 to 35 are kept as tMasterKey, and it
					// gets no map entry.
					tMasterKey	= new byte[16];
					System.arraycopy(block, 20, tMasterKey, 0, tMasterKey.length);
				} else {
					int i = 0;

					//ID
					for (i = 0; i < 20; i++) {//ID
						// The ID is at most 20 bytes and ends at the first zero byte, so i becomes
						// its length.
						if (block[i] == 0x00) {
							break;
						}
					}

					
					// Keys are lowercased so lookups ignore case; a duplicate ID keeps the later
					// block number.
					hashtable.put(new String(block, 0, i).toLowerCase(), new Integer(blockCnt));
				}

				blockCnt++;
			}
		} catch (Exception e) {
			Log.getInstance().out(e);	
			throw new KeyFileException(3020);
		}
		
		Log.getInstance().out("parseBody end hashtable count = " + hashtable.size());
	}

	/**
	 * Get the Pair value to object hashtable with key String.
	 * @param id Key string.
	 * @param value Pair String.
	 * @return Pair value.
	 * @throws KeyFileException Exception is thrown when hashtable hasn't matched Key string.
	 */
	@Override
	public byte[] getValue(String id, String value) throws KeyFileException {
		if (!containsKey(id)) {
			throw new KeyFileException(3001, "getValue(" + id + ", " + value + ")");
		}


		//ID일 경우...
		if ("id".compareTo(value) == 0) {
			// The id field comes from the argument itself, without reading the file.
			return id.getBytes();
		}

		byte[] block	= new byte[getBlockSize()];
		byte[] item		= new byte[0];

		BufferedInputStream	bis	= null;

		try {
			int blockCnt	= ((Integer) hashtable.get(new String(id).toLowerCase())).intValue();
			// Example: in a GRADE_KEY file, blockCnt 2 puts the block at the header size plus 2780
			// bytes.
			int blockOffset = keyFileHeader.getHeaderSize() + (blockCnt * getBlockSize());

			try{
				// For a file already known to be ARIA, this throw jumps straight to the ARIA path
				// without opening an AES stream.
				if ("ARIA".equals(algorithm)) {
					throw new CipherException(4010, "ARIA key file");
				}
				Cipher cipher = Cipher.getInstance("AES");
				BufferedInputStream is = new BufferedInputStream(new FileInputStream(file), PropertyManager.getInstance().readInteger("FileBufferSize", 0x10000));
				bis = new BufferedInputStream(new CipherInputStream(is, cipher), 1024);// 1KB buffer

				// Whole kilobytes are skipped and the remainder is consumed by a read; for
				// example, offset 2900 skips 2048 bytes and reads 852.
				bis.skip((blockOffset / 1024) * 1024);
				if (blockOffset % 1024 != 0) {
					bis.read(new byte[1024], 0, blockOffset % 1024);
				}

				if (readLargeSize(bis, block) != getBlockSize()) {
					throw new KeyFileException(3020);
				}

				// An unknown field name gives index -1, and a field that runs past a shorter block
				// fails the copy; both raise ArrayIndexOutOfBoundsException, which makes this
				// method return null.
				item = new byte[FIELD_LENGTH[getValueIndex(value)]];
				// For example, idName starts at offset 20 + 16 = 36.
				System.arraycopy(block, getValueOffset(value), item, 0, item.length);
			} catch (CipherException e1) {
				if (bis != null) {
					bis.close();
					bis = null;
				}

				Cipher cipher = Cipher.getInstance("ARIA");
				BufferedInputStream is = new BufferedInputStream(new FileInputStream(file), PropertyManager.getInstance().readInteger("FileBufferSize", 0x10000));
				bis = new BufferedInputStream(new CipherInputStream(is, cipher), 1024);// 1KB buffer

				// Here the last whole kilobyte before the offset is read rather than skipped:
				// offset 2900 skips 1024 bytes, reads 1024, then reads 852.
				if (blockOffset >= 1024) {
					bis.skip((blockOffset / 1024) * 1024 - 1024);
					bis.read(new byte[1024], 0, 1024);
				} else {
					bis.skip((blockOffset / 1024) * 1024);
				}
				if (blockOffset % 1024 != 0) {
					bis.read(new byte[1024], 0, blockOffset % 1024);
				}

				if (readLargeSize(bis, block) != getBlockSize()) {
					throw new KeyFileException(3020);
				}

				item = new byte[FIELD_LENGTH[getValueIndex(value)]];
				System.arraycopy(block, getValueOffset(value), item, 0, item.length);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			return null;
		} catch (CipherException e) {
			Log.getInstance().out(e);	
			throw new KeyFileException(e.getExceptionNo());
		} catch (Exception e) {
			Log.getInstance().out(e);	
			throw new KeyFileException(-61);
		} finally {
			try {
				if (bis != null) {
					bis.close();
					bis = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return item;
	}


	@Override
	public char[] getValueCharArray(String id, String value) throws KeyFileException {

		return null;
	}


	private int getBlockSize() throws KeyFileException {
		int blockSize = 0;

		// Any other key type gives a block size of 0.
		switch (keyFileHeader.getKeyType()) {
			case MAC_KEY:
				// id + key
				blockSize = 36;
				break;

			case DAC_KEY:
				// id + key + idName
				blockSize = 86;
				break;

			case GRADE_KEY:
				// all fields
				blockSize = 1390;
				break;

			default:
				blockSize = 0;
				break;
		}

		return blockSize;
	}

	private int getValueIndex(String value) {
		for (int i = 0; i < FIELD_NAME.length; i++) {
			if (FIELD_NAME[i].compareTo(value) == 0) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Sums the lengths of all fields before the named one, so an unknown name yields the total of
	 * 1390.
	 */
	private int getValueOffset(String value) {
		int offset = 0;

		for (int i = 0; i < FIELD_NAME.length; i++) {
			if (FIELD_NAME[i].compareTo(value) == 0) {
				break;
			}

			offset += FIELD_LENGTH[i];
		}

		return offset;
	}

	/**
	 * Reads the buffer in 1024-byte calls and then reads the remainder, returning the total bytes
	 * read; callers compare this with the block length to spot a short block. For example, a
	 * 1390-byte block takes one 1024-byte read and one 366-byte read.
	 */
	private int readLargeSize(InputStream is, byte[] block) throws IOException {
		int readCount		= 0;
		int totalReadCount	= 0;
		int blockCount		= block.length / 1024;
		int i				= 0;

		for (i = 0; i < blockCount; i++) {
			readCount =	is.read(block, i * 1024, 1024);
			// At end of stream the loop stops, but the remainder read below is still attempted.
			if( readCount != -1) {
				totalReadCount += readCount;
			} else {
				//EOF
				break;
			}
		}

		if ( (block.length % 1024) != 0) {
			readCount =	is.read(block, i * 1024, block.length % 1024);
			if( readCount != -1) {
				totalReadCount	+= readCount;	
			}
		}

		return totalReadCount;
	}
}
