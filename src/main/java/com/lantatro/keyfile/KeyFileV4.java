/*
 * Loads a version 4 key file and answers queries about it. Parsing reads a 10-byte header that
 * picks AES or ARIA, decrypts the rest of the file using util.getSystemIP() as the key, wraps the
 * result in a Packet, and turns each entry of packet list 2 into one payload object chosen by key
 * type, stored in the inherited hashtable under its lowercased id. The getters, checkService and
 * getHeaderKey read straight from that Packet, so they depend on parsing having succeeded first.
 * getKeyFileEncKey works apart from the file: it fetches a key from an SCKM server once and caches
 * it XOR-masked with a random ARIA key.
 */
package com.lantatro.keyfile;

import com.lantatro.crypto.Cipher;
import com.lantatro.crypto.CipherException;
import com.lantatro.crypto.CipherUtil;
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

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

public final class KeyFileV4 extends KeyFileImpl{
	
	/**
	 * Decrypted key file body built by parseBody; null until parsing reaches that point, and
	 * emptied by clear.
	 */
	private Packet packet;
	/**
	 * Ten-character header read from the start of the file; it decides the cipher algorithm in
	 * parse.
	 */
	private String identifier;
	/**
	 * keyFileEncKey and mask stay null until the first successful getKeyFileEncKey call; after
	 * that they are only used as a pair, since XORing them together restores the key.
	 */
	private byte[] keyFileEncKey = null;
	private byte[] mask = null;
	
	public KeyFileV4(String fileName) throws KeyFileException {
		super(fileName);
	}

	public Packet getPacket(){
		return this.packet;
	}
	
	public int getKeyType() throws KeyFileException{
	    // Reads the type as an int from offset 0 of field 3128 in list 1, the same value parseBody
	    // uses to pick the payload class; any value outside the four known cases fails with code
	    // 3014.
	    final int keyType = util.byteArrayToInt(this.packet.getValue(1, 3128), 0);
	    switch(keyType){
	    case T_DUTY_KEY:
	        return DUTY_KEY;
	    case T_GRADE_KEY:
	    	return GRADE_KEY;
	    case T_DAC_KEY:
	    	return DAC_KEY;
	    case T_MAC_KEY:
	    	return MAC_KEY;
	    default: 
	    	throw new KeyFileException(3014, "getKeyType() FAIL - keyType = " + keyType);
	    }
	}
	
	public int getVersion() {
		return VERSION_4;
	}
	
	public String getIdentifier(){
		return identifier;
	}
	
  	public String getServerID(){
		
		String serverID = null;
 		
  		try {
			// A lookup or decoding failure is logged and becomes an empty string, so callers never
			// get null; trim drops leading and trailing characters up to space, NUL included.
			serverID = new String(this.packet.getValue(1, 1526), "UTF-16LE").trim();
		} catch (Exception e) { 
			Log.getInstance().out(e.toString());
			serverID = "";
		}
  		
		return serverID;
	}
	
	public String getServerName(){
		
		String serverName = null;
 		
  		try {
			// Same decoding and empty-string fallback as getServerID, applied to field 1527.
			serverName = new String(this.packet.getValue(1, 1527), "UTF-16LE").trim();
		} catch (Exception e) {
			Log.getInstance().out(e.toString());
			serverName = "";
		}
  		
		return serverName;
	}
  	 
  	public byte[] getHeaderKey(){
  		// When list 1 carries field 4069, it is treated as an AES-encrypted header key and
  		// decrypted with the parent's header key; if the field is absent or decryption throws, the
  		// parent's key is returned.
  		byte[] headerKey = this.packet.getPacketDataList(1).getValue(4069);
  		if(headerKey != null){
  			try{
  				Cipher cipher = Cipher.getInstance("AES");
            	cipher.init(Cipher.DECRYPT_MODE, super.getHeaderKey());
				return cipher.update(headerKey);
  			}catch(CipherException e){
  				Log.getInstance().out(e.toString());
  			}
  		}
  		return super.getHeaderKey();
  	}
  	
