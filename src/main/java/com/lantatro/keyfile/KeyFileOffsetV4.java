/*
 * Reads a version-4 encrypted key file and answers queries about the keys it holds. parse opens
 * the file, picks AES or ARIA from the ten-byte identifier, and decrypts the body with the system
 * IP as the key. parseBody then fills packet with the header data lists and fills hashtable with a
 * stream offset for each service name. getValue and getValueCharArray reopen and decrypt the file
 * for every call and seek to that offset, so parse must succeed first and must leave systemIP and
 * algorithm set. getKeyFileEncKey fetches a key from a server once and caches it in XOR-masked
 * form.
 */
package com.lantatro.keyfile;

import com.lantatro.crypto.Cipher;
import com.lantatro.crypto.CipherException;
import com.lantatro.crypto.CipherInputStream;
import com.lantatro.packet.Packet;
import com.lantatro.packet.PacketData;
import com.lantatro.packet.PacketDataList;
import com.lantatro.packet.PacketHelper;
import com.lantatro.sckm.SCKMClient;
import com.lantatro.security.ByteArrayKey;
import com.lantatro.security.Key;
import com.lantatro.security.KeyFactory;
import com.lantatro.util.Log;
import com.lantatro.util.PropertyManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The file and hashtable fields, along with systemIP, algorithm, util, keyBlockCount and the
 * master-key fields, are inherited from KeyFileImpl and are filled in by parse.
 */
public final class KeyFileOffsetV4 extends KeyFileImpl {
	/**
	 * Decoding kinds for a field: the BYTE kinds are served by getValue and the CHAR kinds by
	 * getValueCharArray. The UNICODE variants are decoded from UTF-16LE.
	 */
	private static final int BYTE_TYPE         = 0;
	private static final int CHAR_TYPE         = 1;
	private static final int BYTE_UNICODE_TYPE = 2;
	private static final int CHAR_UNICODE_TYPE = 3;
	
	/**
	 * Parallel tables indexed by the same position. For example, "key" is at index 1, so its type
	 * is BYTE_TYPE, its data type is 603 and its length is 0. A name that is not listed gets -1
	 * from every lookup.
	 */
	private static final String FIELD_NAME[] = {
		"id",
		"key",
		"idName",
		"indexInfo",
		"accessClassID",
		"onlineGradeAuth",
		"offlineGradeAuth",
		"onlineCountRead",
		"onlineCountPrint",
		"offlineCountRead",
		"offlineCountPrint",
		"privateKey",
		"publicKey",
		"groupPath"
	};

	private static final int FIELD_TYPE[]      = { 
		CHAR_UNICODE_TYPE, BYTE_TYPE, CHAR_UNICODE_TYPE, CHAR_UNICODE_TYPE, CHAR_UNICODE_TYPE, BYTE_UNICODE_TYPE, BYTE_UNICODE_TYPE,
		BYTE_TYPE, BYTE_TYPE, BYTE_TYPE, BYTE_TYPE, CHAR_TYPE, CHAR_TYPE, CHAR_UNICODE_TYPE
	};
	
	private static final int FIELD_DATA_TYPE[] = { 
		3014, 603, 3015, 3059, 10, 3133, 3134, 107, 108, 3080, 3085, 4042, 4043, 19
	};

	private static final int FIELD_LENGTH[]    = { 
		128, 0, 50, 128, 1024, 76, 76, 4, 4, 4, 4, 0, 0, 1024
	};
	
	/**
	 * Holds the header lists read by parseBody, and additional lists are appended for each later
	 * key block. It is null until parse succeeds, so every getter that reads packet needs parse to
	 * have run first.
	 */
	private Packet packet;
	
	private String identifier;
	
	/**
	 * Only the XOR of the server key with mask is kept, and XORing again with mask gives the key
	 * back. Both fields stay null until the first successful getKeyFileEncKey call.
	 */
	private byte[] keyFileEncKey = null;
	private byte[] mask = null;
	
	public KeyFileOffsetV4(String fileName) throws KeyFileException {
		super(fileName);
	} // end of KeyFileOffsetV4(String)
	
	public Packet getPacket() {
		return packet;
	}

