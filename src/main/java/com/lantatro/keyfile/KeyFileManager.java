package com.lantatro.keyfile;

import com.lantatro.crypto.Cipher;
import com.lantatro.crypto.CipherUtil;
import com.lantatro.util.Log;
import com.lantatro.util.PropertyManager;
import com.lantatro.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Caches loaded key files by their canonical path.
 */
public final class KeyFileManager {
	private Hashtable<String, KeyFile> hashtable 	= null;
	private ReadWriteLock lock 						= null;
	private String masterKeyWord 					= null;
	private Log log									= Log.getInstance();
	private static byte[] headKey 					= null;
	
	static {	//Static Array initialize
		// Placeholder key bytes
		headKey = new byte[16];
	}

	
	private static class Holder {
		public static KeyFileManager instance = new KeyFileManager();
	}

	private KeyFileManager() {
		hashtable = new Hashtable<String, KeyFile>();
		lock = new ReadWriteLock();
		
		String resource = "/resources/mKeyWord.info";
		
		try {
			//Get the master key information.
			InputStream is = KeyFileManager.class.getResourceAsStream(resource);
			Cipher cipher = Cipher.getInstance("AES");
			byte[] tmpKeyWord = CipherUtil.decryptStreamToStream(cipher, is, 0);
			masterKeyWord = new String(tmpKeyWord);	
		} catch (Exception e) {
			e.printStackTrace();
			masterKeyWord = "";
		}
	}

	/** Retrieve a instance of KeyFileManager. */
	public static KeyFileManager getInstance() {
		return Holder.instance;
	}
	
	/**
	 * Get the new KeyFile object .
	 * @param file The Key file object.
	 * @return KeyFile class object.
	 * @throws Exception
	 */
	public KeyFile getKeyFile(File file) throws Exception {
		if(false == file.exists()) {
			throw new KeyFileException(3000, "getKeyFile(" + file + ")");
		}
		
		if(hashtable.containsKey(file.getCanonicalPath()) == true){
			KeyFile keyFile = hashtable.get(file.getCanonicalPath());
			
			// Update 되었을 경우 새로운 데이터를 갱신한다.
			if(keyFile.isUpdate()){
				return write(file);
			} else {
				return read(file);
			}
		} else {
			return write(file);
		}
	}
	
	/**
	 * Get the new KeyFile object  using the Server ID & key type .
	 * @param file The Key file object.
	 * @param keyType The value of Key Type.
	 * @param serverID The value of Server ID.
	 * @return KeyFile class object.
	 * @throws Exception
	 */
	public KeyFile getKeyFile(File file, int keyType, String serverID) throws Exception {
		
		log.out("keyfile", "KeyFileManager.getKeyFile( " + file + ", " + keyType + ", " + serverID + ")");
		
		KeyFile keyFile = null;
		File keyFileDir = null;
		keyFileDir = new File(file.getAbsoluteFile().getParent());
		
		if(keyFileDir.exists() && keyFileDir.isDirectory()) {
			File[] files = keyFileDir.listFiles();
			
			for(int i = 0; i < files.length; i++) {
				if(files[i].isFile() && files[i].toString().endsWith(".sc")) {
					try{
						keyFile = getKeyFile(files[i]);
						
						log.out("keyfile", "KeyFileManager.getKeyFile(1) - " + serverID + ", " + keyFile.getServerID());
						
						//ServerID가 존재할 경우
						if( keyFile.getKeyType() == keyType && (keyFile.getServerID().equals(serverID)) && (keyFile.getServerID().length() != 0) ) {
							log.out("keyfile", "Found Key File(1) ( " + keyFile.getFile() + " ) - compare Server ID");
							return keyFile;
							
						}
						
						//ServerID가 널인 경우
						int nServerIDNullPass = PropertyManager.getInstance().readInteger("ServerIDNullPass", 0);
						
						// With ServerIDNullPass = 1, an empty server ID matches any key file of the key type.
						if(nServerIDNullPass != 1) {
							continue;
						}
						
						log.out("keyfile", "ServerIDNullPath[" + nServerIDNullPass + "]");
						
						if(keyFile.getKeyType() == keyType && serverID.length() == 0) {
							log.out("keyfile", "Found Key File(2) ( " + keyFile.getFile() + " ) - compare Server ID is null");
							return keyFile;
							
						}
						
					}catch (Exception e){
						log.out("keyfile", "KeyFileManager.getKeyFile() - " + files[i].getCanonicalPath() + " : " + e.toString());
					}
				}
			}
		}
		
		// No matching key file found
		log.out("keyfile", "throw NOT_FOUND_KEYFILE");
		throw new KeyFileException(3003);
	}
	