  	public byte[] getKeyFileEncKey() throws KeyFileException {
  		
  		// Cached path: later calls recombine the masked key without contacting the server.
  		if(keyFileEncKey != null){
  			return util.xor(keyFileEncKey, mask);
  		}
  		
  		// Server address comes from properties, defaulting to an empty host and port 62001.
  		String ServerIP = PropertyManager.getInstance().readString("ServerIP", "");
		int ServerPort = PropertyManager.getInstance().readInteger("ServerPort", 62001);
		  
		SCKMClient client = new SCKMClient(ServerIP, ServerPort, true);
		Packet sendPacket = null;
		Packet receviePacket = null;
			
		try{
			client.connect();
			 
			// The request is packet type 907 with field 3128 set to 1; the reply goes through
			// checkErrorCode before its key is read.
			sendPacket = new Packet(907);
			sendPacket.add(new PacketData(3128, 1));

			client.sendPacket(sendPacket.getStream());

			receviePacket = new Packet(client.receivePacket());

			PacketHelper.getInstance().checkErrorCode(receviePacket);
				
			byte[] encKey = receviePacket.getPacketDataList(1).getValue(4069); 
			// A reply without field 4069 falls back to the system IP bytes, the same value parse
			// uses as its file key.
			if(encKey == null) {
				encKey = this.util.getSystemIP();
			}

			KeyFactory	keyFactory = KeyFactory.getInstance("ARIA");
			Key	securityKey = keyFactory.generateSecurity();
	            
			// keep the key only in masked form
			mask = ((ByteArrayKey)securityKey).getKey();
			// mask is assigned before keyFileEncKey, so if anything here throws, the cache check
			// above still sees null and the next call retries the server.
			keyFileEncKey = util.xor(encKey, mask);
				
			encKey = null;
	    
		} catch(Exception e){
			// Any failure is logged and rethrown as code 3040, leaving the cache unset.
			Log.getInstance().out(e);
			throw new KeyFileException(3040, "getKeyFileEncKey() FAIL - " + e);
		} finally{
			// Runs on success and failure alike: both packets are cleared and the connection is
			// closed, with disconnect errors ignored.
			if(sendPacket != null)	{ sendPacket.clear(); sendPacket = null; }
			if(receviePacket != null)	{ receviePacket.clear(); receviePacket = null; }
				
			if(client.isConnected()){
		    	try{client.disconnect();}catch(Exception ignore){}
		    }
		}
		
		return util.xor(keyFileEncKey, mask);
  	}
	
	public void checkService(String serviceID) throws Exception {

		// List 0 holds one sublist per service; only the first entry whose field 3002 decodes to
		// exactly serviceID is examined, and that entry either returns or throws.
		PacketDataList confirmInfoList = packet.getPacketDataList(0);
		
		PacketDataList serviceInfoList = null;
		byte[] bytes = null;
		String _serviceID = "";
		
		long curTime = util.getTimeInMillis();
		long downloadTime;
		long validTime;
		
		for(int i = 0; i < confirmInfoList.getCount(); i++) {
			serviceInfoList = confirmInfoList.getPacketDataList(i);
			
			bytes = serviceInfoList.getValue(3002);
			if(bytes != null) {
				_serviceID = new String(bytes, "UTF-16LE");
				
				if(_serviceID.equals(serviceID)) {
					  
					bytes = serviceInfoList.getValue(3006);
					// Field 3006 must decode to "1"; any other value, or no value, ends in the
					// not-authenticated error below.
					if(bytes != null && new String(bytes, "UTF-16LE").equals("1")) {

						// The download time from list 1 field 1311 must not be later than the
						// clock or the file's modification time; either case throws code 3030.
						downloadTime = util.getTimeInMillis(packet.getValue(1, 1311));
				 
						if(curTime < downloadTime) {
							throw new KeyFileException(3030, "Modified system time. (curTime < downloadTime)");
						}
							
						if(file.lastModified() < downloadTime) {
							throw new KeyFileException(3030, "Modified keyfile time. (file.lastModified() < downloadTime)");
						}

						// validity period in days, counted from the file's modification time
						bytes = serviceInfoList.getValue(133);
						if(bytes == null) {
							validTime = file.lastModified();
						} else {
							// Days are multiplied by a long constant, so the product is computed
							// in long and cannot overflow int; for 30 days this adds 2,592,000,000
							// ms. With no field 133 the limit is the modification time itself, so
							// any later clock reading counts as expired.
							validTime = file.lastModified() + ( util.byteArrayToInt(bytes, 0) * 86400000L );
						}
				 
						if(curTime > validTime) {
							throw new KeyFileException(3030, "The program has expired. (curTime > validTime)");
						}


						bytes = serviceInfoList.getValue(4127);
						// Field 4127 equal to "1" also requires a secure property file, failing
						// with code 5010 otherwise.
						if(bytes != null && new String(bytes, "UTF-16LE").equals("1") && PropertyManager.getInstance().isSecureProperty() == false) {
							throw new KeyFileException(5010, "Not secure property file.");
						}
	                    
						return;
					 
					}

					throw new KeyFileException(3030, "The program is not authentication.");
				} // serviceID equals
			} // if bytes != null
		} // for
		
		// Reached when no entry carries a matching service ID, including when list 0 is empty.
		throw new KeyFileException(3030, "Invalid ServiceID : " + serviceID);
 	
	}
	