	@Override
	public int getKeyType() throws KeyFileException {
		// An unrecognised key type becomes a KeyFileException with code 3014 rather than a default
		// value.
		int keyType = util.byteArrayToInt(packet.getValue(1, 3128), 0);
		switch(keyType) {
			case T_MAC_KEY   : return MAC_KEY;
			case T_DAC_KEY   : return DAC_KEY;
			case T_GRADE_KEY : return GRADE_KEY;
			case T_DUTY_KEY  : return DUTY_KEY;
			default : throw new KeyFileException(3014, "getKeyType() FAIL - keyType = " + keyType);
		} // end of switch
	} // end of getKeyType()
	
	@Override
	public int getVersion() {
		return VERSION_4;
	} // end of getVersion()
	
	@Override
	public int getRequestKeyCount() {
		int userKeyCount    = util.byteArrayToInt(packet.getValue(1, 3129), 0);
		int groupKeyCount   = util.byteArrayToInt(packet.getValue(1, 3130), 0);
		int categoryKeyCount= util.byteArrayToInt(packet.getValue(1, 3131), 0);
		int gradeKeyCount   = util.byteArrayToInt(packet.getValue(1, 3132), 0);
		int approachGroupKeyCount = util.byteArrayToInt(packet.getValue(1, 4220), 0);
		// Sums five counters from header list 1. For example, 2 user + 1 group + 0 category + 3
		// grade + 0 approach-group keys gives 6.
		return userKeyCount + groupKeyCount + categoryKeyCount + gradeKeyCount + approachGroupKeyCount;
	} // end of getRequestKeyCount()
	
	public String getIdentifier() {
		return identifier;
	} // end of getIdentifier()

	@Override
	public String getServerID() {
		String serverID = null;
		// Any failure, including a missing field or a decoding error, is logged and turned into an
		// empty string instead of being thrown.
		try {
			//1526 : 서버 ID (Server ID)
			serverID = new String(packet.getValue(1, 1526), "UTF-16LE").trim();
		} catch (Exception e) {
			Log.getInstance().out(e.toString());
			serverID = "";
		}
		return serverID;
	}

	@Override
	public String getServerName() {
		String serverName = null;
		try {
			//1527 : 서버명 (Server Name)
			serverName = new String(packet.getValue(1, 1527), "UTF-16LE").trim();
		} catch (Exception e) {
			Log.getInstance().out(e.toString());
			serverName = "";
		}
		return serverName;
	}

	@Override
	public byte[] getHeaderKey() {
		// Field 4069 of list 1 holds an encrypted header key. When it is present, it is decrypted
		// with AES under the inherited header key.
		byte[] headerKey = packet.getPacketDataList(1).getValue(4069);
		if (headerKey != null) {
			try {
				Cipher cipher = null;
				cipher = Cipher.getInstance("AES");
				cipher.init(Cipher.DECRYPT_MODE, super.getHeaderKey());
				return cipher.update(headerKey);
			} catch (CipherException e) {
				Log.getInstance().out(e.toString());
			}
		}
		// Reached when field 4069 is absent or when decryption throws CipherException; in both
		// cases the inherited key is returned unchanged.
		return super.getHeaderKey();
	}
	