	/**
	 * Get the new KeyFile object  using the Server ID & key type .
	 * @param file The Key file object.
	 * @param keyType The value of Key Type.
	 * @param masterKey The master key Info for v4 keyfile.
	 * @param serverID The value of Server ID.
	 * @param algorithm The algorithm used to compare the master key.
	 * @return KeyFile class object.
	 * @throws Exception
	 */
	public KeyFile getKeyFile(File file, int keyType, byte[] masterKey, String serverID, String algorithm) throws Exception {
		
		log.out("keyfile", "KeyFileManager.getKeyFile( " + file + ", " + keyType + ", " + serverID + ")");
		
		KeyFile keyFile = null;
		File keyFileDir = null;
		keyFileDir = new File(file.getAbsoluteFile().getParent());
		
		if(keyFileDir.exists() && keyFileDir.isDirectory()) {
			File[] files = keyFileDir.listFiles();
			
			for(int i = 0; i < files.length; i++) {
				if(files[i].isFile() && files[i].toString().endsWith(".sc")) {
					try {
						keyFile = getKeyFile(files[i]);
						
						log.out("keyfile", "KeyFileManager.getKeyFile(2) - " + serverID + ", " + keyFile.getServerID());
						
						if( keyFile.getKeyType() == keyType && (keyFile.getServerID().equals(serverID)) && (keyFile.getServerID().length() != 0) ) {
							log.out("keyfile", "Found Key File(3) ( " + keyFile.getFile() + " ) - compare Server ID");
							return keyFile;
						}
						
						//ServerID가 널인 경우
						int nServerIDNullPass = PropertyManager.getInstance().readInteger("ServerIDNullPass", 0);
						
						// With ServerIDNullPass = 1, an empty server ID matches any key file of the key type.
						if(nServerIDNullPass != 1) {
							continue;
						}
						
						log.out("keyfile", "ServerIDNullPath[" + nServerIDNullPass + "]");
						
						if(keyFile.getKeyType() == keyType && serverID.length() == 0) {
							log.out("keyfile", "Found Key File(4) ( " + keyFile.getFile() + " ) - compare Server ID");
							return keyFile;
							
						}
					}catch (Exception e) {
						log.out("keyfile", "KeyFileManager.getKeyFile() - " + files[i].getCanonicalPath() + " : " + e.toString());
					}
				}
			}
			
			if(masterKey != null) {
				for(int i = 0; i < files.length; i++) {
					if(files[i].isFile() && files[i].toString().endsWith(".sc")) {
						try {
							keyFile = getKeyFile(files[i]);
							
							if(keyFile.getKeyType() == keyType && keyFile.compareMasterKey(masterKey, algorithm)) {
								log.out("keyfile", "Found Key File ( " + keyFile.getFile() + " ) - compare Master Key");
								
								return keyFile;
							} else {								//CatagoryKeyDectypt 속성에 따라 결과 값 변경
								int nCategoryKeyDecrypt = PropertyManager.getInstance().readInteger("CategoryKeyDecrypt", 0);
								
								if(nCategoryKeyDecrypt != 1) {
									continue;
								} else {
									log.out("keyfile","CategoryKeyDecrypt = 1");
								}
								
								return keyFile;
							}
						} catch (Exception e) {
							log.out("keyfile", "KeyFileManager.getKeyFile() - " + files[i].getCanonicalPath() + " : " + e.toString());
						}
					}
				}
			}
		}
		
		// No matching key file found
		log.out("keyfile", "throw NOT_FOUND_KEYFILE");
		throw new KeyFileException(3003);
	}
	
	public int getKeyFileCount(){
		return hashtable.size();
	}
	
	/**
	 * Get the KeyFile object in reading mode to object hashtable.
	 * @param file The KeyFile object represent the real disk file.
	 * @return The matched KeyFile object.
	 * @throws Exception Exception is thrown when hashtable has not the matched object with the parameter.
	 */
	private KeyFile read(File file) throws Exception{
		lock.readLock();
		try{
			KeyFile keyFile = hashtable.get(file.getCanonicalPath());
			slowly();
			keyFile.checkService(PropertyManager.getInstance().readString("ServiceID", ""));
			return keyFile;
		} finally{
			lock.readUnlock();
		}
	}
	