	protected void parse() throws KeyFileException {
		
		FileInputStream fis = null;
		byte[] decryptBuf = null;
		
		// A missing file fails with code -31 before any stream is opened.
		if(false == file.exists()){
			throw new KeyFileException(-31, "parse() FAIL - file = " +  file);
		}

		try{
			byte[] _identifier = new byte[10];
			
			fis = new FileInputStream(file);
			// The first 10 bytes are the identifier, decoded with the platform default charset;
			// decryption below starts after these same 10 bytes.
			fis.read(_identifier);
			
			identifier = new String(_identifier);
			
			// One identifier selects AES and the other ARIA; an unrecognised header fails with
			// code 3021.
			if("SCSLR00400".equals(identifier)){
				algorithm = "AES";
			}else if("SCSLA00400".equals(identifier)){
				algorithm = "ARIA";
			}else if("".equals(identifier)){
				algorithm = "";
			}else{
				throw new KeyFileException(3021);
			}
			
			final Cipher cipher = Cipher.getInstance(this.algorithm);
            cipher.init(1, util.getSystemIP());
            
            // Decrypts the file from offset 10 into memory; a CipherException becomes code 3040
            // with the host address, and running out of memory becomes code -11.
            decryptBuf = CipherUtil.decryptFileToStream(cipher, file, 10);
			
		}catch(final FileNotFoundException _e){
			throw new KeyFileException(3000, _e.toString());
		}catch(final IOException _e){
			throw new KeyFileException(-61, _e.toString());
		}catch(CipherException _e){
			_e.printStackTrace();
			throw new KeyFileException(3040, "KeyFile decryption failure. " + util.getHostAddress());
		}catch(OutOfMemoryError _e){
			_e.printStackTrace();
			throw new KeyFileException(-11, "MEMORY ALLOCATE ERROR " + _e.toString());
		}finally{
			try{
				// The stream is closed whether reading succeeded or not, before parseBody runs.
				if(fis != null){fis.close(); fis = null;}
			}catch(Exception ignore){}
		}
		
		parseBody(decryptBuf);	

		// Master key material is copied from list 1 after the body is parsed: field 601 as raw
		// bytes, and fields 4042 and 4043, when present, decoded with the default charset into
		// chars.
		tMasterKey = packet.getValue(1, 601);
		 
		try {
			byte[] tBuf = packet.getValue(1, 4042);
			if(tBuf != null)	tMasterPrivateKey = new String(tBuf).toCharArray();
      
			tBuf = packet.getValue(1, 4043);
			if(tBuf != null)	tMasterPublicKey = new String(tBuf).toCharArray();
			 
		} catch (Exception e) {
			throw new KeyFileException(-61, e.toString());
		}
	}
	