	public byte[] getKeyFileEncKey() throws KeyFileException {
		// After the first success, the server is not contacted again, and the cached value is
		// unmasked on each call.
		if (keyFileEncKey != null) {
			return util.xor(keyFileEncKey, mask);
		}

		String ServerIP   = PropertyManager.getInstance().readString("ServerIP", "");
		int    ServerPort = PropertyManager.getInstance().readInteger("ServerPort", 62001);
		// The server address and port come from properties, and the port defaults to 62001 when
		// none is configured.
		SCKMClient client = new SCKMClient(ServerIP, ServerPort, true);
		Packet sendPacket = null;
		Packet receviePacket = null;

		try {
			client.connect();

			// The request is packet type 907 carrying data item 3128 with the value 1. Its reply
			// is checked for an error code before any value is read from it.
			sendPacket = new Packet(907);

			 sendPacket.add(new PacketData(
			 3128, 1));

			client.sendPacket(sendPacket.getStream());

			receviePacket = new Packet(client.receivePacket());
			PacketHelper.getInstance().checkErrorCode(receviePacket);
			
			byte[] encKey = receviePacket.getPacketDataList(1).getValue(4069);
			
			// If the reply has no 4069 value, the system IP from util is used as the key instead.
			if(encKey == null) {
				encKey = util.getSystemIP();
				Log.getInstance().out("KeyFileOffsetV4 encKey["+encKey+"]");
			}
			
			 KeyFactory keyFactory =KeyFactory.getInstance("ARIA");
			 Key securityKey = keyFactory.generateSecurity();
			
			 // The bytes of a freshly generated ARIA key serve as the XOR mask for the cached
			 // value.
			 mask = ((ByteArrayKey) securityKey).getKey();
			
			 keyFileEncKey = util.xor(encKey, mask);
			 encKey = null;
		} catch (Exception e) {
			Log.getInstance().out(e);
			// Any failure during the exchange, including connect, send, receive or error-code
			// checks, is reported as code 3040, and the cache stays unset.
			throw new KeyFileException(3040, "getKeyFileEncKey() FAIL - " + e);
		} finally {
			if (sendPacket != null) {
				sendPacket.clear();
				sendPacket = null;
			}
			if (receviePacket != null) {
				receviePacket.clear();
				receviePacket = null;
			}
			// Disconnect errors are swallowed so that cleanup cannot hide the original result or
			// exception.
			if (client.isConnected()) {
				try {
					client.disconnect();
				} catch (Exception e) {
				}
			}
		}
		return util.xor(keyFileEncKey, mask);
	}

	@Override
	public void checkService(String serviceID) throws Exception {
		PacketDataList confirmInfoList = packet.getPacketDataList(0);
		PacketDataList serviceInfoList = null;
		String _serviceID = null;
		long curTime = util.getTimeInMillis();
		long downloadTime = 0l;
		long validTime = 0l;
		
		// Each entry of list 0 describes one service. The first entry whose 3002 value equals
		// serviceID decides the outcome, and later entries are never examined.
		for (int i = 0; i < confirmInfoList.getCount(); i++) {
			serviceInfoList = confirmInfoList.getPacketDataList(i);
			
			//3002 : phsService  (서비스 ID)
			byte[] bytes = serviceInfoList.getValue(3002);
			if (bytes != null) {
				_serviceID = new String(bytes, "UTF-16LE");
				if (_serviceID.equals(serviceID)) {
					//3006 : phsAccess (접근 권한)
					bytes = serviceInfoList.getValue(3006);
					// Access is granted only when field 3006 decodes to exactly "1"; anything
					// else, or a missing value, throws "not authentication".
					if (bytes != null && new String(bytes, "UTF-16LE").equals("1")) {
						// The download time is read from field 1311 of the last data list in
						// packet.
						downloadTime = util.getTimeInMillis(packet.getValue(packet.getCount()-1, 1311));

						if (curTime < downloadTime) {
							throw new KeyFileException(3030, "Modified system time. (curTime < downloadTime)");
						}
						// A file modified earlier than its own recorded download time is rejected
						// just as a clock set before that time is.
						if (file.lastModified() < downloadTime) {
							throw new KeyFileException(3030, "Modified keyfile time. (file.lastModified() < downloadTime)");
						}						
												
						//133 : 사용가능 일수
						byte[] _validTime = serviceInfoList.getValue(133);
						if (_validTime == null) {
							validTime = file.lastModified();
						} else {
							// Field 133 is a number of days that is added to the file's
							// modification time. For example, 30 days adds 30 × 86400000 =
							// 2,592,000,000 ms. When the field is absent, the service expires at
							// the modification time itself.
							validTime = file.lastModified()+util.byteArrayToInt(_validTime, 0)*86400000L;
						}
						
						if (curTime > validTime) {
							throw new KeyFileException(3030, "The program has expired. (curTime > validTime)");
						}
						
						//4127 : NeedSecureProperty (클라이언트 Property 보안 설정 필수 여부) 사용값 : 1
						bytes = serviceInfoList.getValue(4127);
						// When field 4127 is "1", the service also demands that the property file
						// be in secure mode.
						if (bytes != null && new String(bytes, "UTF-16LE").equals("1")) {
							if (!PropertyManager.getInstance().isSecureProperty()) {
								throw new KeyFileException(5010, "Not secure property file.");
							}
						}
						// Success is a plain return, and every other path through this method
						// throws.
						return;
					} else {
						throw new KeyFileException(3030, "The program is not authentication.");
					}
				}
			}
		}
	
		// Also reached when list 0 is empty or when no entry carries a matching 3002 value.
		throw new KeyFileException(3030, "Invalid ServiceID : " + serviceID);		
	}
	