	/**
	 * Put the new KeyFile to the hashtable in writing mode.
	 * @param file The KeyFile object represent the real disk file.
	 * @return The matched KeyFile object.
	 * @throws Exception Exception is thrown when has not the matched. 
	 */
	private KeyFile write(File file) throws Exception{
		lock.writeLock();
		try{
			KeyFile keyFile = null;
			
			if(hashtable.containsKey(file.getCanonicalPath())){
				keyFile = hashtable.get(file.getCanonicalPath());
				if (false == keyFile.isUpdate()) {
					slowly();
					return keyFile;
				}
				keyFile.clear();	// 읽는 쪽이 없을 때(쓰기 잠금 안에서) 비운다
			}
			
			hashtable.remove(file.getCanonicalPath());
			
			if(isKeyFileV4(file)){
				if(PropertyManager.getInstance().readInteger("KeyFileOffset", 1) == 0){
					keyFile = new KeyFileV4(file.getCanonicalPath());
				} else {
					keyFile = new KeyFileOffsetV4(file.getCanonicalPath());
				}
			} else {
				if(PropertyManager.getInstance().readInteger("KeyFileOffset", 1) == 0){
					keyFile = new KeyFileV3(file.getCanonicalPath());
				} else {
					keyFile = new KeyFileOffsetV3(file.getCanonicalPath());
				}
			}
			
			keyFile.checkService(PropertyManager.getInstance().readString("ServiceID", ""));
			
			hashtable.put(file.getCanonicalPath(), keyFile);
			
			Log.getInstance().out("keyfile", this.toString());
	
			slowly();
			return keyFile;
		} finally{
			Log.getInstance().out("Load Key File : " + file.getCanonicalPath()+", Total Loading : " + hashtable.size());
			lock.writeUnlock();
		}
	}
	
	private void slowly(){
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
		}
	}
	
	public void clear()
	{		
		Enumeration<String> enums = hashtable.keys();
		KeyFile keyFile = null;
		String id = null;
		
		while (enums.hasMoreElements()) {
			id =  enums.nextElement();
			keyFile = hashtable.get(id);			
			keyFile.clear();	
		}	
		
		hashtable.clear();
	}
	
	/**
	 * Determine the MasterKey Like mKeyWord.info filed.
	 * @param tMasterKey
	 * @return If you use checkAuth return true.
	 */
	protected boolean isUseMasterKey(byte[] tMasterKey) {
		String keyWord = new String(tMasterKey, 0, 4);
		
		if(masterKeyWord.indexOf(keyWord) == -1){
			log.out("keyfile", "KeyFileManager.isUseMasterKey() - "+false);
			return false;
		}else{
			log.out("keyfile", "KeyFileManager.isUseMasterKey() - "+true);
			return true;
		}
	}
	
	/**
	 * 전달 받은 파일이 KeyFile V4인지 여부를 반환한다
	 * @param	file		KeyFile이라고 추측 되는 파일
	 * @return	true면 KeyFile V4 아니면 false
	 * @exception	KeyFileException	파일 포맷이 맞지 않거나 파일을 읽을 수 없을 경우
	 */
	private boolean isKeyFileV4(File file) throws KeyFileException
	{	
		byte[]	encHeadBuf  	= new byte[8];
		
		FileInputStream fis = null;
		
		try {
			fis = new FileInputStream(file);
			
			if (fis.read(encHeadBuf) != encHeadBuf.length)
			{
				throw new KeyFileException(3022,
				"isKeyFileV4() FAIL - file.length() = " + file.length());
			}			
			
			String	encHead = new String(encHeadBuf);
			
			if ("SCSLA004".equals(encHead)
			||	"SCSLR004".equals(encHead)
			||	"SCSLT004".equals(encHead))
			{
				return true;
			}
			else
			{
				return false;
			}
		} catch (KeyFileException e) {
			throw e;
		} catch (IOException e) {
			Log.getInstance().out(e);			
			throw new KeyFileException(3000);
		} finally {
			if(fis != null) 
			{
				try { 
					fis.close(); 
					fis = null; 
				} catch (Exception e1) {
				}
			}
		}
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\r\n=============================================================\r\n");
		Enumeration<String> enums = hashtable.keys();
		
		while (enums.hasMoreElements()) {
			String id =  enums.nextElement();
			long lastModified = hashtable.get(id).getLastModified();
			
			sb.append(id + " : " + Util.getInstance().getTimeToString(lastModified) + "\r\n");
		}
		
		sb.append("=============================================================\r\n");
		return sb.toString();
	}
}