	public void clear(){
		super.clear();
		// packet may still be null if parse never reached parseBody, hence the check.
		if(this.packet != null){this.packet.clear();}
	}
	
	/**
	 * Contract shared by the four payload classes: getDataType maps a public field name to a
	 * packet data type, and setField decodes that data into the field.
	 */
	public interface PayLoadInfo{
		public void setField(Field field, byte[] data) throws Exception;
		public int getDataType(String fieldName);
	}
	
	private void parseBody(final byte[] decryptBuf) throws KeyFileException{

		Class cls = null;
		Field[] fields = null;

		// Replaces any previous packet; the key type read here fixes both the reflected field set
		// and the payload class for every entry.
		this.packet = new Packet(decryptBuf);
		
		final int keyType = util.byteArrayToInt(this.packet.getValue(1, 3128), 0);
		
		switch(keyType){
	        case 16 :	cls = PayloadInfoDuty.class; break;
	        case 8:	cls = PayloadInfoGrade.class; break;
		    case 6 :	cls = PayloadInfoDAC.class; break;
		    case 1 :	cls = PayloadInfoMAC.class; break;
		    default:	throw new KeyFileException(3014, "parseBody() FAIL - keyType = " + keyType);
		}

		// getFields returns only public fields, so every public member of the payload class is a
		// candidate to fill.
		fields = cls.getFields();
		  
		// Old entries are dropped only after the key type is accepted; an unknown type leaves the
		// previous entries in place.
		this.hashtable.clear();
		 
		try{
			final PacketDataList packetDataList = packet.getPacketDataList(2);

			ArrayList<PacketDataList> arrayList = packetDataList.getArrayList();

			PacketData packetData = null;
			byte[] tmp = null;
	        
			char[] id = null;

			for(int i = 0; i < arrayList.size(); i++){

				PayLoadInfo plInfo = null;
				
				// A new payload object per entry; these cases match the switch above, which
				// already threw on any other type, so plInfo is never null here.
				switch(keyType){
					case 16 :	plInfo = new PayloadInfoDuty(); break;
					case 8:	plInfo = new PayloadInfoGrade(); break;
			        case 6 :	plInfo = new PayloadInfoDAC(); break;
			        case 1 :	plInfo = new PayloadInfoMAC(); break;
				}
				
				PacketDataList dataList = arrayList.get(i);
				
				// fill each public field from the packet data of its mapped type
				for(int idx = 0; idx < fields.length; idx++){
					// Unmapped names get -1; a field is set only when the entry has data of its
					// type, otherwise it keeps its initial value.
					int dataType = plInfo.getDataType(fields[idx].getName());
					packetData = dataList.getPacketData(dataType);
					if(packetData != null){
						tmp = packetData.getValue();
						plInfo.setField(fields[idx], tmp);         
					}
				}

				// The table key is the id field lowercased; an entry with no id data yields a key
				// of 128 NUL characters. Any failure in this loop becomes code 3020.
				id = (char[])cls.getField("id").get(plInfo);
				int size = id.length;
				this.hashtable.put(new String(id, 0, size).toLowerCase(), plInfo);
			}
 
		}catch(Exception e){
			Log.getInstance().out(e);
			throw new KeyFileException(3020);
		}
	}
	
	/**
	 * Payload built for key type 16; key pair strings use the default charset, and id and idName
	 * are decoded from UTF-16LE without trimming.
	 */
	public class PayloadInfoDuty implements PayLoadInfo{
		public char[] id = new char[128];
	    public byte[] key = new byte[0];
	    public char[] idName = new char[50];
	    public char[] privateKey = new char[0];
	    public char[] publicKey = new char[0];
	    
	    public void setField(Field field, byte[] data) throws Exception {
			byte[] tBuf = null;
			char[] cBuf = null;
			String fieldname = field.getName();
			if(fieldname.compareTo("key") == 0){
				tBuf = new byte[data.length];
				// key is copied into a new array sized to the data, so the payload does not share
				// the packet's buffer.
				System.arraycopy(data, 0, tBuf, 0, tBuf.length);
				field.set(this, tBuf);
			}else if((fieldname.compareTo("privateKey") == 0) || (fieldname.compareTo("publicKey") == 0)){
				cBuf = new String(data).toCharArray();
				field.set(this, cBuf);
			}else{
				cBuf = new String(data, "UTF-16LE").toCharArray();
				field.set(this, cBuf);
			}
	    }
	    