	@Override
	protected void parse() throws KeyFileException {
		FileInputStream fis = null;
		if (false == file.exists()) {
			throw new KeyFileException(-31, "parse() FAIL - file = " + file);
		}
		
		BufferedInputStream bis = null;
		try {
				// The first ten bytes are read unencrypted and select the cipher, and the
				// decrypting streams below skip these ten bytes again.
				byte[] _identifier = new byte[10];
				
				fis = new FileInputStream(file);
				fis.read(_identifier);
				identifier = new String(_identifier);

				if ("SCSLR00400".equals(identifier)) {
					algorithm = "AES";
				} else if ("SCSLA00400".equals(identifier)) {
					algorithm = "ARIA";
				} else if ("".equals(identifier)) {
					algorithm = "";
				} else {
					throw new KeyFileException(3021);
				}
				
				// Encrypted Key File
				Cipher cipher = Cipher.getInstance(algorithm);
				
				// In this mode, system IPs are tried by index until one decrypts the body without
				// parseBody failing. The loop ends with code 3020 when util returns null or when
				// the index reaches 1024.
				if(PropertyManager.getInstance().readInteger("useWindowsKeyFile", 0) == 1) {
					for(int idx = 0;;idx++) {
						byte[] systemIP = util.getSystemIP(idx);
						Log.getInstance().out("KeyFileOffsetV4 useWindowsKeyFile use(1)");
						if(systemIP == null) {
							throw new KeyFileException(3020);
						} else if(idx >= 1024) {
							throw new KeyFileException(3020);
						}
						// The cipher is re-initialised with the candidate key for every attempt,
						// and a fresh stream is opened on the file each time.
						cipher.init(1, systemIP);

						// KEY FILE 읽기
						bis = new BufferedInputStream(
								new FileInputStream(file),
								PropertyManager.getInstance().readInteger("FileBufferSize", 65536));
						CipherInputStream cis = new CipherInputStream(bis, cipher);
						bis = new BufferedInputStream(cis, 1024);
						bis.skip(10); //!!!!!! '10' is file's header
						
						try {
							parseBody(bis);
							this.systemIP = systemIP;
							break;
						} catch(KeyFileException kFe) {
							//다음 시스템 번호로 다시 시도한다.
							bis.close();
							// A failed parse only closes the stream and moves on. Because
							// parseBody clears hashtable first, a later attempt starts from an
							// empty table.
							continue;
						}
					}
				} else {
					byte[] systemIP = util.getSystemIP();
					
					Log.getInstance().out("KeyFileOffsetV4 useWindowsKeyFile not use(0)");
					cipher.init(1, systemIP);

					// KEY FILE 읽기
					bis = new BufferedInputStream(
							new FileInputStream(file),
							PropertyManager.getInstance().readInteger("FileBufferSize", 65536));
					CipherInputStream cis = new CipherInputStream(bis, cipher);
					bis = new BufferedInputStream(cis, 1024);
					bis.skip(10); //!!!!!! '10' is file's header
					
					// In this mode there is only one candidate key, so a parse failure propagates
					// as the parseBody exception.
					parseBody(bis);
					this.systemIP = systemIP;
				}
			
	    } catch (OutOfMemoryError OOM) {
			// Allocation, I/O and cipher failures are each mapped to their own KeyFileException
			// code. A CipherException keeps its own number.
			throw new KeyFileException(-11, OOM.toString());
	    } catch (FileNotFoundException FNFE) {
			throw new KeyFileException(3000, FNFE.toString());
	    } catch (IOException IOE) {
			throw new KeyFileException(-61, IOE.toString());
		} catch (CipherException e) {
			Log.getInstance().out(e);
			throw new KeyFileException(e.getExceptionNo());
	    } finally {
	    	try {
	    		if (fis != null) {
	    			fis.close();
	    			fis = null;
	    		}
	    		
	    		if (bis != null) {
	    			bis.close();
	    			bis = null;
	    		}
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
		}
		
		// load master key
		tMasterKey = packet.getValue(1, 601);
		try {
			// The master keys are read from list 1 after the streams are closed. The private and
			// public keys are decoded with the platform default charset and are left unchanged
			// when absent.
			byte tBuf[] = packet.getValue(1, 4042);
			if( tBuf != null ) tMasterPrivateKey = (new String(tBuf)).toCharArray();
			
			tBuf = packet.getValue(1, 4043);
			if( tBuf != null ) tMasterPublicKey = (new String(tBuf)).toCharArray();
		} catch(Exception e) {
			throw new KeyFileException(-61, e.toString());
		}
	} // end of parse()
	
	@Override
	public void clear() {
		super.clear();
		if (packet != null) {
			packet.clear();
		}
	}
	
	private void parseBody(InputStream is) throws KeyFileException {
		// The table is reset so that a retry from parse does not keep names from a key that
		// failed.
		hashtable.clear();
		
		packet = new Packet(is, 2);
		
		// A non-positive integer after the header packet marks the body as invalid for this key,
		// which is the signal the retry loop in parse depends on.
		if (util.getInt(is) <= 0) {
			throw new KeyFileException(3020);
		}
		
		try {
			int offset         = 0;
			int infoListLength = 0;
			int totalBlockCount       = util.getInt(is);
			for (int i = 0; i < totalBlockCount; i++) {
				infoListLength = util.getInt(is);
				// The offset is the number of bytes still available when an info list begins.
				// getValue later turns it back into a position measured from the start of the
				// body.
				offset = is.available();
				
				int infoType      = 0;
				int infoLength    = 0;
				int infoCount     = util.getInt(is);
				for (int ii = 0; ii < infoCount; ii++) {
					util.getInt(is); // Packet type
					infoType      = util.getInt(is);
					infoLength    = util.getInt(is);
					if (infoType == 0) {
						throw new KeyFileException(3020);
					} else if (infoType == 3014) { //3014 : PHSINFO_ServiceName
						// Service names are stored lower-cased and trimmed, so each name maps to
						// the offset of its own list. A duplicate name overwrites the earlier
						// offset.
						hashtable.put(new String(util.getByte(is, infoLength), "UTF-16LE").toLowerCase().trim(), new Integer(offset));
					} else {
						util.getByte(is, infoLength);
					}
				} // end of for()
			} // end of for()
			
			// Counts the key blocks. The first block has already been read, and the loop adds one
			// for each further block while more than 16 bytes remain.
			keyBlockCount = 1;
			while (is.available() > 16) {
				Packet headPacket = new Packet(is, 1);
				// Each further block's header list is appended after the lists already in packet,
				// so its index equals the number of lists at that point.
				packet.add(packet.getCount(), headPacket.getPacketDataList(0));
				if (util.getInt(is) <= 0) {
					throw new KeyFileException(3020);
				}
				
				offset = 0;
				infoListLength = 0;
				totalBlockCount       = util.getInt(is);
				for (int i = 0; i < totalBlockCount; i++) {
					infoListLength = util.getInt(is);
					offset = is.available();
					
					int infoType      = 0;
					int infoLength    = 0;
					int infoCount     = util.getInt(is);
					for (int ii = 0; ii < infoCount; ii++) {
						util.getInt(is); // Packet type
						infoType      = util.getInt(is);
						infoLength    = util.getInt(is);
						if (infoType == 0) {
							throw new KeyFileException(3020);
						} else if (infoType == 3014) { //3014 : PHSINFO_ServiceName
							hashtable.put(new String(util.getByte(is, infoLength), "UTF-16LE").toLowerCase().trim(), new Integer(offset));
						} else {
							util.getByte(is, infoLength);
						}
					} // end of for()
				} // end of for()
				keyBlockCount++;
			}
			Log.getInstance().out("parseBody end available() : " + is.available());
			
		} catch(Exception e) {
			Log.getInstance().out(e);
			// Any exception raised while scanning blocks, including I/O and decoding errors, is
			// collapsed into code 3020.
			throw new KeyFileException(3020);
		}
		
		Log.getInstance().out("parseBody end hashtable count = " + hashtable.size());
	} // end of parseBody(InputStream)
	
	@Override
	public byte[] getValue(String id, String value) throws KeyFileException {
		// Only ids that parse recorded can be queried, and each query decrypts the file again from
		// the start.
		if (false == containsKey(id)) {
			throw new KeyFileException(3001, "getValue(" + id + ", " + value + ")");
		}
		
		if ("id".compareTo(value) == 0) return id.getBytes();
		// Fields that are unknown or of a CHAR kind return null here without touching the file.
		if (BYTE_TYPE != getValueType(value) && BYTE_UNICODE_TYPE != getValueType(value)) return null;
		
		InputStream is = null;
		try {
			// get infomation list position
			int offset = (Integer) hashtable.get(new String(id).toLowerCase());
			
			// open key file
			Cipher cipher = Cipher.getInstance(algorithm);
			cipher.init(Cipher.DECRYPT_MODE, systemIP);
			
			BufferedInputStream bis = new BufferedInputStream(
										new FileInputStream(file),
										PropertyManager.getInstance().readInteger("FileBufferSize", 65536));
			CipherInputStream cis = new CipherInputStream(bis, cipher);
			is = new BufferedInputStream(cis, 1024);
			is.skip(10); //!!!!!! '10' is file's header
			
			// move postion
			int infoOffset = is.available() - offset;
			byte outBuf[] = new byte[1024];
			
			// Seeks to infoOffset. For example, with 5000 bytes available and a stored offset of
			// 3000, infoOffset is 2000. AES skips 1024 bytes and then reads 976. For ARIA, when
			// infoOffset is 3000, it skips 1024, reads one 1024-byte block into outBuf to reach
			// 2048, and then reads the remaining 952 bytes.
			if ("AES".compareTo(algorithm) == 0 || infoOffset < 1024) {
				is.skip((infoOffset / 1024) * 1024);
			} else {
				is.skip((infoOffset / 1024) * 1024 - 1024);
				is.read(outBuf, 0, 1024);
			}
			
			if((infoOffset % 1024) != 0) {
				// When fewer than 1024 bytes are buffered, the next chunk is read directly from
				// the cipher stream and replaced by an in-memory stream. The bytes to discard are
				// then reduced by the difference between what was buffered and what was read.
				if(is.available() < 1024) {
					int available = is.available();
					int readCount = cis.read(outBuf, 0, outBuf.length);
					is.close();
					is = new ByteArrayInputStream(outBuf, 0, readCount);
					is.read(outBuf, 0, (infoOffset % 1024) - (available - readCount));
				} else {
					is.read(outBuf, 0, (infoOffset % 1024));
				}
			}
			
			// read file
			int valueDataType = getValueDataType(value);
			int infoType   = 0;
			int infoLength = 0;
			// Walks the entries of the list until one has the requested data type. A zero type
			// ends the search with null, and the other entries are skipped by their length.
			int infoCount  = util.getInt(is);
			for (int ii = 0; ii < infoCount; ii++) {
				util.getInt(is); // Packet type
				infoType      = util.getInt(is);
				infoLength    = util.getInt(is);
				if (infoType == 0) {
					return null;
				} else if (infoType == valueDataType) {
					byte[] tmp = util.getByte(is, infoLength);
					// BYTE_UNICODE values are converted from UTF-16LE to the platform default
					// encoding before they are returned.
					if (BYTE_UNICODE_TYPE == getValueType(value)) {
						return new String(tmp, "UTF-16LE").getBytes();
					}
					return tmp;
				} else {
					util.getByte(is, infoLength);
				}
			} // end of for()
			return null;
		} catch(CipherException e) {
			Log.getInstance().out(e);
			throw new KeyFileException(e.getExceptionNo());
		}catch(Exception e) {
			Log.getInstance().out(e);
			throw new KeyFileException(-61);
		} finally {
			try {
				if (is != null) {
					is.close();
					is = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	} // end of getValue(String, String)
	
	@Override
	public char[] getValueCharArray(String id, String value) throws KeyFileException {
		if (false == containsKey(id)) {
			throw new KeyFileException(3001, "getValueCharArray(" + id + ", " + value + ")");
		}
		
		if ("id".compareTo(value) == 0) return id.toCharArray();
		// Mirrors getValue but serves the CHAR kinds. An unknown field or a BYTE kind returns null
		// without opening the file.
		if (CHAR_TYPE != getValueType(value) && CHAR_UNICODE_TYPE != getValueType(value)) return null;
		
		InputStream is = null;
		try {
			// get infomation list position
			int offset = (Integer) hashtable.get(new String(id).toLowerCase());
			
			// open key file
			Cipher cipher = Cipher.getInstance(algorithm);
			cipher.init(Cipher.DECRYPT_MODE, systemIP);
			
			BufferedInputStream bis = new BufferedInputStream(
										new FileInputStream(file), 
										PropertyManager.getInstance().readInteger("FileBufferSize", 65536));
			CipherInputStream cis = new CipherInputStream(bis, cipher);
			is = new BufferedInputStream(cis, 1024);
			is.skip(10); //!!!!!! '10' is file's header
			
			// move postion
			int infoOffset = is.available() - offset;
			byte outBuf[] = new byte[1024];
			
			// Uses the same seek as getValue: AES skips whole 1024-byte units, while ARIA stops
			// one unit short and reads that unit through outBuf.
			if ("AES".compareTo(algorithm) == 0 || infoOffset < 1024) {
				is.skip((infoOffset / 1024) * 1024);
			} else {
				is.skip((infoOffset / 1024) * 1024 - 1024);
				is.read(outBuf, 0, 1024);
			}
			
			if((infoOffset % 1024) != 0) {
				if(is.available() < 1024) {
					int available = is.available();
					int readCount = cis.read(outBuf, 0, outBuf.length);
					is.close();
					is = new ByteArrayInputStream(outBuf, 0, readCount);
					is.read(outBuf, 0, (infoOffset % 1024) - (available - readCount));
				} else {
					is.read(outBuf, 0, (infoOffset % 1024));
				}
			}
			
			// read file
			int valueDataType = getValueDataType(value);
			int infoType = 0, infoLength = 0, infoCount = util.getInt(is);
			for (int ii = 0; ii < infoCount; ii++) {
				util.getInt(is); // Packet type
				infoType   = util.getInt(is);
				infoLength = util.getInt(is);
				if (infoType == 0) {
					return null;
				} else if (infoType == valueDataType) {
					// CHAR_TYPE values use the platform default charset without trimming.
					// CHAR_UNICODE values are decoded from UTF-16LE and trimmed.
					if (CHAR_TYPE == getValueType(value)) {
						return new String(util.getByte(is, infoLength)).toCharArray();
					}
					return new String(util.getByte(is, infoLength), "UTF-16LE").trim().toCharArray();
				} else {
					util.getByte(is, infoLength);
				}
			} // end of for()
			return null;

		} catch(CipherException e) {
			Log.getInstance().out(e);
			throw new KeyFileException(e.getExceptionNo());
		}catch(Exception e) {
			Log.getInstance().out(e);
			throw new KeyFileException(-61);
		} finally {
			try {
				if (is != null) {
					is.close();
					is = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	} // end of getValueCharArray(String, String)
	
	/**
	 * Linear searches over FIELD_NAME; the matching index selects the entry from the parallel
	 * table, and -1 is returned when no name matches.
	 */
	private int getValueLength(String value) {
		int i = 0;
		for (i = 0; i < FIELD_NAME.length; i++) {
			if (FIELD_NAME[i].compareTo(value) == 0) {
				return FIELD_LENGTH[i];
			}
		}
		
		return -1;
	} // end of getValueLength(String)
	
	private int getValueType(String value) {
		int i = 0;
		for (i = 0; i < FIELD_NAME.length; i++) {
			if (FIELD_NAME[i].compareTo(value) == 0) {
				return FIELD_TYPE[i];
			}
		}
		
		return -1;
	} // end of getValueType(String)
	
	private int getValueDataType(String value) {
		int i = 0;
		for (i = 0; i < FIELD_NAME.length; i++) {
			if (FIELD_NAME[i].compareTo(value) == 0) {
				return FIELD_DATA_TYPE[i];
			}
		}
		
		return -1;
	} // end of getValueDataType(String)

	   //  배열을 문자열로 반환한다.
	   public String byte_to_str(byte[] bytevalue)
	   {
	     // Each signed byte value is followed by a dot, so {1, -2} becomes "1.-2.", and an empty
	     // array gives an empty string.
	     int i;
	     String bts = new String();
	     for(i=0; i < bytevalue.length ; i++)
	       bts += bytevalue[i]+".";
	     return bts;
	   }
}