	    public int getDataType(String fieldname){
	    	if(fieldname.compareTo("id") == 0){
				return 3014;
			}else if(fieldname.compareTo("key") == 0){
				return 603;
			}else if(fieldname.compareTo("idName") == 0){
				return 3015;
			}else if(fieldname.compareTo("privateKey") == 0){
				return 4042;
			}else if(fieldname.compareTo("publicKey") == 0){
				return 4043;
			}
			return -1;
	    }
	}
	
	public class PayloadInfoGrade implements PayLoadInfo{
		public char[] id = new char[128];
	    public byte[] key = new byte[0];
	    public char[] idName = new char[50];
	    public char[] indexInfo = new char[128];
	    public char[] accessClassID = new char[1024];
	    /**
	     * The four count fields below are never assigned by setField; their data is written into
	     * these 76-byte buffers instead, so the fields keep their zero-filled arrays.
	     */
	    public byte[] onlineGradeAuth = new byte[76];
	    public byte[] offlineGradeAuth = new byte[76];
	    public byte[] onlineCountRead = new byte[4];
	    public byte[] onlineCountPrint = new byte[4];
	    public byte[] offlineCountRead = new byte[4];
	    public byte[] offlineCountPrint = new byte[4];
	    public char[] privateKey = new char[0];
	    public char[] publicKey = new char[0];
	    
	    public void setField(Field field, byte[] data) throws Exception {
			byte[] tBuf = null;
			char[] cBuf = null;
			String fieldname = field.getName();
			if(fieldname.compareTo("key") == 0){
				tBuf = new byte[data.length];
				System.arraycopy(data, 0, tBuf, 0, tBuf.length);
				field.set(this, tBuf);
			}else if((fieldname.compareTo("privateKey") == 0) || (fieldname.compareTo("publicKey") == 0)){
				cBuf = new String(data).toCharArray();
				field.set(this, cBuf);
			}else{
				// counts are stored inside the grade auth buffers at offsets 68 and 72
				if(fieldname.compareTo("onlineGradeAuth") == 0){
					// The converted data is copied from offset 0 and must fit the 76-byte buffer,
					// since arraycopy throws otherwise.
					tBuf = KeyFileV4.this.util.wideToByte(data);
					System.arraycopy(tBuf, 0, this.onlineGradeAuth, 0, tBuf.length);
				}else if(fieldname.compareTo("onlineCountRead") == 0){
					System.arraycopy(data, 0, this.onlineGradeAuth, 68, data.length);
				}else if(fieldname.compareTo("onlineCountPrint") == 0){
					System.arraycopy(data, 0, this.onlineGradeAuth, 72, data.length);
				}else if(fieldname.compareTo("offlineGradeAuth") == 0){
					tBuf = KeyFileV4.this.util.wideToByte(data);
					System.arraycopy(tBuf, 0, this.offlineGradeAuth, 0, tBuf.length);
				}else if(fieldname.compareTo("offlineCountRead") == 0){
					System.arraycopy(data, 0, this.offlineGradeAuth, 68, data.length);
				}else if(fieldname.compareTo("offlineCountPrint") == 0){
					System.arraycopy(data, 0, this.offlineGradeAuth, 72, data.length);
				}else{
					// Unlike the duty and DAC payloads, text fields here are trimmed after
					// UTF-16LE decoding.
					cBuf = new String(data, "UTF-16LE").trim().toCharArray();
					field.set(this, cBuf);
				}
			}
	    }
	    
	    public int getDataType(String fieldname){
			if(fieldname.compareTo("id") == 0){
				return 3014;
			}else if(fieldname.compareTo("key") == 0){
				return 603;
			}else if(fieldname.compareTo("idName") == 0){
				return 3015;
			}else if(fieldname.compareTo("indexInfo") == 0){
				return 3059;
			}else if(fieldname.compareTo("accessClassID") == 0){
				return 10;
			}else if(fieldname.compareTo("onlineGradeAuth") == 0){
				return 3133;
			}else if(fieldname.compareTo("offlineGradeAuth") == 0){
				return 3134;
			}else if(fieldname.compareTo("onlineCountRead") == 0){
				return 107;
			}else if(fieldname.compareTo("onlineCountPrint") == 0){
				return 108;
			}else if(fieldname.compareTo("offlineCountRead") == 0){
				return 3080;
			}else if(fieldname.compareTo("offlineCountPrint") == 0){
				return 3085;
			}else if(fieldname.compareTo("privateKey") == 0){
				return 4042;
			}else if(fieldname.compareTo("publicKey") == 0){
				return 4043;
			}
			return -1;
		}
	}
	
	/**
	 * DAC payload adds groupPath, decoded like id and idName from untrimmed UTF-16LE.
	 */
	public class PayloadInfoDAC implements PayLoadInfo{
		public char[] id = new char[128];
	    public byte[] key = new byte[0];
	    public char[] idName = new char[50];
	    public char[] groupPath = new char[1024];
	    public char[] privateKey = new char[0];
	    public char[] publicKey = new char[0];
	    
	    public void setField(Field field, byte[] data) throws Exception {
			byte[] tBuf = null;
			char[] cBuf = null;
			String fieldname = field.getName();
			if(fieldname.compareTo("key") == 0){
				tBuf = new byte[data.length];
				System.arraycopy(data, 0, tBuf, 0, tBuf.length);
				field.set(this, tBuf);
			}else if((fieldname.compareTo("privateKey") == 0) || (fieldname.compareTo("publicKey") == 0)){
				cBuf = new String(data).toCharArray();
				field.set(this, cBuf);
			}else{
				cBuf = new String(data, "UTF-16LE").toCharArray();
				field.set(this, cBuf);
			}
	    }
	    
	    public int getDataType(String fieldname){
	    	if(fieldname.compareTo("id") == 0){
				return 3014;
			}else if(fieldname.compareTo("key") == 0){
				return 603;
			}else if(fieldname.compareTo("idName") == 0){
				return 3015;
			}else if(fieldname.compareTo("privateKey") == 0){
				return 4042;
			}else if(fieldname.compareTo("publicKey") == 0){
				return 4043;
			}else if(fieldname.compareTo("groupPath") == 0){
				return 19;
			}
	    	return -1;
	    }
	}
	
	/**
	 * MAC payload carries only id, key and the key pair; its id is trimmed after UTF-16LE
	 * decoding.
	 */
	public class PayloadInfoMAC implements PayLoadInfo{
		public char[] id = new char[128];
	    public byte[] key = new byte[0];
	    public char[] privateKey = new char[0];
	    public char[] publicKey = new char[0];
	    
	    public void setField(Field field, byte[] data) throws Exception {
			byte[] tBuf = null;
			char[] cBuf = null;
			String fieldname = field.getName();
			if(fieldname.compareTo("key") == 0){
				tBuf = new byte[data.length];
				System.arraycopy(data, 0, tBuf, 0, tBuf.length);
				field.set(this, tBuf);
			}else if((fieldname.compareTo("privateKey") == 0) || (fieldname.compareTo("publicKey") == 0)){
				cBuf = new String(data).toCharArray();
				field.set(this, cBuf);
			}else{
				cBuf = new String(data, "UTF-16LE").trim().toCharArray();
				field.set(this, cBuf);
			}
	    }
	    
	    public int getDataType(String fieldname){
	    	if(fieldname.compareTo("id") == 0){
				return 3014;
			}else if(fieldname.compareTo("key") == 0){
				return 603;
			}else if(fieldname.compareTo("privateKey") == 0){
				return 4042;
			}else if(fieldname.compareTo("publicKey") == 0){
				return 4043;
			}
	    	return -1;
	    }
	}
}
