package com.lantatro.scsl;

import com.lantatro.crypto.Cipher;
import com.lantatro.crypto.CipherException;
import com.lantatro.crypto.CipherInputStream;
import com.lantatro.crypto.Hash;
import com.lantatro.crypto.HashException;
import com.lantatro.crypto.SCBase64;
import com.lantatro.file.EncFile;
import com.lantatro.file.EncFileException;
import com.lantatro.file.EncFileHeader;
import com.lantatro.file.EncFileHelper;
import com.lantatro.keyfile.KeyFile;
import com.lantatro.keyfile.KeyFileException;
import com.lantatro.keyfile.KeyFileManager;
import com.lantatro.security.ByteArrayKey;
import com.lantatro.security.Key;
import com.lantatro.security.KeyFactory;
import com.lantatro.util.Log;
import com.lantatro.util.PropertyManager;
import com.lantatro.util.Util;
import com.lantatro.util.Version;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * One call leaves per-instance state (slHeader, the two recipient lists, g_strID, checkExt) for
 * the next, while cacheHashtable and headKey are static and shared by all instances in the JVM.
 */
public class SLDsFile {

	/**
	 * Ten-byte tags written at the start of a document. getEncHeadString picks 004 in version-4
	 * mode, and otherwise 003 when the service linker icon flag is on and 002 when it is off;
	 * SCEncMemory chooses only between 003 and 002.
	 */
	final static String EncHead002 = "SCDSA00200";
	final static String EncHead003 = "SCDSA00300";
	final static String EncHead004 = "SCDSA00400";

	/**
	 * Marker at the start of the 15-byte pad block that follows a zero-filled final block.
	 * decryptFile and reEncrypt recognise a 15-byte final plaintext beginning with it and read the
	 * fill length stored right after it.
	 */
	static final String SFS_PAD_DISCRIPTOR = "SCDSZP";

	/**
	 * Header builder shared by the encrypt methods. Each method sets strSrcPath, nSimpleEnc and
	 * nAddCreatorGroupHieracy on it (encryptGrade also sets its grade fields) before serializing,
	 * so values from one call stay until the next call overwrites them.
	 */
	SLDsHeader slHeader = new SLDsHeader();
	Util util = Util.getInstance();
	SLBsUtil slUtil = SLBsUtil.getInstance();
	Log slLog = Log.getInstance();
	PropertyManager pManager = PropertyManager.getInstance();
	KeyFileManager kfManager = KeyFileManager.getInstance();

	/**
	 * Recipients for DAC documents, filled by addUserDAC with userDAC true. Each key is the list
	 * size at insertion, then ":KEY:", then the ID, so adding the same ID twice makes two entries,
	 * for example "0:KEY:u1" and then "1:KEY:u1".
	 */
	Hashtable<String, UserDACInfo> UserDACInfoList = new Hashtable<String, UserDACInfo>();
	/**
	 * Recipients for Grade documents, filled by addUserDAC with userDAC false and keyed the same
	 * way. encryptGrade removes entries not found in the DAC key file and clears the whole list
	 * when no DAC key file is given.
	 */
	Hashtable<String, UserDACInfo> UserGradeInfoList = new Hashtable<String, UserDACInfo>();

	/**
	 * Results of getCacheFileExists, which createEncryptFile switches on; USE_CACHE_FILE doubles
	 * as the success code 0 that createEncryptFile returns.
	 */
	static final int USE_CACHE_FILE = 0;
	static final int WAIT_CACHE_FILE = 1;
	static final int MAKE_CACHE_FILE = 2;
	/**
	 * Destination paths some call is currently producing, shared by every instance.
	 * getCacheFileExists adds a path before returning MAKE_CACHE_FILE, and createEncryptFile
	 * removes it when its encryption or wait ends, so a second caller for the same destination
	 * waits instead of writing the same file.
	 */
	static Hashtable<String, String> cacheHashtable = new Hashtable<String, String>();

	/**
	 * First recipient ID added while the target list was empty (either list); encryptDAC passes it
	 * to reEncrypt.
	 */
	String g_strID = new String();
	/**
	 * Body block size. Every full read of this size is treated as a middle block, and the tail and
	 * pad rules in encrypt, SCEncMemory, decryptFile and reEncrypt rely on it being a multiple of
	 * 16.
	 */
	final int ENC_BUFFER_SIZE = 1024;

	/**
	 * Key used to encrypt the serialized header when Algorithm is AES, to encrypt the whole
	 * rebuilt header in dsSetHeaderInfo, and to decrypt authInfo in both decrypt overloads.
	 */
	private static byte[] headKey = null;
	static {
		// header key placeholder (16 bytes)
		headKey = new byte[16];
	}

	/**
	 * Chooses tag 003 over 002 outside version-4 mode; setPropertyPath sets it from the
	 * useServiceLinkerIcon property.
	 */
	boolean useServiceLinkerIcon = false;

	private void setUseServiceLinkerIcon(boolean useServiceLinkerIcon) {
		slLog.out("setUseServiceLinkerIcon : " + useServiceLinkerIcon);
		this.useServiceLinkerIcon = useServiceLinkerIcon;
	}

	private boolean isUseServiceLinkerIcon() {
		return useServiceLinkerIcon;
	}

	/**
	 * Version-4 mode is off only when Algorithm is AES (the default) and DocumentVersion is not 4
	 * (default 3), so any other algorithm always gets version 4. For example, Algorithm=ARIA with
	 * DocumentVersion=3 gives true, AES with 3 gives false, and AES with 4 gives true.
	 */
	private boolean isUseDocumentV4() {
		if ("AES".equals(pManager.readString("Algorithm", "AES"))) {
			if (pManager.readInteger("DocumentVersion", 3) != 4) {
				return false;
			}
		}
		return true;
	}

	private String getEncHeadString() {
		if (isUseDocumentV4()) {
			return EncHead004;
		} else {
			if (isUseServiceLinkerIcon()) {
				return EncHead003;
			} else {
				return EncHead002;
			}
		}
	}

	/**
	 * Fills input from index 0 by repeated reads until the array is full or the stream ends, so a
	 * short count means end of stream, which the block logic in decryptFile depends on. It returns
	 * -1 only when the very first read finds the stream already at its end, and a partial count
	 * when the end comes mid-buffer.
	 */
	private int read(InputStream is, byte[] input, int offset, int len)
			throws Exception {
		int readCount = is.read(input, 0, input.length);
		int count;
		while (readCount < input.length && readCount != -1) {
			count = is.read(input, readCount, input.length - readCount);
			slLog.out("read() - sleep count(" + count + ") readCount("
					+ readCount + ")");
			if (count == -1) {
				return readCount;
			}
			readCount += count;
		}
		return readCount;
	}

	/**
	 * Exposes the shared header builder; makeGradeInfoList uses it for DecideEncTarget.
	 */
	public SLDsHeader getSLDsHeader() {
		return slHeader;
	}

	/*
	 * property 파일을 읽어 설정값을 변경한다.
	 * 
	 * String propertyPath : property file 위치
	 */
	public void setPropertyPath(String propertyPath) {

		// A failure to load the property file is only logged, and the rest of the method then runs
		// on whatever values PropertyManager already holds.
		try {
			pManager.setPropertyFile(propertyPath);
			slLog.out("INFO", "setPropertyPath() SUCCESS");
		} catch (Exception e) {
			slLog.out(e);
		}

		// Values 0 and -1 both turn the icon tag off; any other integer turns it on.
		int temp = pManager.readInteger("useServiceLinkerIcon", 0); // default
																	// 0

		setUseServiceLinkerIcon((temp == 0 || temp == -1) ? false : true);

		slLog.out("INFO", "Version : " + Version.version(), true);
		slLog.out("INFO", "propertyPath : " + propertyPath);
		slLog.setLogFilter(pManager.readString("LogFilter", "ERROR;WARNING;INFO"));

		String algorithm = pManager.readString("Algorithm", "AES");

		// KeyAlgorithm, which the encrypt and decrypt paths use for key-file keys, is derived
		// here: exactly "AES" gives AES, and every other Algorithm value, such as ARIA, gives RSA.
		if (algorithm.compareTo("AES") == 0) {
			pManager.setProperty("KeyAlgorithm", "AES");
		} else {
			pManager.setProperty("KeyAlgorithm", "RSA");
		}
	}

	/*
	 * 설정값을 변경한다.
	 * 
	 * String key : key String value : value
	 */
	public Object setProperty(String key, String value) {
		// Keeps KeyAlgorithm in step with Algorithm by the same rule as setPropertyPath before
		// storing the value itself; the return value is whatever PropertyManager.setProperty
		// returns.
		if ("Algorithm".equals(key)) {
			pManager.setProperty("KeyAlgorithm", "AES".equals(value) ? "AES" : "RSA");
		}
		return pManager.setProperty(key, value);
	}

	/*******************************************************************
	 * 설 명 : Master KeyFile과 ID, ID명으로 암호화한다.
	 * 
	 * @param keyFileName
	 * @param id
	 * @param IDname
	 * @param srcPath
	 * @param destPath
	 * @param nOption
	 *            = 0(암호화된 문서일때 복사), 그 외(암호화된 문서일때 재암호화)
	 * @return
	 *******************************************************************/
	public int createEncryptFile(String keyFileName, String id, String IDname,
			String srcPath, String destPath, int nOption) {
		// Encrypts srcPath to destPath as a MAC document, optionally reusing or waiting for a
		// destination another call is producing when the nEncCache property is 1. The return value
		// is 0 for a reused or completed cache file, the result of waitCache or encryptMAC, or
		// -61.
		slLog.out("INFO", "Version : " + Version.version(), true);
		slLog.out("createEncryptFile()");
		slLog.out("INFO", (":" + keyFileName + ":" + id + ":" + IDname + ":"
				+ srcPath + ":" + destPath + ":" + nOption + ":"));
		int nRet = 0;
		int cacheFileExists = MAKE_CACHE_FILE;
		try {
			// The check and the registration of destPath in cacheHashtable happen inside one
			// class-wide lock, so two threads asking for the same destination cannot both get
			// MAKE_CACHE_FILE.
			synchronized (SLDsFile.class) {
				cacheFileExists = getCacheFileExists(srcPath, destPath);
				slLog.out("cacheFileExists : " + cacheFileExists);
			}
			switch (cacheFileExists) {
			// An existing destination at least as large as the source is reused as it stands, and
			// 0 is returned.
			case USE_CACHE_FILE:
				nRet = cacheFileExists;
				break;
			case WAIT_CACHE_FILE:
				// Another call is building destPath, so waitCache polls until that file is
				// complete, the wait times out or the file vanishes.
				nRet = waitCache(srcPath, destPath);
				if (destPath != null) {
					try {
						// Removing the entry after the wait lets later callers judge the
						// destination by its size alone.
						cacheHashtable.remove(destPath);
					} catch (Exception e) {
					}
				}
				break;
			case MAKE_CACHE_FILE:
				// Builds the destination as a MAC document with system name "Server" and no simple
				// encryption. The entry added by getCacheFileExists is removed afterwards whether
				// or not encryption succeeded; when nEncCache is off no entry was added and the
				// removal changes nothing.
				nRet = encryptMAC(keyFileName, id, IDname, "Server", srcPath,
						destPath, 0, nOption);
				if (destPath != null) {
					try {
						cacheHashtable.remove(destPath);
					} catch (Exception e) {
					}
				}
				break;
			}

			return nRet;
		} catch (Exception e) {
			slLog.out(e);
			// -61 is the generic failure code this class uses for unexpected exceptions.
			return -61;
		}
	}

	/**
	 * 파일을 복호화 한다.<br>
	 * 
	 * @param srcPath
	 *            source file path
	 * @param destPath
	 *            destination file path
	 * @param nDocuStartPoint
	 *            document 시작 위치
	 * @param pEncKey
	 *            key
	 * @param algorithm
	 *            algorithm for document decryption
	 * @return 0 Success, 그 외 Error Number
	 */
	private int decryptFile(String srcPath, String destPath,
			int nDocuStartPoint, byte[] pEncKey, String algorithm) {
		// Opens srcPath and destPath and hands the body to the stream overload, returning its
		// code, or -61 when a stream cannot be opened.
		slLog.out("decryptFile()");
		slLog.out("INFO", ":" + srcPath + ":" + destPath + ":"
				+ nDocuStartPoint + ":" + algorithm + ":");

		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		try {
			bis = new BufferedInputStream(new FileInputStream(srcPath),
					pManager.readInteger("FileBufferSize", 64 * 1024));
			bos = new BufferedOutputStream(
					new FileOutputStream(destPath), pManager.readInteger(
							"FileBufferSize", 64 * 1024));
			// Both streams use the FileBufferSize property (64 KiB by default). Skipping
			// nDocuStartPoint bytes drops the header, so the stream overload sees only body
			// blocks.
			bis.skip(nDocuStartPoint);
			return decryptFile(bis, bos, pEncKey, algorithm);
		} catch (Exception e) {
			slLog.out(e);
			return -61;
		} finally {
			// The output is closed before the input. Close failures are ignored, so the code from
			// the stream overload stands.
			try {
				if (bos != null) {
					bos.close();
					bos = null;
				}
				if (bis != null) {
					bis.close();
					bis = null;
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 입력 스트림을 복호화하여 출력 스트림에 쓴다.<br>
	 * 
	 * @param is
	 *            복호화 대상 스트림.
	 */
	private int decryptFile(InputStream is, OutputStream os, byte[] pEncKey,
			String algorithm) {

		// Decrypts the body one block behind. Each full block's plaintext is held in outputBackup
		// and written only when the next read shows it was not the last, because a final
		// zero-filled block must be cut by the fill length in the 15-byte pad block after it. For
		// example, in a body of 1024 + 1024 + 16 bytes the first block is written on the second
		// read. The 16-byte tail decrypts to a pad block saying 14, so 1010 bytes of the second
		// block are written.
		try {
			byte[] input = new byte[ENC_BUFFER_SIZE];
			byte[] output = new byte[ENC_BUFFER_SIZE];
			byte[] outputBackup = new byte[ENC_BUFFER_SIZE + 16];

			int readCount = 0;
			int readCountBackup = 0;
			Cipher cipher = Cipher.getInstance(algorithm);
			cipher.init(Cipher.DECRYPT_MODE, pEncKey);
			boolean isFirst = true;
			while ((readCount = read(is, input, 0, input.length)) != -1) {
				readCountBackup = readCount;
				// A full read is never treated as the end of the body, so it goes through update()
				// rather than doFinal().
				if (readCount == input.length) {
					cipher.update(input, 0, input.length, output, 0);
					if (!isFirst) {
						os.write(outputBackup, 0, readCount);
					} else {
						isFirst = false;
					}
					// Keeps this block's plaintext until the next read decides how much of it to
					// write.
					System.arraycopy(output, 0, outputBackup, 0, readCount);
				} else {
					// A short final read of at least 16 bytes is trimmed to a multiple of 16 (520
					// becomes 512) and finished with doFinal(). A read of fewer than 16 bytes is
					// not decrypted at all.
					if (readCount > (16 - 1)) {
						if (readCount % 16 != 0) {
							readCount -= (readCount % 16);
						}
						output = cipher.doFinal(input, 0, readCount);
						// When the plaintext is shorter than the marker, padDiscriptor is set to
						// the marker itself. Such output cannot be 15 bytes long, so the length
						// test below sends it to the ordinary-tail branch.
						String padDiscriptor = null;
						if (output != null
								&& output.length >= SLDsFile.SFS_PAD_DISCRIPTOR
										.length()) {
							padDiscriptor = new String(output, 0,
									SLDsFile.SFS_PAD_DISCRIPTOR.length());
						} else {
							padDiscriptor = SLDsFile.SFS_PAD_DISCRIPTOR;
						}
						// Only a 15-byte plaintext beginning with SCDSZP is a pad block. The int
						// after the marker is the number of zero bytes that were appended to the
						// held block, and that many are left unwritten.
						if (output.length == 15
								&& SLDsFile.SFS_PAD_DISCRIPTOR
										.compareTo(padDiscriptor) == 0) {
							slLog.out("INFO", "decryptSize == 15");
							int padBlockSize = slUtil.GetInttoBytes(output,
									SLDsFile.SFS_PAD_DISCRIPTOR.length());
							os.write(outputBackup, 0,
									ENC_BUFFER_SIZE - padBlockSize);
						} else {
							// Otherwise the tail is ordinary data: the held block, if there is
							// one, is written whole, followed by the tail's plaintext.
							if (!isFirst) {
								os.write(outputBackup, 0, ENC_BUFFER_SIZE);
							}
							os.write(output, 0, output.length);
						}
					} else {
						// A tail under 16 bytes only releases the held block.
						if (!isFirst) {
							os.write(outputBackup, 0, ENC_BUFFER_SIZE);
						}
					}
				}

			}

			// When the body ends exactly on a block boundary, the loop stops on -1 after a full
			// read, so the last held block is still pending and is written here.
			if (readCountBackup == input.length) {
				os.write(outputBackup, 0, readCountBackup);
			}

			os.flush();
		} catch (CipherException e) {
			slLog.out(e);
			// Cipher failures return the cipher's own error number rather than -61.
			return e.getExceptionNo();
		} catch (Exception e) {
			slLog.out(e);
			return -61;
		}

		return 0;
	}

	/*******************************************************************
	 * 설 명 : Master KeyFile 과 ID, ID명으로 Memory 암호화한다.
	 * 
	 * @param keyFileName
	 * @param id
	 * @param IDname
	 * @param szsrcStream
	 * @param szdstStream
	 * @return 성공시 출력 크기, 실패시 에러 코드
	 *******************************************************************/
	protected int SCEncMemory(String keyFileName, String id, String IDname,
			byte[] szsrcStream, byte[] szdstStream) {

		// Builds a complete document in szdstStream and returns its length: a 10-byte tag, a
		// 4-byte header length, the encrypted header, then the body encrypted under a new 16-byte
		// key. The caller must size szdstStream for all of it. nIndex tracks the write position.
		int nIndex = 0;
		int nRet = 0;

		try {
			SLDsHeadInfo DSHead = new SLDsHeadInfo();
			byte[] serverTime = new byte[16];

			byte[] head = new byte[10];
			byte[] ctable = new byte[16];
			byte[] keyData = new byte[32];
			byte[] in = new byte[1024];
			byte[] out = new byte[1040];
			byte[] tempIn = new byte[32];

			// Key file names of two characters or fewer are rejected with 3001 before any key file
			// is opened.
			if (keyFileName.length() <= 2) {

				slLog.out("ERROR",
						"SCEncMemory FAIL - keyFileName.length() <= 2 : ("
								+ keyFileName.length() + ")");
				return 3001;
			}

			KeyFile keyFile = kfManager.getKeyFile(new File(keyFileName));
			String keyAlgorithm = pManager.readString("KeyAlgorithm", "AES");
			Cipher cipher = Cipher.getInstance(keyAlgorithm);

			byte[] masterKey = keyFile.getMasterKey(0,
					keyAlgorithm);
			byte[] categoryKey = keyFile.getKey(0, keyAlgorithm,
					id);

			// ctable is the body key. It also fills bytes 16 to 31 of keyData, whose first 16
			// bytes are the ASCII marker ENCDOCUMENTKEY02; this is the same marker-plus-key layout
			// that makeEncDocuKey produces.
			slUtil.generateKey(ctable);
			for (int i = 0; i < 16; i++) {
				keyData[i + 16] = ctable[i];
			}
			String strDocu = "ENCDOCUMENTKEY02";
			byte[] arrDocu = new byte[16];
			arrDocu = strDocu.getBytes();
			slUtil.memCpy(keyData, arrDocu, 16);

			slUtil.memSet(tempIn, 0x00, 32);

			// The 32-byte keyData is wrapped twice: under the master key for the VFI section, and
			// under id's category key for the MAC section.
			cipher.init(Cipher.ENCRYPT_MODE, masterKey);

			slUtil.memCpy(tempIn, keyData, 32);
			byte[] tempOut = cipher.update(tempIn);
			DSHead.vfiInfo.setSzVfiMasterKey(tempOut);

			cipher.init(Cipher.ENCRYPT_MODE, categoryKey);
			slUtil.memCpy(tempIn, keyData, 32);
			tempOut = cipher.update(tempIn);
			DSHead.macInfo.setSzMacCategoryKey(tempOut);

			// Memory documents record the fixed server path "Server/", once as bytes and once as
			// chars for the wide field.
			String strPath = "Server" + "/";
			byte[] imsiPath = new byte[256];
			imsiPath = strPath.getBytes();
			slUtil.memCpy(DSHead.sfiInfo.szSfiServerPath, imsiPath,
					imsiPath.length);
			char[] imsiPathW = strPath.toCharArray();
			System.arraycopy(imsiPathW, 0, DSHead.sfiInfo.szSfiServerPathW, 0,
					imsiPathW.length);

			slUtil.timeOfServer(serverTime);
			slUtil.memCpy(DSHead.sfiInfo.szSfiServertime, serverTime, 16);

			// The ID, writer name and group name go through 20-byte arrays, so each String built
			// from such an array carries trailing zero characters when the value is shorter.
			byte[] imsiID = new byte[20];
			byte[] arrID = new byte[20];
			imsiID = id.getBytes();
			slUtil.memCpy(arrID, imsiID, imsiID.length);
			DSHead.sfiInfo.setSzSfiWriterID(new String(arrID));
			char[] imsiIDW = id.toCharArray();
			System.arraycopy(imsiIDW, 0, DSHead.sfiInfo.szSfiWriterIDW, 0,
					imsiIDW.length);

			String strCategory = "Server";
			byte[] imsiWriterName = new byte[20];
			byte[] arrWriterName = new byte[20];
			imsiWriterName = strCategory.getBytes();
			slUtil.memCpy(arrWriterName, imsiWriterName, imsiWriterName.length);
			DSHead.sfiInfo.setSzSfiWriterName(new String(arrWriterName));
			char[] imsiWriterNameW = strCategory.toCharArray();
			System.arraycopy(imsiWriterNameW, 0, DSHead.sfiInfo.szSfiWriterNameW, 0,
					imsiWriterNameW.length);

			String strWriterGroupName = "Server";
			byte[] imsiWriterGroupName = new byte[20];
			byte[] arrWriterGroupName = new byte[20];
			imsiWriterGroupName = strWriterGroupName.getBytes();
			slUtil.memCpy(arrWriterGroupName, imsiWriterGroupName,
					imsiWriterGroupName.length);
			DSHead.sfiInfo.setSzSfiWriterGrpName(new String(arrWriterGroupName));
			char[] imsiWriterGroupNameW = strWriterGroupName.toCharArray();
			System.arraycopy(imsiWriterGroupNameW, 0, DSHead.sfiInfo.szSfiWriterGrpNameW, 0,
					imsiWriterGroupNameW.length);

			String strPdirection = "0";
			byte[] imsiPdirection = new byte[16];
			byte[] arrPdirection = new byte[16];
			imsiPdirection = strPdirection.getBytes();
			slUtil.memCpy(arrPdirection, imsiPdirection, imsiPdirection.length);
			slUtil.memCpy(DSHead.vfiInfo.szVfiPdirection, arrPdirection, 16);

			String strCateID = new String(id);
			byte[] imsiCateID = new byte[20];
			byte[] arrCateID = new byte[20];
			imsiCateID = strCateID.getBytes();
			slUtil.memCpy(arrCateID, imsiCateID, imsiCateID.length);
			slUtil.memCpy(DSHead.macInfo.szMacCategoryID, arrCateID,
					20);
			char[] imsiCateIDW = strCateID.toCharArray();
			System.arraycopy(imsiCateIDW, 0, DSHead.macInfo.szMacCategoryIDW, 0,
					imsiCateIDW.length);

			// Category names use 32-byte arrays rather than 20.
			byte[] imsiCateName = new byte[32];
			byte[] arrCateName = new byte[32];
			imsiCateName = IDname.getBytes();
			slUtil.memCpy(arrCateName, imsiCateName, imsiCateName.length);
			slUtil.memCpy(DSHead.macInfo.szMacCategoryName, arrCateName,
					32);
			char[] imsiCateNameW = IDname.toCharArray();
			System.arraycopy(imsiCateNameW, 0, DSHead.macInfo.szMacCategoryNameW, 0,
					imsiCateNameW.length);

			// Serializes the header; an empty result is reported as -12.
			byte[] pDocuHead = slHeader.CreateDsHeadInfo(DSHead);
			int nHeadInSize = pDocuHead.length;
			if (nHeadInSize <= 0) {

				slLog.out("ERROR",
						"SCEncMemory FAIL - nHeadInSize <= 0 : ("
								+ nHeadInSize + ")");
				return -12;
			}

			// The header cipher follows Algorithm, not KeyAlgorithm: AES uses the shared headKey,
			// and any other algorithm uses the key file's header key.
			cipher = Cipher.getInstance(pManager.readString("Algorithm", "AES"));
			if ("AES".compareTo(pManager.readString("Algorithm", "AES")) == 0) {
				cipher.init(Cipher.ENCRYPT_MODE, SLDsFile.headKey);
			} else {
				cipher.init(Cipher.ENCRYPT_MODE, keyFile.getHeaderKey());
			}

			byte[] pOutDocuHead = cipher.update(pDocuHead);
			// The length field records the update() output, taken to be as long as the plaintext
			// header.
			int nHeadOutSize = nHeadInSize;

			// Memory documents pick only between tags 003 and 002; the version-4 pre-header is
			// never written here.
			String strHead = isUseServiceLinkerIcon() ? EncHead003 : EncHead002;
			head = strHead.getBytes();
			slUtil.memCopy(head, 0, 10, szdstStream, nIndex);
			nIndex += 10;

			int[] imsiIntArr = new int[1];
			byte[] arrByte4 = new byte[4];
			imsiIntArr[0] = nHeadOutSize;
			arrByte4 = SLBsUtil.intsToBytes(imsiIntArr);

			slUtil.memCopy(arrByte4, 0, 4, szdstStream, nIndex);
			nIndex += 4;
			slUtil.memCopy(pOutDocuHead, 0, nHeadOutSize, szdstStream, nIndex);
			nIndex += nHeadOutSize;

			slUtil.memSet(in, 0x00, ENC_BUFFER_SIZE);
			slUtil.memSet(out, 0x00, ENC_BUFFER_SIZE + 16);

			// Body encryption switches to ctable as the key.
			cipher.init(Cipher.ENCRYPT_MODE, ctable);

			byte[] destOut = new byte[szsrcStream.length + 32];
			slUtil.memSet(destOut, 0x00, szsrcStream.length + 32);

			ByteArrayInputStream bais = new ByteArrayInputStream(szsrcStream);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			byte[] input = new byte[ENC_BUFFER_SIZE];
			int readCount = 0;

			// Full 1024-byte reads go through update(). The loop ends on the first short read, or
			// on -1 when the source length is a multiple of 1024.
			while ((readCount = bais.read(input, 0, input.length)) == input.length) {

				baos.write(cipher.update(input), 0, readCount);
			}

			// Same tail rule as encrypt(): a tail of 1008 to 1023 bytes is zero-filled to a full
			// block and followed by a 15-byte pad block, so a reader never meets a full-size final
			// read. A 2040-byte source leaves a 1016-byte tail and gets padBlockSize 8.
			if (readCount >= ENC_BUFFER_SIZE - 16) {	// encrypt() 와 같이 pad 블록을 붙인다.
				int padBlockSize = ENC_BUFFER_SIZE - readCount;
				slUtil.memSet(input, readCount, (byte) 0, padBlockSize);
				baos.write(cipher.update(input));
				baos.write(cipher.doFinal(makePadBlock(padBlockSize), 0, 15));
			} else if (readCount > 0) {
				// A shorter tail, such as 1006 bytes, is finished directly by doFinal(). With -1,
				// from an empty source or one that is a multiple of 1024, nothing more is written.
				baos.write(cipher.doFinal(input, 0, readCount));
			}

			byte[] encData = baos.toByteArray();
			System.arraycopy(encData, 0, destOut, 0, encData.length);

			slUtil.memCopy(destOut, 0, encData.length, szdstStream, nIndex);

			// The result is 14 + header length + body ciphertext length.
			nRet = nIndex + encData.length;

		} catch (KeyFileException e) {
			slLog.out(e);
			return e.getExceptionNo();
		} catch (CipherException e) {
			slLog.out(e);
			return e.getExceptionNo();
		} catch (Exception e) {
			slLog.out(e);
			return -61;
		}

		slLog.out("SCEncMemory success");
		return nRet;
	}

	/**
	 * When true, the next encrypt call checks the extension list. Each file encrypt method sets it
	 * back to true once past validation and bypass mode, so setCheckExt(false) skips the check for
	 * one such call only.
	 */
	boolean checkExt = true;

	public void setCheckExt(boolean checkExt) {
		this.checkExt = checkExt;
	}

	/**
	 * true clears the DAC recipient list and false clears the Grade list. g_strID is not cleared,
	 * but the next ID added to an empty list replaces it.
	 */
	public void initDAC(boolean userDAC) {
		if (userDAC) {
			slLog.out("initDAC()");
			UserDACInfoList.clear();
		} else {
			slLog.out("initGrade()");
			UserGradeInfoList.clear();
		}
	}

	/**
	 * Validates auth and expireDate, then adds one entry per ';'-separated ID to the DAC list
	 * (userDAC true, with serverID) or the Grade list (false), each with the same auth, limits and
	 * expiry. Validation runs before any entry is added, so a rejected call adds nothing. It
	 * returns 2000 for null values, 2001 for malformed ones and 0 on success.
	 */
	public int addUserDAC(String serverID, String id, String auth,
			String expireDate, int nReadLimit, int nPrintLimit, boolean userDAC) {
		slLog.out("addUserDAC()");
		slLog.out("INFO", (":" + serverID + ":" + id + ":" + auth + ":"
				+ expireDate + ":" + nReadLimit + ":" + nPrintLimit + ":"
				+ userDAC + ":"));

		try {
			// A null id makes the tokenizer throw NullPointerException, reported as 2000; an id
			// with no tokens, such as "" or ";;", is 2001.
			StringTokenizer st = new StringTokenizer(id, ";");
			if (st.countTokens() == 0)
				throw new SCSLException(2001, id);
			if (auth == null)
				throw new SCSLException(2000,
						"auth is null");
			// auth must be 9 characters: index 0 one of 0, 1, 3, 5, 6 or 8; indexes 1 to 6 each 0
			// or 1 (the replace turns valid ones into "111111"); index 7 a digit 0 to 7; and index
			// 8 0 or 1. For example, "101101030" passes, and "121101030" fails at index 1.
			if (auth.length() != 9)
				throw new SCSLException(2001, auth);
			if (auth.replace('0', '1').substring(1, 7).compareTo("111111") != 0)
				throw new SCSLException(2001, auth);
			// A non-digit at index 7 throws NumberFormatException, reported as 2001.
			int autoDestory = Integer.parseInt(auth.substring(7, 8));
			if (autoDestory < 0 || autoDestory > 7)
				throw new SCSLException(2001, auth);
			if (auth.replace('0', '1').substring(8, 9).compareTo("1") != 0)
				throw new SCSLException(2001, auth);

			boolean chk = false;
			if (auth.startsWith("0") || auth.startsWith("1")
					|| auth.startsWith("3") || auth.startsWith("5")
					|| auth.startsWith("6") || auth.startsWith("8")) {
				chk = true;
			}
			if (!chk)
				throw new SCSLException(2001, auth);

			if (expireDate == null)
				throw new SCSLException(2000,
						"expireDate is null");
			// expireDate must be eight characters (YYYYMMDD) or empty for no expiry; its content
			// is not checked further.
			if (!(expireDate.length() == 8 || expireDate.length() == 0))
				throw new SCSLException(
						2001, expireDate + " is invalid parameter. (YYYYMMDD)");

			while (st.hasMoreTokens()) {
				UserDACInfo userDACInfo = new UserDACInfo();

				String userID = st.nextToken();
				userDACInfo.setID(userID);
				userDACInfo.setIDW(userID);
				userDACInfo.setAuth(auth);
				userDACInfo.setReadNumLimit(nReadLimit);
				userDACInfo.setPrintNumLimit(nPrintLimit);
				userDACInfo.setExpireDate(expireDate);

				if (userDAC) {
					userDACInfo.setServerID(serverID);

					// g_strID takes the first ID added while the list is empty.
					if (UserDACInfoList.size() == 0) {
						g_strID = userID;
					}

					UserDACInfoList.put(
							(UserDACInfoList.size() + ":KEY:" + userID),
							userDACInfo);
				} else {
					if (UserGradeInfoList.size() == 0) {
						g_strID = userID;
					}

					UserGradeInfoList.put(
							(UserGradeInfoList.size() + ":KEY:" + userID),
							userDACInfo);
				}

			}
		} catch (NullPointerException e) {
			slLog.out(e);
			return 2000;
		} catch (NumberFormatException e) {
			slLog.out(e);
			return 2001;
		} catch (SCSLException e) {
			slLog.out(e);
			return e.getExceptionNo();
		}

		return 0;
	}

	/**
	 * Converts a day count for the string overload: 0 means no expiry, and any other n passes
	 * getDateAfterNum(n - 1), so 1 uses getDateAfterNum(0). The string overload then checks the
	 * resulting length.
	 */
	public int addUserDAC(String serverID, String id, String auth,
			int nExpireDate, int nReadLimit, int nPrintLimit, boolean userDAC) {
		String expireDate = "";

		if (nExpireDate == 0) {
			expireDate = "";
		} else {
			expireDate = slUtil.getDateAfterNum(nExpireDate - 1);
		}

		return addUserDAC(serverID, id, auth, expireDate, nReadLimit,
				nPrintLimit, userDAC);
	}

	/*******************************************************************
	 * 설 명 : 문헌등급 헤더 없이 암호화한다. (MAC) 기존 문서가 암호화된 파일인지 체크한다.
	 * 
	 * @param keyFileName
	 *            master keyfile
	 * @param id
	 *            카테고리 ID
	 * @param IDname
	 *            카테고리 이름
	 * @param systemName
	 *            시스템명
	 * @param srcPath
	 *            원본 파일
	 * @param destPath
	 *            destination file
	 * @param simpleEnc
	 *            = 1 : simple encryption
	 * @param nOption
	 *            = 0 : 암호화된 문서일때 복사, 그 외 : 암호화된 문서일때 재암호화.
	 * @return
	 *******************************************************************/
	public int encryptMAC(String keyFileName, String id, String IDname,
			String systemName, String srcPath, String destPath,
			int simpleEnc, int nOption) {
		// Encrypts srcPath into a MAC document at destPath using id's category key, or copies it
		// when it is empty, bypassed, unsupported or already encrypted with nOption 0. It returns
		// 0 on success, and otherwise a module error, a copy result, or the codes -81, -71, -12 or
		// -61.
		slLog.out("INFO", "Version : " + Version.version(), true);
		slLog.out("encryptMAC()");
		slLog.out("INFO", (":" + keyFileName + ":" + id + ":" + IDname + ":"
				+ systemName + ":" + srcPath + ":" + destPath + ":" + nOption + ":"));

		long beforeTime = System.currentTimeMillis();

		// slHeader is updated before any validation, so a call that fails still leaves these
		// values for the next header.
		slHeader.strSrcPath = srcPath;
		slHeader.nSimpleEnc = simpleEnc;
		slHeader.nAddCreatorGroupHieracy = 0;

		try {
			if (srcPath == null)
				throw new SCSLException(2000,
						"srcpath is null");
			if (destPath == null)
				throw new SCSLException(2000,
						"destpath is null");
			if (keyFileName == null)
				throw new SCSLException(2000,
						"keyfilename is null");
			if (systemName == null)
				throw new SCSLException(2000,
						"systemname is null");
			// Source and destination are compared case-insensitively; equal paths give 2002.
			if (srcPath.equalsIgnoreCase(destPath))
				throw new SCSLException(2002, srcPath
						+ " == "
						+ destPath);
			if (id == null)
				throw new SCSLException(2000, "id is null");

			// 원본 파일 예외 처리
			File srcFile = new File(srcPath);
			if (!srcFile.exists())
				throw new SCSLException(1000, srcPath);
			// An empty source is copied to the destination unencrypted but is still reported as
			// error 1001.
			if (srcFile.length() == 0) {
				slUtil.CopyFile(srcPath, destPath);
				throw new SCSLException(1001, srcPath);
			}

			// KeyFile 체크 부분
			KeyFile keyFile = kfManager.getKeyFile(new File(keyFileName));
			// MAC documents need a key file of type 0, otherwise 3012. The key file is opened
			// again below for the actual keys.
			if (keyFile.getKeyType() != 0) {
				throw new SCSLException(3012,
						keyFileName + " is not MAC");
			}
		} catch (NullPointerException e) {
			slLog.out(e);
			return 2000;
		} catch (KeyFileException e) {
			slLog.out(e);
			return e.getExceptionNo();
		} catch (SCSLException e) {
			slLog.out(e);
			return e.getExceptionNo();
		} catch (Exception e) {
			slLog.out(e);
			return -61;
		}

		// bypass 모드
		if (pManager.readInteger("BypassMode", 0) == 1) {
			slLog.out("INFO", "Bypass Mode");
			slUtil.CopyFile(srcPath, destPath);

			return -81;
		}

		// ExtensionList에 따른 Encryption 등록 확장자 체크 부분
		if (checkExt) {
			int nChkExt = slUtil.CheckExtensionSupportFile(srcPath);
			if (nChkExt == 0) {
				slLog.out("INFO", "Not support file (" + srcPath + ")");

				if (simpleEnc == 1) { // simple encryption 사용시
					destPath += "";
				} else {
					slUtil.CopyFile(srcPath, destPath);
					return -71;
				}
			}

			slLog.out("INFO", "Support file (" + srcPath + ")");
		}
		checkExt = true;

		RandomAccessFile srcRandomStream = null;
		FileOutputStream outDestStream = null;

		try {
			File srcFile = new File(srcPath);
			srcRandomStream = new RandomAccessFile(srcPath, "r");
			outDestStream = new FileOutputStream(new File(destPath));

			SLDsHeadInfo DSHead = new SLDsHeadInfo();
			byte[] head = new byte[10];
			int nEncrypted = 0;
			String headString;

			// The first 10 bytes decide whether the source is already a document. If so, nOption 0
			// copies it and returns CopyFile's result, and any other nOption re-encrypts its body
			// under a new key. The RandomAccessFile serves only this check; encrypt and reEncrypt
			// open the source on their own.
			int nRead = srcRandomStream.read(head, 0, 10);
			if (nRead > 0) {

				headString = new String(head, 0, 10);
				if (slUtil.isEncHeadString(headString)) {
					nEncrypted = 1;
					if (nOption == 0) {
						slLog.out("INFO",
								"Source file is encrypted file. and nOption is 0. FileCopy..!!");
						return slUtil.CopyFile(srcPath, destPath);
					}
				} else {
					nEncrypted = 0;
				}

			}

			srcRandomStream.seek(0);

			KeyFile keyFile = kfManager.getKeyFile(new File(keyFileName));
			String keyAlgorithm = pManager.readString("KeyAlgorithm", "AES");

			byte[] masterKey = keyFile.getMasterKey(0,
					keyAlgorithm);
			byte[] categoryKey = keyFile.getKey(0, keyAlgorithm,
					id);

			// A fresh document key per call. makeEncDocuKey prefixes it with the marker, and it is
			// wrapped once under the master key and once under id's category key; getDocuEncKey
			// later unwraps one of these copies.
			KeyFactory keyFactory = KeyFactory.getInstance(keyAlgorithm);
			Key securityKey = keyFactory.generateSecurity();
			byte[] encDocuKey = makeEncDocuKey(securityKey);

			Cipher cipher = Cipher.getInstance(keyAlgorithm);
			cipher.init(Cipher.ENCRYPT_MODE, masterKey);
			byte[] tempOut = cipher.update(encDocuKey);
			DSHead.vfiInfo.setSzVfiMasterKey(tempOut);

			cipher.init(Cipher.ENCRYPT_MODE, categoryKey);
			tempOut = cipher.update(encDocuKey);
			DSHead.macInfo.setSzMacCategoryKey(tempOut);

			DSHead.sfiInfo.setSzSfiServertime(slUtil.getCurrentTime());
			DSHead.sfiInfo.setSzSfiServerPath(systemName + "/" + srcFile.getName());
			DSHead.sfiInfo.setSzSfiServerPathW(systemName + "/" + srcFile.getName());
			DSHead.sfiInfo.setSzSfiWriterID(systemName);
			DSHead.sfiInfo.setSzSfiWriterIDW(systemName);
			DSHead.sfiInfo.setSzSfiWriterName(systemName);
			DSHead.sfiInfo.setSzSfiWriterNameW(systemName);
			DSHead.sfiInfo.setSzSfiWriterGrpName(systemName);
			DSHead.sfiInfo.setSzSfiWriterGrpNameW(systemName);

			// For key files of version 2 the server ID and name are not written, and the
			// pre-header server hash below is skipped too.
			if(keyFile.getVersion() != 2) {
				DSHead.sfiInfo.setSzSfiServerID(keyFile.getServerID());
				DSHead.sfiInfo.setSzSfiServerName(keyFile.getServerName());
				DSHead.sfiInfo.setSzSfiServerNameW(keyFile.getServerName());
			}

			// 파일 생성 시간
			DSHead.sfiInfo.setSrcCreateDate(slUtil
					.getTimeToByte(srcFile.lastModified()));

			// 파일을 생성한 곳의 IP
			DSHead.sfiInfo.setCreatePlaceIP(Util.getInstance().getHostAddress()
					.getBytes());

			// For a re-encrypted source, the recorded size comes from the 4-byte value under tag
			// 5010 of its old header, not from the file length, which includes the old header. A
			// missing or differently sized value records 0, and an EncFileException leaves the
			// size unset.
			if (nEncrypted == 1) {
				EncFile encFile = null;
				try {
					encFile = EncFileHelper.getInstance(srcPath, keyFileName);
					byte[] data = encFile
							.getData(5010);
					if (data == null || data.length != 4) {
						DSHead.sfiInfo.setSrcFileSize(0);
					} else {
						int iSFiSize = Util.getInstance().byteArrayToInt(data,
								0);
						DSHead.sfiInfo.setSrcFileSize(iSFiSize);
					}
				} catch (EncFileException e) {
				} finally {
					if (encFile != null) {
						encFile.clear();
						encFile = null;
					}
				}
			} else {
				// The length is cast to int, so the size field covers sources up to
				// Integer.MAX_VALUE bytes.
				DSHead.sfiInfo.setSrcFileSize((int) srcFile.length());
			}

			// The SFI algorithm byte is set only in version-4 mode, while the pre-header byte
			// below is always set. ARIA, AES and the empty name each get their own byte, and any
			// other name takes the AES byte.
			if (isUseDocumentV4()) {
				String _algorithm = pManager.readString("Algorithm", "AES");
				if ("ARIA".equals(_algorithm)) {
					DSHead.sfiInfo.setAlgorithm((byte) 65);
				} else if ("AES".equals(_algorithm)) {
					DSHead.sfiInfo.setAlgorithm((byte) 82);
				} else if ("".equals(_algorithm)) {
					DSHead.sfiInfo.setAlgorithm((byte) 84);
				} else {
					DSHead.sfiInfo.setAlgorithm((byte) 82);
				}
			}

			DSHead.vfiInfo.setSzVfiPdirection("0");
			DSHead.macInfo.setSzMacCategoryID(id);
			DSHead.macInfo.setSzMacCategoryIDW(id);
			DSHead.macInfo.setSzMacCategoryName(IDname);
			DSHead.macInfo.setSzMacCategoryNameW(IDname);

			byte[] pDocuHead = slHeader.CreateDsHeadInfo(DSHead);

			int nHeadInSize = pDocuHead.length;
			if (nHeadInSize <= 0) {
				slLog.out("ERROR",
						"encryptMAC FAIL - slHeader.CreateDsHeadInfo() <= 0 : ("
								+ nHeadInSize + ")");
				return -12;
			}

			// Header encryption as in SCEncMemory: AES uses headKey, and other algorithms use the
			// key file's header key.
			cipher = Cipher.getInstance(pManager.readString("Algorithm", "AES"));
			if ("AES".compareTo(pManager.readString("Algorithm", "AES")) == 0) {
				cipher.init(Cipher.ENCRYPT_MODE, SLDsFile.headKey);
			} else {
				cipher.init(Cipher.ENCRYPT_MODE, keyFile.getHeaderKey());
			}

			byte[] pOutDocuHead = cipher.update(pDocuHead);
			int nHeadOutSize = nHeadInSize;

			DSHead.preHeadInfo.setDisc(getEncHeadString().getBytes());
			String _algorithm = pManager.readString("Algorithm", "AES");
			if ("ARIA".equals(_algorithm)) {
				DSHead.preHeadInfo.setAlgorithm((byte) 65);
			} else if ("AES".equals(_algorithm)) {
				DSHead.preHeadInfo.setAlgorithm((byte) 82);
			} else if ("".equals(_algorithm)) {
				DSHead.preHeadInfo.setAlgorithm((byte) 84);
			} else {
				DSHead.preHeadInfo.setAlgorithm((byte) 82);
			}

			if(keyFile.getVersion() != 2) {
				byte[] _serverID = Util.getInstance().removeString(keyFile.getServerID(), "-").getBytes();
				DSHead.preHeadInfo.setServerIDHash(_serverID);
			}

			// Document type 1 marks a MAC document and 9 a simple-encryption MAC document;
			// encryptDAC uses 2 and 10, and encryptGrade uses 4 and 12.
			if (simpleEnc == 1) { // simple encryption 사용시
				DSHead.preHeadInfo.setDocumentType(9);
			} else {
				DSHead.preHeadInfo.setDocumentType(1);
			}

			DSHead.preHeadInfo.setDocumentID(id.getBytes());
			DSHead.preHeadInfo.setHeaderStart(EncFileHeader.DEFAULT_HEADER_START);
			DSHead.preHeadInfo.setHeaderSize(nHeadOutSize);
			DSHead.preHeadInfo.setSourceFileSize(DSHead.sfiInfo.srcFileSize);
			DSHead.preHeadInfo.computeHash();

			// In version-4 mode the pre-header fields are written in this fixed order, which is
			// the on-disk layout. Otherwise the 10-byte tag and a 4-byte header length come before
			// the header.
			if (isUseDocumentV4()) {
				outDestStream.write(DSHead.preHeadInfo.disc);
				outDestStream
						.write(new byte[] { DSHead.preHeadInfo.algorithm });
				outDestStream.write(new byte[] { DSHead.preHeadInfo.createPlace });
				outDestStream.write(DSHead.preHeadInfo.serverIDHash);
				outDestStream.write(slUtil
						.intsToBytes(DSHead.preHeadInfo.documentType));
				outDestStream.write(slUtil
						.intsToBytes(DSHead.preHeadInfo.documentCustomType));
				outDestStream.write(DSHead.preHeadInfo.documentID);
				outDestStream.write(slUtil
						.intsToBytes(DSHead.preHeadInfo.headerStart));
				outDestStream.write(slUtil
						.intsToBytes(DSHead.preHeadInfo.headerSize));
				outDestStream.write(slUtil
						.intsToBytes(DSHead.preHeadInfo.sourceFileSize));
				outDestStream.write(DSHead.preHeadInfo.reserved);
				outDestStream.write(DSHead.preHeadInfo.hash);
			} else {
				head = getEncHeadString().getBytes();

				outDestStream.write(head, 0, 10);
				int[] imsiIntArr = new int[1];
				byte[] arrByte4 = new byte[4];
				imsiIntArr[0] = nHeadOutSize;
				arrByte4 = SLBsUtil.intsToBytes(imsiIntArr);
				outDestStream.write(arrByte4, 0, 4);
			}
			// Both layouts continue with the encrypted header. The body follows it: re-encrypted
			// from the old key when the source was already a document, and encrypted directly
			// otherwise.
			outDestStream.write(pOutDocuHead, 0, nHeadOutSize);

			// 문서 Encryption
			if (nEncrypted == 1) {
				slLog.out("This File(" + srcPath + ") is encrypted file");
				reEncrypt(srcPath, outDestStream, securityKey, keyFileName, id);
			} else {
				slLog.out("This File(" + srcPath + ") is Natural file");
				encrypt(srcPath, outDestStream, securityKey);
			}

			slLog.out("encryptMAC Success");
		} catch (EncFileException e) {
			slLog.out(e);
			return e.getExceptionNo();
		} catch (KeyFileException e) {
			slLog.out(e);
			return e.getExceptionNo();
		} catch (SCSLException e) {
			slLog.out(e);
			return e.getExceptionNo();
		} catch (CipherException e) {
			slLog.out(e);
			return e.getExceptionNo();
		} catch (Exception e) {
			slLog.out(e);
			return -61;
		} finally {
			// encrypt and reEncrypt already close outDestStream through their buffered wrapper, so
			// closing it again here has no further effect; close failures are ignored.
			try {
				if (srcRandomStream != null) {
					srcRandomStream.close();
					srcRandomStream = null;
				}
				if (outDestStream != null) {
					outDestStream.close();
					outDestStream = null;
				}
			} catch (Exception e) {
			}
		}

		// Timing is logged only on success.
		long afterTime = System.currentTimeMillis();
		slLog.out("[ENCMAC][SIZE]" + new File(srcPath).length() + "[STIME]" + beforeTime + "[ETIME]" + afterTime + "[TIME]" + (afterTime - beforeTime));

		return 0;
	}

	/*******************************************************************
	 * 설 명 : 사용자 등급 헤더 없이, 등급방식으로 암호화한다. (DAC) 기존 문서가 암호화된 파일인지 체크한다.
	 * 
	 * @param keyFileName
	 *            keyfile name
	 * @param systemName
	 *            시스템명
	 * @param srcPath
	 *            원본파일
	 * @param destPath
	 *            저장할 파일
	 * @param simpleEnc
	 *            암호화 옵션 - 1: Simple Encryption
	 * @param nOption
	 *            불러온 파일이 암호화가 되었을 때 작업을 결정 - 0: 암호화 되어 있는 경우 파일 복사, 그 외:
	 *            암호화 되어 있는 경우 재암호화
	 * @param creatorID
	 * @param groupHierarchy
	 * @param isCreatorID
	 * @return
	 *******************************************************************/
	public int encryptDAC(String keyFileName, String systemName,
			String srcPath, String destPath, int simpleEnc, int nOption,
			String creatorID, String groupHierarchy, int isCreatorID) {

		// Encrypts srcPath into a DAC document readable by each listed recipient that exists in
		// its key file. The copy, bypass, extension and already-encrypted rules are the same as in
		// encryptMAC; an empty recipient list returns -72.
		slLog.out("INFO", "Version : " + Version.version(), true);
		slLog.out("encryptDAC()");
		slLog.out("INFO", (":" + keyFileName + ":" + systemName + ":" + srcPath
				+ ":" + destPath + ":" + simpleEnc + ":" + nOption + ":"
				+ creatorID + ":" + groupHierarchy + ":" + isCreatorID + ":"));

		long beforeTime = System.currentTimeMillis();

		slHeader.strSrcPath = srcPath;
		slHeader.nSimpleEnc = simpleEnc;
		// isCreatorID goes into slHeader as nAddCreatorGroupHieracy. Below, a value of 1 also
		// records creatorID as the writer ID and stores groupHierarchy.
		slHeader.nAddCreatorGroupHieracy = isCreatorID;

		try {
			if (srcPath == null)
				throw new SCSLException(2000,
						"srcpath is null");
			if (destPath == null)
				throw new SCSLException(2000,
						"destpath is null");
			if (keyFileName == null)
				throw new SCSLException(2000,
						"keyfilename is null");
			if (systemName == null)
				throw new SCSLException(2000,
						"systemname is null");
			if (srcPath.equalsIgnoreCase(destPath))
				throw new SCSLException(2002, srcPath
						+ " == "
						+ destPath);

			// 원본 파일 예외 처리
			File srcFile = new File(srcPath);
			if (!srcFile.exists())
				throw new SCSLException(1000, srcPath);
			if (srcFile.length() == 0) {
				slUtil.CopyFile(srcPath, destPath);
				throw new SCSLException(1001, srcPath);
			}

			// KeyFile 체크 부분
			KeyFile keyFile = kfManager.getKeyFile(new File(keyFileName));
			// DAC documents need a key file of type 1, otherwise 3011.
			if (keyFile.getKeyType() != 1) {
				throw new SCSLException(3011,
						keyFileName + " is not DAC");
			}
		} catch (NullPointerException e) {
			slLog.out(e);
			return 2000;
		} catch (KeyFileException e) {
			slLog.out(e);
			return e.getExceptionNo();
		} catch (SCSLException e) {
			slLog.out(e);
			return e.getExceptionNo();
		} catch (Exception e) {
			slLog.out(e);
			return -61;
		}

		// bypass 모드
		if (pManager.readInteger("BypassMode", 0) == 1) {
			slLog.out("INFO", "Bypass Mode");
			slUtil.CopyFile(srcPath, destPath);

			return -81;
		}

		// ExtensionList에 따른 Encryption 등록 확장자 체크 부분
		if (checkExt) {
			int nChkExt = slUtil.CheckExtensionSupportFile(srcPath);
			if (nChkExt == 0) {
				slLog.out("INFO", "Not support file (" + srcPath + ")");
				if (simpleEnc == 1) { // simple encryption 사용시
					destPath += "";
				} else {
					slUtil.CopyFile(srcPath, destPath);
					return -71;
				}
			}

			slLog.out("INFO", "Support file (" + srcPath + ")");
		}
		checkExt = true;

		// At least one recipient must have been added with addUserDAC(..., true). This check comes
		// after the bypass and extension steps, so those can still copy the file while the list is
		// empty.
		if (UserDACInfoList.size() == 0) {
			return -72;
		}

		int nEncrypted = 0;

		RandomAccessFile srcRandomStream = null;
		FileOutputStream outDestStream = null;

		try {
			File srcFile = new File(srcPath);

			srcRandomStream = new RandomAccessFile(srcPath, "r");
			outDestStream = new FileOutputStream(new File(destPath));

			SLDsHeadInfoDAC DSHead = new SLDsHeadInfoDAC();
			byte[] head = new byte[10];
			String headString;

			// EncryptionFlag 체크 부분
			int nRead = srcRandomStream.read(head, 0, 10);
			// Same already-encrypted check as in encryptMAC: with nOption 0 an existing document
			// is copied, and otherwise it is re-encrypted.
			if (nRead > 0) {
				headString = new String(head, 0, 10);
				if (slUtil.isEncHeadString(headString)) {
					nEncrypted = 1;
					if (nOption == 0) {
						slLog.out("INFO",
								"Source file is encrypted file. and nOption is 0. FileCopy..!!");
						return slUtil.CopyFile(srcPath, destPath);
					}
				} else {
					nEncrypted = 0;
				}
			}
			srcRandomStream.seek(0);

			KeyFile keyFile = kfManager.getKeyFile(new File(keyFileName));
			String keyAlgorithm = pManager.readString("KeyAlgorithm", "AES");

			// 문서 암호화 키 생성
			KeyFactory keyFactory = KeyFactory.getInstance(pManager.readString("KeyAlgorithm", "AES"));
			// The document key is wrapped once under the master key here, then once per recipient
			// below.
			Key securityKey = keyFactory.generateSecurity();
			byte[] encDocuKey = makeEncDocuKey(securityKey);
			byte[] masterKey = keyFile.getMasterKey(0,
					keyAlgorithm);
			Cipher cipher = Cipher.getInstance(keyAlgorithm);

			cipher.init(Cipher.ENCRYPT_MODE, masterKey);
			byte[] tmpOut = cipher.update(encDocuKey);
			DSHead.vfiInfo.setSzVfiMasterKey(tmpOut);

			// 등록된 사용자별로 문서 키를 암호화하고, 키파일에 없는 사용자는 제거
			KeyFile clKeyFile = null;
			List<String> removeList = new ArrayList<String>();

			// For each recipient, an entry with a server ID uses the type-1 key file kfManager
			// finds for that server. Such an entry also gets the document key wrapped under that
			// key file's master key, plus its server name; other entries use the main key file.
			// IDs missing from their key file are removed after the enumeration, and the removal
			// stays in UserDACInfoList for later calls.
			Enumeration<String> enums = UserDACInfoList.keys();
			while (enums.hasMoreElements()) {
				String idKey = enums.nextElement();
				UserDACInfo userDACInfo = UserDACInfoList.get(idKey);

				if (userDACInfo.isServerID()) {
					clKeyFile = kfManager.getKeyFile(new File(keyFileName),
							1, userDACInfo.getServerID());
				} else {
					clKeyFile = keyFile;
				}

				if (clKeyFile.containsKey(userDACInfo.getID())) {
					byte[] tmpGroupOrUserKey = clKeyFile.getValue(
							userDACInfo.getID(), "key");
					byte[] tmpIDName = clKeyFile.getValue(userDACInfo.getID(),
							"idName");

					userDACInfo.setIDName(tmpIDName);
					char[] idNameW = clKeyFile.getValueCharArray(
							userDACInfo.getID(),
							"idName");
					if (idNameW != null) {
						userDACInfo.setIDNameW(idNameW);
					} else {
						userDACInfo.setIDNameW(new String(tmpIDName)
								.toCharArray());
					}
					userDACInfo.setKeyData(tmpGroupOrUserKey);
					byte[] szPrivateAndGroupKey = clKeyFile.getKey(
							0, keyAlgorithm, userDACInfo.getID());

					cipher.init(Cipher.ENCRYPT_MODE, szPrivateAndGroupKey);
					tmpOut = cipher.update(encDocuKey);
					userDACInfo.setEncDocuKey(tmpOut);

					if (userDACInfo.isServerID()) {
						byte[] clMasterKey = clKeyFile.getMasterKey(
								0, keyAlgorithm);
						cipher.init(Cipher.ENCRYPT_MODE, clMasterKey);
						tmpOut = cipher.update(encDocuKey);

						userDACInfo.setEncMasterKey(tmpOut);
						userDACInfo.setServerName(clKeyFile.getServerName());
						userDACInfo.setServerNameW(clKeyFile.getServerName());
					}
				} else {
					slLog.out("WARNING",
							"encryptDAC WARNING - " + userDACInfo.getID() + " Not Found!");
					removeList.add(idKey);
				}
			}

			Iterator<String> itr = removeList.iterator();
			while (itr.hasNext()) {
				UserDACInfoList.remove(itr.next());
			}

			removeList.clear();

			// If no recipient remains, 3001 is thrown and returned.
			if (UserDACInfoList.size() == 0) {
				slLog.out("ERROR",
						"encryptDAC FAIL - UserDACInfoList.size() - NO_SEARCH_IDs_KEY");
				throw new SCSLException(3001);
			}

			// 문서 정보값 설정
			DSHead.sfiInfo.setSzSfiServertime(slUtil.getCurrentTime());
			DSHead.sfiInfo.setSzSfiServerPath(systemName + "/" + srcFile.getName());
			DSHead.sfiInfo.setSzSfiServerPathW(systemName + "/" + srcFile.getName());

			if (isCreatorID == 1) {
				DSHead.sfiInfo.setSzSfiWriterID(creatorID);
				DSHead.sfiInfo.setSzSfiWriterIDW(creatorID);
			} else {
				DSHead.sfiInfo.setSzSfiWriterID(systemName);
				DSHead.sfiInfo.setSzSfiWriterIDW(systemName);
			}
			DSHead.sfiInfo.setSzSfiWriterName(systemName);
			DSHead.sfiInfo.setSzSfiWriterNameW(systemName);

			DSHead.sfiInfo.setSzSfiWriterGrpName(systemName);
			DSHead.sfiInfo.setSzSfiWriterGrpNameW(systemName);

			if(keyFile.getVersion() != 2) {
				DSHead.sfiInfo.setSzSfiServerID(keyFile.getServerID());
				DSHead.sfiInfo.setSzSfiServerName(keyFile.getServerName());
				DSHead.sfiInfo.setSzSfiServerNameW(keyFile.getServerName());
			}

			if (isCreatorID == 1) {
				DSHead.sfiInfo.setSzSfiGroupHierachy(groupHierarchy);
			}

			// 파일 생성 시간
			DSHead.sfiInfo.setSrcCreateDate(slUtil
					.getTimeToByte(srcFile.lastModified()));

			// 파일을 생성한 곳의 IP
			DSHead.sfiInfo.setCreatePlaceIP(Util.getInstance().getHostAddress()
					.getBytes());

			// The source size is taken from the old header as in encryptMAC.
			if (nEncrypted == 1) {

				EncFile encFile = null;
				try {
					encFile = EncFileHelper.getInstance(srcPath, keyFileName);
					byte[] data = encFile
							.getData(5010);
					if (data == null || data.length != 4) {
						DSHead.sfiInfo.setSrcFileSize(0);
					} else {
						int iSFiSize = Util.getInstance().byteArrayToInt(data,
								0);
						DSHead.sfiInfo.setSrcFileSize(iSFiSize);
					}
				} catch (EncFileException e) {
				} finally {
					if (encFile != null) {
						encFile.clear();
						encFile = null;
					}
				}
			} else {
				DSHead.sfiInfo.setSrcFileSize((int) srcFile.length());
			}

			if (isUseDocumentV4()) {
				String _algorithm = pManager.readString("Algorithm", "AES");
				if ("ARIA".equals(_algorithm)) {
					DSHead.sfiInfo.setAlgorithm((byte) 65);
				} else if ("AES".equals(_algorithm)) {
					DSHead.sfiInfo.setAlgorithm((byte) 82);
				} else if ("".equals(_algorithm)) {
					DSHead.sfiInfo.setAlgorithm((byte) 84);
				} else {
					DSHead.sfiInfo.setAlgorithm((byte) 82);
				}
			}

			DSHead.vfiInfo.setSzVfiPdirection("0");

			// The recipient list, with each entry's wrapped key, is serialized into the header.
			byte[] pDocuHead = slHeader.CreateDsHeadInfoDAC(DSHead,
					UserDACInfoList);
			int nHeadInSize = pDocuHead.length;
			if (nHeadInSize <= 0) {
				slLog.out("ERROR",
						"encryptDAC FAIL - slHeader.CreateDsHeadInfoDAC() <= 0 ("
								+ nHeadInSize + ")");
				return -12;
			}

			cipher = Cipher.getInstance(pManager.readString("Algorithm", "AES"));
			if ("AES".compareTo(pManager.readString("Algorithm", "AES")) == 0) {
				cipher.init(Cipher.ENCRYPT_MODE, SLDsFile.headKey);
			} else {
				cipher.init(Cipher.ENCRYPT_MODE, keyFile.getHeaderKey());
			}

			byte[] pOutDocuHead = cipher.update(pDocuHead);
			int nHeadOutSize = nHeadInSize;

			DSHead.preHeadInfo.setDisc(getEncHeadString().getBytes());
			String _algorithm = pManager.readString("Algorithm", "AES");
			if("ARIA".equals(_algorithm)) {
				DSHead.preHeadInfo.setAlgorithm((byte) 65);
			} else if("AES".equals(_algorithm)) {
				DSHead.preHeadInfo.setAlgorithm((byte) 82);
			} else if("".equals(_algorithm)) {
				DSHead.preHeadInfo.setAlgorithm((byte) 84);
			} else {
				DSHead.preHeadInfo.setAlgorithm((byte) 82);
			}

			if(keyFile.getVersion() != 2) {
				byte[] _serverID = Util.getInstance().removeString(keyFile.getServerID(), "-").getBytes();
				DSHead.preHeadInfo.setServerIDHash(_serverID);
			}

			// Type 2 marks a DAC document, and 10 a simple-encryption DAC document.
			if (simpleEnc == 1) { // simple encryption 사용시
				DSHead.preHeadInfo.setDocumentType(10);
			} else {
				DSHead.preHeadInfo.setDocumentType(2);
			}

			DSHead.preHeadInfo.setHeaderStart(EncFileHeader.DEFAULT_HEADER_START);
			DSHead.preHeadInfo.setHeaderSize(nHeadOutSize);
			DSHead.preHeadInfo.setSourceFileSize(DSHead.sfiInfo.srcFileSize);
			DSHead.preHeadInfo.computeHash();

			if (isUseDocumentV4()) {
				outDestStream.write(DSHead.preHeadInfo.disc);
				outDestStream
						.write(new byte[] { DSHead.preHeadInfo.algorithm });
				outDestStream.write(new byte[] { DSHead.preHeadInfo.createPlace });
				outDestStream.write(DSHead.preHeadInfo.serverIDHash);
				outDestStream.write(slUtil
						.intsToBytes(DSHead.preHeadInfo.documentType));
				outDestStream.write(slUtil
						.intsToBytes(DSHead.preHeadInfo.documentCustomType));
				outDestStream.write(DSHead.preHeadInfo.documentID);
				outDestStream.write(slUtil
						.intsToBytes(DSHead.preHeadInfo.headerStart));
				outDestStream.write(slUtil
						.intsToBytes(DSHead.preHeadInfo.headerSize));
				outDestStream.write(slUtil
						.intsToBytes(DSHead.preHeadInfo.sourceFileSize));
				outDestStream.write(DSHead.preHeadInfo.reserved);
				outDestStream.write(DSHead.preHeadInfo.hash);
			} else {
				head = getEncHeadString().getBytes();
				outDestStream.write(head, 0, 10);
				int[] imsiIntArr = new int[1];
				byte[] arrByte4 = new byte[4];
				imsiIntArr[0] = nHeadOutSize;
				arrByte4 = SLBsUtil.intsToBytes(imsiIntArr);
				outDestStream.write(arrByte4, 0, 4);
			}
			outDestStream.write(pOutDocuHead, 0, nHeadOutSize);

			// 문서 Encryption
			if (nEncrypted == 1) {
				slLog.out("This File(" + srcPath + ") is encrypted file");
				// The first recipient ID added is the id passed to reEncrypt.
				reEncrypt(srcPath, outDestStream, securityKey, keyFileName,
						g_strID);
			} else {
				slLog.out("This File(" + srcPath + ") is Natural file");
				encrypt(srcPath, outDestStream, securityKey);
			}

			slLog.out("encryptDAC Success");
		} catch (EncFileException e) {
			slLog.out(e);
			return e.getExceptionNo();
		} catch (KeyFileException e) {
			slLog.out(e);
			return e.getExceptionNo();
		} catch (SCSLException e) {
			slLog.out(e);
			return e.getExceptionNo();
		} catch (CipherException e) {
			slLog.out(e);
			return e.getExceptionNo();
		} catch (Exception e) {
			slLog.out(e);
			return -61;
		} finally {
			try {
				if (srcRandomStream != null) {
					srcRandomStream.close();
					srcRandomStream = null;
				}
				if (outDestStream != null) {
					outDestStream.close();
					outDestStream = null;
				}
			} catch (Exception e) {
			}
		}

		long afterTime = System.currentTimeMillis();
		slLog.out("[ENCDAC][SIZE]" + new File(srcPath).length() + "[STIME]" + beforeTime + "[ETIME]" + afterTime + "[TIME]" + (afterTime - beforeTime));

		return 0;
	}

	/*******************************************************************
	 * 설 명 : 사용자 정의 헤더 없이, 등급방식으로 암호화한다. (Grade)
	 * 
	 * @param keyFileName
	 *            keyFileName
	 * @param systemName
	 *            시스템 명
	 * @param docuKind
	 *            AM,HR etc.
	 * @param docuGradeID
	 *            MAC등급정보
	 * @param loginID
	 *            로그인 ID
	 * @param groupPath
	 *            소속 그룹 정보
	 * @param strCustom
	 *            문서 Custom정보
	 * @param srcPath
	 *            원본 파일 file path
	 * @param destPath
	 *            저장할 파일 file path
	 * @param creatorID
	 *            문서작성자ID
	 * @param groupHierarchy
	 * @param keyFileNameDAC
	 * @param simpleEnc
	 *            - 1: Simple Encryption
	 * @param nOption
	 *            불러온 파일이 암호화가 되었을 때 작업을 결정 - 0: 암호화 되어 있는 경우 파일 복사, 그 외:
	 *            암호화 되어 있는 경우 재암호화
	 * @return
	 *******************************************************************/
	public int encryptGrade(String keyFileName, String systemName,
			String docuKind, String docuGradeID, String loginID,
			String groupPath, String strCustom, String srcPath,
			String destPath, String creatorID, String groupHierarchy,
			String keyFileNameDAC, int simpleEnc, int nOption) {

		// Encrypts srcPath into a Grade document for docuGradeID, optionally adding creator data
		// and the Grade recipient list from a DAC key file. It follows the same copy, bypass and
		// extension rules as encryptMAC.
		slLog.out("INFO", "Version : " + Version.version(), true);
		slLog.out("encryptGrade()");
		slLog.out("INFO", (":" + keyFileName + ":" + systemName + ":" + docuKind
				+ ":" + docuGradeID + ":" + loginID + ":" + groupPath + ":"));
		slLog.out("INFO", (":" + strCustom + ":" + srcPath + ":" + destPath
				+ ":" + creatorID + ":" + groupHierarchy + ":"));

		slLog.out("INFO", (":" + keyFileNameDAC + ":" + simpleEnc + ":" + nOption + ":"));

		long beforeTime = System.currentTimeMillis();

		slHeader.strSrcPath = srcPath;
		slHeader.setSystemName(systemName);
		slHeader.setDocuKind(docuKind);
		slHeader.setDocuGrade(docuGradeID);
		slHeader.setStrCustom(strCustom);
		slHeader.nSimpleEnc = simpleEnc;

		// A non-null creatorID turns on creator data in slHeader and requires a DAC key file
		// below.
		if (creatorID != null) {
			slHeader.nAddCreatorGroupHieracy = 1;
		} else {
			slHeader.nAddCreatorGroupHieracy = 0;
		}

		try {
			if (srcPath == null)
				throw new SCSLException(2000,
						"srcpath is null");
			if (destPath == null)
				throw new SCSLException(2000,
						"destpath is null");
			if (keyFileName == null)
				throw new SCSLException(2000,
						"keyfilename is null");
			if (systemName == null)
				throw new SCSLException(2000,
						"systemname is null");
			if (docuKind == null)
				throw new SCSLException(2000,
						"docuKind is null");
			if (docuGradeID == null)
				throw new SCSLException(2000,
						"docuGradeID is null");
			if (loginID == null)
				throw new SCSLException(2000,
						"loginID is null");
			if (srcPath.equalsIgnoreCase(destPath))
				throw new SCSLException(2002, srcPath
						+ " == "
						+ destPath);

			// 원본 파일 예외 처리
			File srcFile = new File(srcPath);
			if (!srcFile.exists())
				throw new SCSLException(1000, srcPath);
			if (srcFile.length() == 0) {
				slUtil.CopyFile(srcPath, destPath);
				throw new SCSLException(1001, srcPath);
			}

			// KeyFile 체크 부분
			KeyFile keyFile = kfManager.getKeyFile(new File(keyFileName));
			// Grade documents need a key file of type 2 (otherwise 3013). With a creatorID,
			// keyFileNameDAC must be present and of type 1 or 3 (otherwise 3011).
			if (keyFile.getKeyType() != 2) {
				throw new SCSLException(3013,
						keyFileName + " is not Grade");
			}

			if (creatorID != null) {
				// Creator ID가 있을 때 그룹, 사용자키파일 체크.
				if (keyFileNameDAC == null)
					throw new SCSLException(2000,
							"keyFileNameDAC is null");

				KeyFile keyFileDAC = kfManager.getKeyFile(new File(keyFileNameDAC));
				if (keyFileDAC.getKeyType() != 1
						&& keyFileDAC.getKeyType() != 3) {
					throw new SCSLException(3011,
							keyFileNameDAC + " is not DAC");
				}
			}
		} catch (NullPointerException e) {
			slLog.out(e);
			return 2000;
		} catch (KeyFileException e) {
			slLog.out(e);
			return e.getExceptionNo();
		} catch (SCSLException e) {
			slLog.out(e);
			return e.getExceptionNo();
		} catch (CipherException e) {
			slLog.out(e);
			return e.getExceptionNo();
		} catch (Exception e) {
			slLog.out(e);
			return -61;
		}

		// bypass 모드
		if (pManager.readInteger("BypassMode", 0) == 1) {
			slLog.out("INFO", "Bypass Mode");
			slUtil.CopyFile(srcPath, destPath);

			return -81;
		}

		// ExtensionList에 따른 Encryption 등록 확장자 체크 부분
		if (checkExt) {
			int nChkExt = slUtil.CheckExtensionSupportFile(srcPath);
			if (nChkExt == 0) {
				slLog.out("INFO", "Not support file (" + srcPath + ")");

				if (simpleEnc == 1) { // simple encryption 사용시
					destPath += "";
				} else {
					slUtil.CopyFile(srcPath, destPath);
					return -71;
				}
			}

			slLog.out("INFO", "Support file (" + srcPath + ")");
		}
		checkExt = true;

		int nEncrypted = 0;

		RandomAccessFile srcRandomStream = null;
		FileOutputStream outDestStream = null;

		try {
			File srcFile = new File(srcPath);

			srcRandomStream = new RandomAccessFile(srcPath, "r");
			outDestStream = new FileOutputStream(new File(destPath));

			SLDsHeadInfoDAC DSHead = new SLDsHeadInfoDAC();
			byte[] head = new byte[10];
			String headString;

			// EncryptionFlag 체크 부분
			int nRead = srcRandomStream.read(head, 0, 10);
			if (nRead > 0) {
				headString = new String(head, 0, 10);
				if (slUtil.isEncHeadString(headString)) {
					nEncrypted = 1;
					if (nOption == 0) {
						slLog.out("INFO",
								"Source file is encrypted file. and nOption is 0. FileCopy..!!");
						return slUtil.CopyFile(srcPath, destPath);
					}
				} else {
					nEncrypted = 0;
				}
			}
			srcRandomStream.seek(0);

			KeyFile keyFile = kfManager.getKeyFile(new File(keyFileName));
			String keyAlgorithm = pManager.readString("KeyAlgorithm", "AES");

			// Grade Key Validation 부분
			if (keyFile.containsKey(docuGradeID) == false) {
				throw new SCSLException(3001);
			}

			// The grade ID must exist in the grade key file (otherwise 3001). Its name, index
			// info, access class list and both auth blocks are read here for the grade header.
			byte[] tmpGradeIDName = keyFile.getValue(docuGradeID,
					"idName");
			byte[] szIndexInfo = keyFile.getValue(docuGradeID,
					"indexInfo");
			byte[] szAccessClassList = keyFile.getValue(docuGradeID,
					"accessClassID");
			byte[] szOnlineGradeAuth = keyFile.getValue(docuGradeID,
					"onlineGradeAuth");
			byte[] szOfflineGradeAuth = keyFile.getValue(docuGradeID,
					"offlineGradeAuth");

			// 문서 암호화 키 생성
			KeyFactory keyFactory = KeyFactory.getInstance(pManager.readString("KeyAlgorithm", "AES"));
			Key securityKey = keyFactory.generateSecurity();
			byte[] encDocuKey = makeEncDocuKey(securityKey);

			byte[] tempOut;
			Cipher cipher = Cipher.getInstance(keyAlgorithm);
			byte[] masterKey = keyFile.getMasterKey(0,
					keyAlgorithm);

			// With a DAC key file, each Grade recipient found in it gets the document key wrapped
			// under its own key, and missing IDs are removed from UserGradeInfoList. Without a DAC
			// key file the whole Grade list is cleared, so recipients added earlier are dropped
			// for this call and later ones.
			if (keyFileNameDAC != null) {
				KeyFile keyFileDAC = kfManager.getKeyFile(new File(keyFileNameDAC));

				List<String> removeList = new ArrayList<String>();
				Enumeration<String> enums = UserGradeInfoList.keys();
				while (enums.hasMoreElements()) {
					String idKey = enums.nextElement();
					UserDACInfo userDACInfo = UserGradeInfoList.get(idKey);

					if (keyFileDAC.containsKey(userDACInfo.getID())) {
						byte[] tmpGroupOrUserKey = keyFileDAC.getValue(
								userDACInfo.getID(), "key");
						byte[] tmpIDName = keyFileDAC.getValue(
								userDACInfo.getID(), "idName");
						userDACInfo.setIDName(tmpIDName);
						char[] idNameW = keyFileDAC.getValueCharArray(
								userDACInfo.getID(), "idName");
						if (idNameW != null) {
							userDACInfo.setIDNameW(idNameW);
						} else {
							userDACInfo.setIDNameW(new String(tmpIDName)
									.toCharArray());
						}
						userDACInfo.setKeyData(tmpGroupOrUserKey);

						byte[] szPrivateAndGroupKey = keyFileDAC.getKey(
								0, keyAlgorithm,
								userDACInfo.getID());

						cipher.init(Cipher.ENCRYPT_MODE, szPrivateAndGroupKey);
						tempOut = cipher.update(encDocuKey);
						userDACInfo.setEncDocuKey(tempOut);
					} else {
						slLog.out("WARNING", "encryptGrade WARNING - " + userDACInfo.getID() + " Not Found!");
						removeList.add(idKey);
					}
				}

				Iterator<String> itr = removeList.iterator();
				while (itr.hasNext()) {
					UserGradeInfoList.remove(itr.next());
				}

				removeList.clear();
			} else {
				slLog.out("keyFileNameDAC == NULL ( UserGradeInfoList.clear() )");
				UserGradeInfoList.clear();
			}

			// tempOut is reused: this master-key wrap goes into the VFI section, and
			// DocuGradeHeaderDacInfo receives the grade-key wrap computed further down.
			cipher.init(Cipher.ENCRYPT_MODE, masterKey);
			tempOut = cipher.update(encDocuKey);
			DSHead.vfiInfo.setSzVfiMasterKey(tempOut);

			// 문서 정보값 설정
			DSHead.sfiInfo.setSzSfiServertime(slUtil.getCurrentTime());
			DSHead.sfiInfo.setSzSfiServerPath(systemName + "/" + srcFile.getName());
			DSHead.sfiInfo.setSzSfiServerPathW(systemName + "/" + srcFile.getName());

			if (creatorID != null) {
				DSHead.sfiInfo.setSzSfiWriterID(creatorID);
				DSHead.sfiInfo.setSzSfiWriterIDW(creatorID);
			} else {
				DSHead.sfiInfo.setSzSfiWriterID(systemName);
				DSHead.sfiInfo.setSzSfiWriterIDW(systemName);
			}

			// add szSfiWriterName, szSfiWriterGrpName
			DSHead.sfiInfo.setSzSfiWriterName(systemName);
			DSHead.sfiInfo.setSzSfiWriterNameW(systemName);
			DSHead.sfiInfo.setSzSfiWriterGrpName(systemName);
			DSHead.sfiInfo.setSzSfiWriterGrpNameW(systemName);

			// With a creatorID but no explicit groupHierarchy, the hierarchy comes from the
			// creator's groupPath in the DAC key file. That value is split on '*', and each part
			// is cut at its first '^', or kept whole after the exception when it has none. Each
			// part is inserted at the front followed by ';', so the order reverses: "A^1*B^2"
			// becomes "B;A;".
			if (creatorID != null && groupHierarchy == null) {
				if (keyFileNameDAC != null) {
					KeyFile keyFileDAC = kfManager.getKeyFile(new File(keyFileNameDAC));

					char[] szGroupPathW = keyFileDAC.getValueCharArray(
							creatorID, "groupPath");
					if (szGroupPathW != null) {
						String path = "";
						StringTokenizer st = new StringTokenizer(
								new String(szGroupPathW).trim(), "*");
						StringBuffer sb = new StringBuffer();
						while (st.hasMoreTokens()) {
							path = st.nextToken();
							sb.insert(0, ";");
							try {
								sb.insert(
										0,
										path.substring(0,
												path.indexOf("^")));
							} catch (Exception e) {
								slLog.out(e);
								sb.insert(0,
										path.substring(0, path.length()));
							}
						}
						DSHead.sfiInfo.setSzSfiGroupHierachy(sb.toString());
						slLog.out("creatorID : " + creatorID
								+ ", szGroupPath : " + new String(sb.toString()));
					}
				} // keyFileNameDAC != null
			} else if (groupHierarchy != null) {
				// An explicit groupHierarchy is stored as given, with or without creatorID.
				DSHead.sfiInfo.setSzSfiGroupHierachy(groupHierarchy);
			}

			if(keyFile.getVersion() != 2) {
				DSHead.sfiInfo.setSzSfiServerID(keyFile.getServerID());
				DSHead.sfiInfo.setSzSfiServerName(keyFile.getServerName());
				DSHead.sfiInfo.setSzSfiServerNameW(keyFile.getServerName());
			}

			// 파일 생성 시간
			DSHead.sfiInfo.setSrcCreateDate(slUtil
					.getTimeToByte(srcFile.lastModified()));

			// 파일을 생성한 곳의 IP
			DSHead.sfiInfo.setCreatePlaceIP(Util.getInstance().getHostAddress()
					.getBytes());

			if (nEncrypted == 1) {
				EncFile encFile = null;
				try {
					encFile = EncFileHelper.getInstance(srcPath, keyFileName);
					byte[] data = encFile
							.getData(5010);
					if (data == null || data.length != 4) {
						DSHead.sfiInfo.setSrcFileSize(0);
					} else {
						int iSFiSize = Util.getInstance().byteArrayToInt(data,
								0);
						DSHead.sfiInfo.setSrcFileSize(iSFiSize);
					}
				} catch (EncFileException e) {
				} finally {
					if (encFile != null) {
						encFile.clear();
						encFile = null;
					}
				}
			} else {
				DSHead.sfiInfo.setSrcFileSize((int) srcFile.length());
			}

			if (isUseDocumentV4()) {
				String _algorithm = pManager.readString("Algorithm", "AES");
				if ("ARIA".equals(_algorithm)) {
					DSHead.sfiInfo.setAlgorithm((byte) 65);
				} else if ("AES".equals(_algorithm)) {
					DSHead.sfiInfo.setAlgorithm((byte) 82);
				} else if ("".equals(_algorithm)) {
					DSHead.sfiInfo.setAlgorithm((byte) 84);
				} else {
					DSHead.sfiInfo.setAlgorithm((byte) 82);
				}
			}

			DSHead.vfiInfo.setSzVfiPdirection("0");

			// The document key is wrapped under the grade's own key; this wrap is the one stored
			// in the grade DAC info.
			byte[] szDocuGradeKey = keyFile.getKey(0,
					keyAlgorithm, docuGradeID);
			cipher.init(Cipher.ENCRYPT_MODE, szDocuGradeKey);
			tempOut = cipher.update(encDocuKey);
			slLog.out("docugradeKey Enc success");

			// MakeGradeInfoList 부분
			SLDocuGradeHeaderDacInfo DocuGradeHeaderDacInfo = new SLDocuGradeHeaderDacInfo();

			byte[] szLoginID = loginID.getBytes();
			byte[] szDocuGradeID = docuGradeID.getBytes();
			byte[] szGroupPath = null;
			// When groupPath is null, the login user's group path is derived the same way as the
			// creator's hierarchy. It becomes empty bytes when there is no DAC key file or no
			// groupPath value.
			if (groupPath == null) {
				if (keyFileNameDAC != null) {
					KeyFile keyFileDAC = kfManager.getKeyFile(new File(keyFileNameDAC));

					char[] szGroupPathW = keyFileDAC.getValueCharArray(
							loginID, "groupPath");
					if (szGroupPathW != null) {
						String path = "";
						StringTokenizer st = new StringTokenizer(
								new String(szGroupPathW).trim(), "*");
						StringBuffer sb = new StringBuffer();
						while (st.hasMoreTokens()) {
							path = st.nextToken();
							sb.insert(0, ";");
							try {
								sb.insert(0,
										path.substring(0, path.indexOf("^")));
							} catch (Exception e) {
								slLog.out(e);
								sb.insert(0, path.substring(0, path.length()));
							}
						}
						szGroupPath = sb.toString().getBytes();
						slLog.out("loginID : " + loginID + ", szGroupPath : "
								+ new String(szGroupPath));
					}
				} // keyFileNameDAC != null

				if (szGroupPath == null) {
					szGroupPath = "".getBytes();
				}
			} else {
				szGroupPath = groupPath.getBytes();
			}

			slUtil.memCpy(DocuGradeHeaderDacInfo.szLoginID, szLoginID,
					szLoginID.length);
			DocuGradeHeaderDacInfo.setSzDacEncDocuKey(tempOut);

			slUtil.memCpy(DocuGradeHeaderDacInfo.szOfflineGradeAuth,
					szOfflineGradeAuth, szOfflineGradeAuth.length);
			slUtil.memCpy(DocuGradeHeaderDacInfo.szOnlineGradeAuth,
					szOnlineGradeAuth, szOnlineGradeAuth.length);
			slUtil.memCpy(DocuGradeHeaderDacInfo.szGroupPath, szGroupPath,
					szGroupPath.length);
			DocuGradeHeaderDacInfo.setSzId(szDocuGradeID);
			DocuGradeHeaderDacInfo.setSzIdW(new String(DocuGradeHeaderDacInfo.szId));

			DocuGradeHeaderDacInfo.setSzIdName(tmpGradeIDName);
			DocuGradeHeaderDacInfo.setSzIdNameW(keyFile.getValueCharArray(
					docuGradeID, "idName"));

			DocuGradeHeaderDacInfo.setSzIndexInfo(szIndexInfo);
			DocuGradeHeaderDacInfo.setSzIndexInfoW(keyFile.getValueCharArray(
					docuGradeID, "indexInfo"));

			DocuGradeHeaderDacInfo.setSzAccessClassList(szAccessClassList);
			DocuGradeHeaderDacInfo.setSzAccessClassListW(keyFile
					.getValueCharArray(docuGradeID,
							"accessClassID"));

			int nRealCountID = 2;

			// CreateHeaderDocuGrade may return -74 or -75, which are passed back unchanged; any
			// other non-positive length becomes -12.
			byte[] pDocuHead = slHeader.CreateHeaderDocuGrade(DSHead,
					DocuGradeHeaderDacInfo, nRealCountID, UserGradeInfoList);
			int nHeadInSize = pDocuHead.length;

			if (nHeadInSize <= 0) {
				slLog.out("ERROR",
						"encryptGrade FAIL - slHeader.CreateHeaderDocuGrade() = "
								+ nHeadInSize);
				if (nHeadInSize == -74
						|| nHeadInSize == -75) {
					return nHeadInSize;
				}

				return -12;
			}

			cipher = Cipher.getInstance(pManager.readString("Algorithm", "AES"));
			if ("AES".compareTo(pManager.readString("Algorithm", "AES")) == 0) {
				cipher.init(Cipher.ENCRYPT_MODE, SLDsFile.headKey);
			} else {
				cipher.init(Cipher.ENCRYPT_MODE, keyFile.getHeaderKey());
			}

			byte[] pOutDocuHead = cipher.update(pDocuHead);
			int nHeadOutSize = nHeadInSize;

			DSHead.preHeadInfo.setDisc(getEncHeadString().getBytes());
			String _algorithm = pManager.readString("Algorithm", "AES");
			if("ARIA".equals(_algorithm)) {
				DSHead.preHeadInfo.setAlgorithm((byte) 65);
			} else if("AES".equals(_algorithm)) {
				DSHead.preHeadInfo.setAlgorithm((byte) 82);
			} else if("".equals(_algorithm)) {
				DSHead.preHeadInfo.setAlgorithm((byte) 84);
			} else {
				DSHead.preHeadInfo.setAlgorithm((byte) 82);
			}

			if(keyFile.getVersion() != 2) {
				byte[] _serverID = Util.getInstance().removeString(keyFile.getServerID(), "-").getBytes();
				DSHead.preHeadInfo.setServerIDHash(_serverID);
			}
			// Type 4 marks a Grade document and 12 a simple-encryption Grade document, and the
			// grade ID becomes the document ID.
			if (simpleEnc == 1) { // simple encryption 사용시
				DSHead.preHeadInfo.setDocumentType(12);
			} else {
				DSHead.preHeadInfo.setDocumentType(4);
			}

			DSHead.preHeadInfo.setDocumentID(docuGradeID.getBytes());
			DSHead.preHeadInfo.setHeaderStart(EncFileHeader.DEFAULT_HEADER_START);
			DSHead.preHeadInfo.setHeaderSize(nHeadOutSize);
			DSHead.preHeadInfo.setSourceFileSize(DSHead.sfiInfo.srcFileSize);
			DSHead.preHeadInfo.computeHash();

			if (isUseDocumentV4()) {
				outDestStream.write(DSHead.preHeadInfo.disc);
				outDestStream.write(new byte[]{DSHead.preHeadInfo.algorithm});
				outDestStream.write(new byte[]{DSHead.preHeadInfo.createPlace});
				outDestStream.write(DSHead.preHeadInfo.serverIDHash);
				outDestStream.write(slUtil.intsToBytes(DSHead.preHeadInfo.documentType));
				outDestStream.write(slUtil.intsToBytes(DSHead.preHeadInfo.documentCustomType));
				outDestStream.write(DSHead.preHeadInfo.documentID);
				outDestStream.write(slUtil.intsToBytes(DSHead.preHeadInfo.headerStart));
				outDestStream.write(slUtil.intsToBytes(DSHead.preHeadInfo.headerSize));
				outDestStream.write(slUtil.intsToBytes(DSHead.preHeadInfo.sourceFileSize));
				outDestStream.write(DSHead.preHeadInfo.reserved);
				outDestStream.write(DSHead.preHeadInfo.hash);
			} else {
				head = getEncHeadString().getBytes();

				outDestStream.write(head, 0, 10);
				int[] imsiIntArr = new int[1];
				byte[] arrByte4 = new byte[4];
				imsiIntArr[0] = nHeadOutSize;
				arrByte4 = SLBsUtil.intsToBytes(imsiIntArr);
				outDestStream.write(arrByte4, 0, 4);
			}
			outDestStream.write(pOutDocuHead, 0, nHeadOutSize);

			// 문서 Encryption
			if (nEncrypted == 1) {
				slLog.out("This File(" + srcPath + ") is encrypted file");
				reEncrypt(srcPath, outDestStream, securityKey, keyFileName, docuGradeID);
			} else {
				slLog.out("This File(" + srcPath + ") is Natural file");
				encrypt(srcPath, outDestStream, securityKey);
			}
			slLog.out("encryptGrade Success");
		} catch (EncFileException e) {
			slLog.out(e);
			return e.getExceptionNo();
		} catch (KeyFileException e) {
			slLog.out(e);
			return e.getExceptionNo();
		} catch (SCSLException e) {
			slLog.out(e);
			return e.getExceptionNo();
		} catch (CipherException e) {
			slLog.out(e);
			return e.getExceptionNo();
		} catch (Exception e) {
			slLog.out(e);
			return -61;
		} finally {
			try {
				if (srcRandomStream != null) {
					srcRandomStream.close();
					srcRandomStream = null;
				}
				if (outDestStream != null) {
					outDestStream.close();
					outDestStream = null;
				}
			} catch (Exception e) {
			}
		}

		long afterTime = System.currentTimeMillis();
		slLog.out("[ENCGRADE][SIZE]" + new File(srcPath).length() + "[STIME]" + beforeTime + "[ETIME]" + afterTime + "[TIME]" + (afterTime - beforeTime));

		return 0;
	}

	/**
	 * 마지막 블록을 채운 크기를 알리는 15 바이트 pad 블록 (SCDSZP + padBlockSize)
	 */
	private byte[] makePadBlock(int padBlockSize) {
		// Bytes 0 to 5 hold SCDSZP, and the int from intsToBytes follows at index 6, where
		// decryptFile and reEncrypt read it with GetInttoBytes. The remaining bytes stay zero; for
		// padBlockSize 14 the block is SCDSZP, then 14, then zeros.
		byte[] extraPadding = new byte[15];
		System.arraycopy(SFS_PAD_DISCRIPTOR.getBytes(), 0,
				extraPadding, 0, SFS_PAD_DISCRIPTOR.getBytes().length);
		byte[] padBlockSizeByte = slUtil.intsToBytes(padBlockSize);
		System.arraycopy(padBlockSizeByte, 0, extraPadding,
				SFS_PAD_DISCRIPTOR.length(),
				padBlockSizeByte.length);
		return extraPadding;
	}

	/**
	 * 문서를 암호화한다<br>
	 * 
	 * @param sourcePath
	 * @param fos
	 * @param key
	 * @throws Exception
	 */
	private void encrypt(String sourcePath, FileOutputStream fos, Key key)
			throws Exception {

		// Encrypts the plain source body with the document key and the Algorithm cipher in
		// 1024-byte blocks. Full reads go through update(), and the tail rule below decides how
		// the last chunk ends.
		slLog.out("encrypt()");

		BufferedInputStream bis = new BufferedInputStream(new FileInputStream(
				sourcePath), pManager.readInteger("FileBufferSize",
				64 * 1024));
		BufferedOutputStream bos = new BufferedOutputStream(fos, pManager
				.readInteger("FileBufferSize", 64 * 1024));

		try {
			Cipher cipher = Cipher.getInstance(pManager.readString("Algorithm", "AES"));
			cipher.init(Cipher.ENCRYPT_MODE, key);

			int readCount;

			byte[] input = new byte[ENC_BUFFER_SIZE];
			byte[] output = new byte[ENC_BUFFER_SIZE];

			while ((readCount = bis.read(input, 0, input.length)) == input.length) {
				cipher.update(input, 0, input.length, output, 0);
				bos.write(output, 0, output.length);
			}
			// 16의 배수가 되어야 한다.
			int padBlockSize = ENC_BUFFER_SIZE - (readCount % ENC_BUFFER_SIZE);
			// padBlockSize lies in 1 to 16 only for a tail of 1008 to 1023 bytes. For 1010 it is
			// 14, so the tail is zero-filled to a full block, encrypted by update() and followed
			// by a pad block recording 14. A shorter tail (500 bytes gives 524) is finished by
			// doFinal(), and when the last read is -1, padBlockSize is 1025 and nothing more is
			// written.
			if (padBlockSize > 0 && padBlockSize <= 16) {
				slLog.out("padding : padBlockSize > 0 && padBlockSize <= 16 : "
						+ padBlockSize);
				slUtil.memSet(input, readCount, (byte) 0, padBlockSize);
				readCount += padBlockSize;

				output = cipher.update(input, 0, readCount);
				bos.write(output, 0, ENC_BUFFER_SIZE);

				output = cipher.doFinal(makePadBlock(padBlockSize), 0, 15);

				bos.write(output);
			} else if (readCount > 0) {

				output = cipher.doFinal(input, 0, readCount);
				bos.write(output, 0, output.length);
			}
			bos.flush();
		} catch (CipherException e) {
			// On failure the caller's stream is closed before rethrowing. On every path the
			// finally closes bos, which also closes fos underneath it.
			if (fos != null) {
				fos.close();
				fos = null;
			}
			throw e;
		} catch (Exception e) {
			if (fos != null) {
				fos.close();
				fos = null;
			}
			throw e;
		} finally {
			if (bos != null) {
				bos.close();
				bos = null;
			}
			if (bis != null) {
				bis.close();
				bis = null;
			}
		}
		slLog.out("encrypt() Success");
	}

	/**
	 * 기존 암호화 문서를 새로운 키로 다시 암호화 한다 <br>
	 * 
	 * @param srcFilePath
	 *            기존 암호화 문서 경로
	 * @param fos
	 * @param encKey
	 * @throws Exception
	 */
	private void reEncrypt(String srcFilePath, FileOutputStream fos,
			Key encKey, String keyFileName, String id) throws Exception {
		// Moves an already encrypted document's body from its old key to encKey block by block,
		// keeping the block and pad structure so decryptFile can read the result.
		slLog.out("reEncrypt()");
		slLog.out("INFO", (":" + srcFilePath + ":" + keyFileName + ":" + id + ":"));

		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		EncFile encFile = null;

		try {
			// 기존 암호화 헤더부분 및 키 정보 얻기
			encFile = EncFileHelper.getInstance(srcFilePath, keyFileName);

			bis = new BufferedInputStream(new FileInputStream(srcFilePath),
					pManager.readInteger("FileBufferSize", 64 * 1024));
			// The old header is skipped using its recorded start and size, so reads begin at the
			// first body block.
			bis.skip(encFile.getHeaderStart() + encFile.getHeaderSize());

			// The old document key is unwrapped without an id, so getDocuEncKey tries each entry
			// of the old header. The decrypt cipher uses the old document's algorithm, while the
			// encrypt cipher follows the current Algorithm property.
			byte[] decKey = getDocuEncKey(keyFileName, null, encFile);

			int readCount = 0;
			int readCountBackup = 0;

			Cipher encCipher = Cipher.getInstance(pManager.readString("Algorithm", "AES"));
			encCipher.init(Cipher.ENCRYPT_MODE, encKey);
			Cipher decCipher = Cipher.getInstance(encFile.getAlgorithm());
			decCipher.init(Cipher.DECRYPT_MODE, decKey);

			bos = new BufferedOutputStream(fos, pManager.readInteger(
					"FileBufferSize", 64 * 1024));
			byte[] input = new byte[ENC_BUFFER_SIZE];
			byte[] output = new byte[ENC_BUFFER_SIZE];
			byte[] outputBackup = new byte[ENC_BUFFER_SIZE + 16];

			// Same one-block lag as decryptFile, except that outputBackup holds the block already
			// re-encrypted under the new key.
			boolean isFirst = true;
			while ((readCount = bis.read(input)) != -1) {
				readCountBackup = readCount;
				if (readCount == input.length) {
					decCipher.update(input, 0, input.length, output, 0);
					if (!isFirst) {
						bos.write(outputBackup, 0, readCount);
					} else {
						isFirst = false;
					}
					// The decrypted block is copied back into input and encrypted into output,
					// then held.
					System.arraycopy(output, 0, input, 0, readCount);
					encCipher.update(input, 0, input.length, output, 0);

					System.arraycopy(output, 0, outputBackup, 0, readCount);

					slUtil.memSet(input, input.length);
				} else {
					if (readCount > (16 - 1)) {
						if (readCount % 16 != 0) {
							readCount -= (readCount % 16);
						}
						output = decCipher.doFinal(input, 0, readCount);

						int padBlockSize = 0;
						String padDiscriptor = null;
						if (output != null
								&& output.length >= SFS_PAD_DISCRIPTOR
										.length()) {
							padDiscriptor = new String(output, 0,
									SFS_PAD_DISCRIPTOR.length());
						} else {
							padDiscriptor = SFS_PAD_DISCRIPTOR;
						}

						// A trailing pad block keeps its structure. The held zero-filled block is
						// written whole, since its new ciphertext already includes the fill, and a
						// new pad block with the same padBlockSize is encrypted under the new key.
						if (output.length == 15
								&& SFS_PAD_DISCRIPTOR
										.compareTo(padDiscriptor) == 0) {
							slLog.out("INFO", "nDecryptSize == 15");
							padBlockSize = slUtil.GetInttoBytes(output,
									SFS_PAD_DISCRIPTOR.length());

							bos.write(outputBackup, 0, ENC_BUFFER_SIZE);

							output = encCipher.doFinal(makePadBlock(padBlockSize), 0, 15);

							bos.write(output);
						} else {
							// After the held block is written, an ordinary tail is re-encrypted
							// with doFinal().
							if (!isFirst) {
								bos.write(outputBackup, 0, ENC_BUFFER_SIZE);
							}
							System
									.arraycopy(output, 0, input, 0,
											output.length);
							output = encCipher.doFinal(input, 0, output.length);
							bos.write(output, 0, output.length);
						}
					} else {
						if (!isFirst) {
							bos.write(outputBackup, 0, ENC_BUFFER_SIZE);
						}
					}
				}
			}

			// As in decryptFile, a body ending on a block boundary leaves its last held block to
			// be written after the loop.
			if (readCountBackup == input.length) {
				bos.write(outputBackup, 0, readCountBackup);
			}

			bos.flush();

		} catch (CipherException e) {
			if (fos != null) {
				fos.close();
				fos = null;
			}
			throw e;
		} catch (Exception e) {
			if (fos != null) {
				fos.close();
				fos = null;
			}
			throw e;
		} finally {
			if (bos != null) {
				bos.close();
				bos = null;
			}
			if (bis != null) {
				bis.close();
				bis = null;
			}
			// The parsed old header is cleared after both streams are closed, on every path.
			if (encFile != null) {
				encFile.clear();
				encFile = null;
			}

		}
		slLog.out("reEncrypt() success");
	}

	/**
	 * Decrypts a document file to destPath. EncFileHelper parses the header, an optional authInfo
	 * check runs, getDocuEncKey unwraps the document key for id, and decryptFile writes the body
	 * from headerStart + headerSize onward; the return is 0, a module error number or -61.
	 */
	public int decrypt(String keyFileName, String id, String srcPath,
			String destPath, int type, String authInfo) {

		slLog.out("INFO", "Version : " + Version.version(), true);
		slLog.out("decrypt()");
		slLog.out("INFO", (":" + keyFileName + ":" + id + ":" + srcPath + ":"
				+ destPath + ":" + type + ":"));
		slLog.out("INFO", (":authInfo length " + (authInfo == null ? -1 : authInfo.length()) + ":"));

		long beforeTime = System.currentTimeMillis();

		EncFile encFile = null;
		byte[] encKey = null;
		int docStartIndex = 0;

		try {
			if (srcPath == null)
				throw new SCSLException(2000,
						"srcpath is null");
			if (destPath == null)
				throw new SCSLException(2000,
						"destpath is null");
			if (keyFileName == null)
				throw new SCSLException(2000,
						"keyfilename is null");
			if (id == null)
				throw new SCSLException(2000, "id is null");
			if (srcPath.equalsIgnoreCase(destPath))
				throw new SCSLException(2002, srcPath
						+ " == "
						+ destPath);

			File srcFile = new File(srcPath);
			if (!srcFile.exists())
				throw new SCSLException(1000, srcPath);

			encFile = EncFileHelper.getInstance(srcPath, keyFileName);

			// With useAuthInfo 1, authInfo is Base64-decoded, decrypted with AES and headKey, and
			// passed to encFile.checkAuthInfo before any key is unwrapped.
			if (pManager.readInteger("useAuthInfo", 0) == 1) {
				if (authInfo == null)
					throw new SCSLException(2000,
							"authInfo is null");

				Cipher cipher = Cipher.getInstance("AES");
				cipher.init(Cipher.DECRYPT_MODE, SLDsFile.headKey);

				byte[] _authInfo = cipher.update(SCBase64.decode(authInfo
						.toCharArray()));
				encFile.checkAuthInfo(_authInfo);
			}

			docStartIndex = encFile.getHeaderStart()
					+ encFile.getHeaderSize();
			encKey = getDocuEncKey(keyFileName, id, encFile);

			int ret = decryptFile(srcPath, destPath, docStartIndex, encKey,
					encFile.getAlgorithm());
			// A non-zero code from decryptFile is wrapped in an SCSLException so it returns
			// through the common catch.
			if (ret != 0) {
				slLog.out("ERROR", "decrypt FAIL - decryptFile() = " + ret);
				throw new SCSLException(ret);
			}
		} catch (EncFileException e) {
			// -36 is the code this class uses for a source that is not an encrypted document. In
			// that case the source is copied to destPath as it is, and -36 is still returned.
			if (e.getExceptionNo() == -36) {
				slUtil.CopyFile(srcPath, destPath);
			} else {
				slLog.out(e);
			}
			return e.getExceptionNo();
		} catch (KeyFileException e) {
			slLog.out(e);
			return e.getExceptionNo();
		} catch (SCSLException e) {
			slLog.out(e);
			return e.getExceptionNo();
		} catch (CipherException e) {
			slLog.out(e);
			return e.getExceptionNo();
		} catch (Exception e) {
			slLog.out(e);
			return -61;
		} finally {
			if (encFile != null) {
				encFile.clear();
				encFile = null;
			}
		}

		long afterTime = System.currentTimeMillis();
		slLog.out("[DEC][SIZE]" + new File(srcPath).length() + "[STIME]" + beforeTime + "[ETIME]" + afterTime + "[TIME]" + (afterTime - beforeTime));

		return 0;
	}

	/**
	 * Stream variant of decrypt. The caller owns is and it is not closed here; the first 10 bytes
	 * decide between decrypting and copying, and a plain stream is copied to destPath, those bytes
	 * included, with -36 returned.
	 */
	public int decrypt(String keyFileName, String id, InputStream is,
			String destPath, int type, String authInfo) {

		slLog.out("INFO", "Version : " + Version.version(), true);
		slLog.out("decrypt()");
		slLog.out("INFO", (":" + keyFileName + ":" + id + ":" + destPath + ":"
				+ type + ":" + authInfo + ":"));

		long beforeTime = System.currentTimeMillis();

		BufferedOutputStream bos = null;
		EncFile encFile = null;
		byte[] encKey = null;

		try {
			if (is == null)
				throw new SCSLException(2000,
						"inputStream is null");
			if (destPath == null)
				throw new SCSLException(2000,
						"destpath is null");
			if (keyFileName == null)
				throw new SCSLException(2000,
						"keyfilename is null");
			if (id == null)
				throw new SCSLException(2000, "id is null");

			// available() is used only for the size in the timing log.
			int isAvailable = is.available();
			slLog.out("INFO", "isAvailable :" + isAvailable);
			byte[] head = new byte[10];
			String headString;

			int read = is.read(head, 0, head.length);
			// Only a full 10-byte read with a known tag is decrypted. EncFile is built from head
			// and the rest of the stream, and decryptFile then reads is from wherever that
			// constructor left it, so the constructor must consume exactly the header.
			if (read == 10) {
				headString = new String(head, 0, 10);
				if (slUtil.isEncHeadString(headString)) {
					encFile = new EncFile(is, head);

					if (pManager.readInteger("useAuthInfo", 0) == 1) {
						if (authInfo == null)
							throw new SCSLException(
									2000,
									"authInfo is null");

						Cipher cipher = Cipher.getInstance("AES");
						cipher.init(Cipher.DECRYPT_MODE, SLDsFile.headKey);
						byte[] _authInfo = cipher.update(SCBase64
								.decode(authInfo.toCharArray()));
						encFile.checkAuthInfo(_authInfo);
					}

					encKey = getDocuEncKey(keyFileName, id, encFile);

					bos = new BufferedOutputStream(new FileOutputStream(
							new File(destPath)));
					int ret = decryptFile(is, bos, encKey, encFile
							.getAlgorithm());
					if (ret != 0) {
						slLog.out("ERROR", "decrypt FAIL - decryptFile() = "
								+ ret);
						throw new SCSLException(ret);
					}
					long afterTime = System.currentTimeMillis();
					slLog.out("[DEC][SIZE]" + isAvailable + "[STIME]" + beforeTime + "[ETIME]" + afterTime + "[TIME]" + (afterTime - beforeTime));
					return 0;
				}
			}

			// 암호화 파일이 아니면 그대로 복사
			bos = new BufferedOutputStream(new FileOutputStream(new File(
					destPath)));
			bos.write(head, 0, read);

			byte[] readBuf = new byte[1024];
			while ((read = is.read(readBuf)) != -1) {
				bos.write(readBuf, 0, read);
			}

			return -36;
		} catch (EncFileException e) {
			slLog.out(e);
			return e.getExceptionNo();
		} catch (KeyFileException e) {
			slLog.out(e);
			return e.getExceptionNo();
		} catch (SCSLException e) {
			slLog.out(e);
			return e.getExceptionNo();
		} catch (CipherException e) {
			slLog.out(e);
			return e.getExceptionNo();
		} catch (Exception e) {
			slLog.out(e);
			return -61;
		} finally {
			if (encFile != null) {
				encFile.clear();
				encFile = null;
			}
			try {
				if (bos != null) {
					bos.close();
					bos = null;
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Rewrites the recipient part of an encrypted document for keyFileName without touching the
	 * body. The document key is recovered, the old recipient lists are removed, a new list is
	 * built for the key file's type, and the new header plus the unchanged body ciphertext are
	 * written to destPath.
	 */
	public int reEncFile(String keyFileName, String srcPath, String destPath,
			String id, String idName, String docuGradeID, String loginID,
			String groupPath) {

		slLog.out("INFO", "Version : " + Version.version(), true);
		slLog.out("reEncFile()");
		slLog.out("INFO", (":" + keyFileName + ":" + srcPath + ":" + destPath
				+ ":" + id + ":"));
		slLog.out("INFO", (":" + idName + ":" + docuGradeID + ":" + loginID
				+ ":" + groupPath + ":"));

		try {
			if (srcPath == null)
				throw new SCSLException(2000,
						"srcpath is null");
			if (destPath == null)
				throw new SCSLException(2000,
						"destpath is null");
			if (keyFileName == null)
				throw new SCSLException(2000,
						"keyfilename is null");
			if (srcPath.equalsIgnoreCase(destPath))
				throw new SCSLException(2002, srcPath
						+ " == "
						+ destPath);

			// 원본 파일 예외 처리
			File srcFile = new File(srcPath);
			if (!srcFile.exists())
				throw new SCSLException(1000, srcPath);
			if (srcFile.length() == 0) {
				slUtil.CopyFile(srcPath, destPath);
				throw new SCSLException(1001, srcPath);
			}
			// Only encrypted sources are accepted; any other source gives -36.
			if (slUtil.isEncryptFile(srcPath) != 1) {
				throw new SCSLException(-36, srcPath);
			}

		} catch (NullPointerException e) {
			slLog.out(e);
			return 2000;
		} catch (SCSLException e) {
			slLog.out(e);
			return e.getExceptionNo();
		} catch (Exception e) {
			slLog.out(e);
			return -61;
		}

		EncFile encFile = null;

		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		try {
			KeyFile keyFile = kfManager.getKeyFile(new File(keyFileName));
			encFile = EncFileHelper.getInstance(srcPath, keyFileName);

			long srcDocuStart = encFile.getHeaderStart()
					+ encFile.getHeaderSize();

			// makeEncDocuKey rewraps the recovered key with the marker, the same form the encrypt
			// methods wrap, so the new entries unwrap to the key that still decrypts the old body.
			byte[] encKey = getDocuEncKey(keyFileName, null, encFile);

			Key key = new ByteArrayKey(encFile.getAlgorithm(), encKey);
			byte[] docuEncKey = makeEncDocuKey(key);

			// Info lists of types 1030 and 1040 are dropped. These are the type values that
			// makeMACInfoList and the DAC and Grade builders store under key 20001.
			encFile.removeInfoList(1030);
			encFile.removeInfoList(1040);
			// Type 0 adds one MAC entry for id and idName, type 1 one entry per UserDACInfoList
			// recipient found in the key file, and type 2 the online and offline grade entries.
			// Any other type adds nothing, leaving the header without recipient lists.
			switch (keyFile.getKeyType()) {
			case 0:
				encFile.addInfoList(2, makeMACInfoList(
						keyFile, docuEncKey, encFile.getKeyAlgorithm(), id,
						idName));
				break;
			case 1:
				encFile.addInfoList(2, makeDACInfoList(
						keyFile, docuEncKey, encFile.getKeyAlgorithm()));
				break;
			case 2:
				encFile.addInfoList(2, makeGradeInfoList(
						keyFile, docuEncKey, encFile.getKeyAlgorithm(),
						docuGradeID, loginID, groupPath));
				break;
			}

			// The destination is opened only after the new entries are built, so a failure while
			// building them creates no destination file.
			bos = new BufferedOutputStream(new FileOutputStream(destPath), pManager.readInteger("FileBufferSize", 64 * 1024));

			// 헤더 부분 기록 ( MAC, DAC, Grade )
			bos.write(encFile.toByteArray());

			// 문서 부분 기록
			bis = new BufferedInputStream(new FileInputStream(srcPath), pManager.readInteger("FileBufferSize", 64 * 1024));
			// Body bytes are copied raw from the old document start, so the body keeps its
			// original encryption.
			bis.skip(srcDocuStart);

			byte[] readBuf = new byte[1024];
			int readCount;

			while ((readCount = bis.read(readBuf)) != -1) {
				bos.write(readBuf, 0, readCount);
			}
		} catch (KeyFileException e) {
			slLog.out(e);
			return e.getExceptionNo();
		} catch (EncFileException e) {

			slLog.out(e);
			return e.getExceptionNo();
		} catch (CipherException e) {
			slLog.out(e);
			return e.getExceptionNo();
		} catch (Exception e) {
			slLog.out(e);
			return -61;
		} finally {
			try {
				if (encFile != null) {
					encFile.clear();
					encFile = null;
				}
				if (bis != null) {
					bis.close();
					bis = null;
				}
				if (bos != null) {
					bos.close();
					bos = null;
				}
			} catch (Exception e) {
			}
		}
		return 0;
	}

	/**
	 * Stores dataValue under the tag for dataType in the SFI section of an encrypted document's
	 * header, recomputes the VFI hash over the new SFI bytes and rewrites the file in place
	 * through a temporary file. The return is 0, 2001 for an unknown data type, a module error
	 * number or -61.
	 */
	public int dsSetHeaderInfo(String keyFileName, String fileName,
			String dataType, String dataValue) {

		slLog.out("INFO", "Version : " + Version.version(), true);
		slLog.out("setHeaderInfo()");
		slLog.out("INFO", (":" + keyFileName + ":" + fileName + ":" + dataType + ":" + dataValue + ":"));

		try {
			if (fileName == null)
				throw new SCSLException(2000,
						"srcpath is null");
			if (keyFileName == null)
				throw new SCSLException(2000,
						"keyfilename is null");

			// 원본 파일 예외 처리
			File srcFile = new File(fileName);
			if (!srcFile.exists())
				throw new SCSLException(1000, fileName);
			if (srcFile.length() == 0) {
				throw new SCSLException(1001, fileName);
			}
			if (slUtil.isEncryptFile(fileName) != 1) {
				throw new SCSLException(-36,
						fileName);
			}

		} catch (NullPointerException e) {
			slLog.out(e);
			return 2000;
		} catch (SCSLException e) {
			slLog.out(e);
			return e.getExceptionNo();
		} catch (Exception e) {
			slLog.out(e);
			return -61;
		}

		EncFileHeader header = new EncFileHeader();
		// dataType must pass EncFileHeader's own check and also appear in the name list below,
		// which maps the names to tags 5029 to 5034 and 5091 to 5099.
		if (!header.isValidDataType(dataType)) {
			return 2001;
		}

		String dataTypeValueStr = "";
		if ("VERIFICATION_DATA".equals(dataType))
			dataTypeValueStr = String.valueOf(5029);
		else if ("SHIELDEX_FILE_HASH".equals(dataType))
			dataTypeValueStr = String
					.valueOf(5030);
		else if ("SHIELDEX_ENC_LOCATION".equals(dataType))
			dataTypeValueStr = String
					.valueOf(5031);
		else if ("PISECU_CHECK_TIME".equals(dataType))
			dataTypeValueStr = String
					.valueOf(5032);
		else if ("PISECU_FILE_HASH".equals(dataType))
			dataTypeValueStr = String
					.valueOf(5033);
		else if ("PISECU_RESULT_DATA".equals(dataType))
			dataTypeValueStr = String
					.valueOf(5034);
		else if ("CUSTOM_DATA_1".equals(dataType))
			dataTypeValueStr = String
					.valueOf(5091);
		else if ("CUSTOM_DATA_2".equals(dataType))
			dataTypeValueStr = String
					.valueOf(5092);
		else if ("CUSTOM_DATA_3".equals(dataType))
			dataTypeValueStr = String
					.valueOf(5093);
		else if ("CUSTOM_DATA_4".equals(dataType))
			dataTypeValueStr = String
					.valueOf(5094);
		else if ("CUSTOM_DATA_5".equals(dataType))
			dataTypeValueStr = String
					.valueOf(5095);
		else if ("CUSTOM_DATA_6".equals(dataType))
			dataTypeValueStr = String
					.valueOf(5096);
		else if ("CUSTOM_DATA_7".equals(dataType))
			dataTypeValueStr = String
					.valueOf(5097);
		else if ("CUSTOM_DATA_8".equals(dataType))
			dataTypeValueStr = String
					.valueOf(5098);
		else if ("CUSTOM_DATA_9".equals(dataType))
			dataTypeValueStr = String
					.valueOf(5099);
		else {
			return 2001;
		}
		EncFile encFile = null;

		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;

		String orgFileAbsPath = null;
		String tempFileAbsPath = null;
		boolean bodyCopied = false;
		int nRet = 0;
		try {

			// SFS Header Info Part
			encFile = EncFileHelper.getInstance(fileName, keyFileName);
			bis = new BufferedInputStream(new FileInputStream(fileName), pManager.readInteger("FileBufferSize", 64 * 1024));

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			CipherInputStream cis = null;
			byte[] byteEncFile = null;
			byte[] identifier = new byte[10];
			byte[] tBuf = new byte[4];

			// The old file starts with the 10-byte tag and a 4-byte header length, which gives the
			// number of header bytes read through the cipher stream.
			bis.read(identifier);
			bis.read(tBuf, 0, 4);
			int headerSize = util.byteArrayToInt(tBuf, 0);

			byteEncFile = new byte[headerSize];

			Cipher cipher = Cipher.getInstance("AES");
			cis = new CipherInputStream(bis, cipher);
			cis.read(byteEncFile, 0, byteEncFile.length);

			ByteArrayInputStream bais = new ByteArrayInputStream(byteEncFile);

			// Inside the header come a 4-byte total size (copied unchanged), 24 pre-header bytes,
			// the SFI section with its 4-byte size, another 24 bytes and the VFI section, then the
			// rest, which is kept byte for byte.
			bais.read(tBuf, 0, 4);
			baos.write(tBuf);// Total Header Size

			// Skip Preheader
			bais.skip(24);

			// SFI Header Information
			bais.read(tBuf, 0, 4);
			int sfiSize = util.byteArrayToInt(tBuf);
			bais.skip(sfiSize);
			Hashtable<String, byte[]> sfiHeader = encFile.getInfoList(1010);

			// If the tag already exists, its value in the table taken from encFile is replaced.
			sfiHeader.put(dataTypeValueStr, dataValue.getBytes());

			byte[] byteSFIHeader = toByteArray(sfiHeader);
			// Each rewritten section is framed by seven ints: length + 24, 1, length + 16, 0,
			// length + 8, 1 and length, followed by the table bytes.
			baos.write(slUtil.intsToBytes(byteSFIHeader.length + 24));
			baos.write(slUtil.intsToBytes(1)); // specific data
			baos.write(slUtil.intsToBytes(byteSFIHeader.length + 16));
			baos.write(slUtil.intsToBytes(0));

			baos.write(slUtil.intsToBytes(byteSFIHeader.length + 8));
			baos.write(slUtil.intsToBytes(1)); // heuristic search

			baos.write(slUtil.intsToBytes(byteSFIHeader.length));
			baos.write(byteSFIHeader); // SFI Information

			// Skip Preheader
			bais.skip(24);

			// VFI Header Information
			bais.read(tBuf, 0, 4);
			int vfiSize = util.byteArrayToInt(tBuf);
			bais.skip(vfiSize);
			Hashtable<String, byte[]> vfiHeader = encFile.getInfoList(1020);
			byte[] szVfiMasterKey = vfiHeader.get(String
					.valueOf(5102));
			// The VFI hash at tag 5101 is recomputed over the new SFI bytes and the stored master
			// key at 5102. It uses the CMVP hash when Algorithm is ARIA and HAS160 otherwise, and
			// a hash failure gives 4010.
			Hash has160 = null;
			try {
				if (PropertyManager.getInstance().readString("Algorithm", "AES").compareTo("ARIA") == 0) {
					has160 = Hash.getInstance("CMVP");
				} else {
					has160 = Hash.getInstance("HAS160");
				}
				has160.init(5);
				has160.update(byteSFIHeader, 0, byteSFIHeader.length);
				has160.update(szVfiMasterKey, 0, szVfiMasterKey.length);
				byte[] _hash = has160.doFinal();

				vfiHeader.put(String.valueOf(5101),
						_hash);
			} catch (HashException e) {
				throw new SCSLException(4010);
			}

			byte[] byteVFIHeader = toByteArray(vfiHeader);
			baos.write(slUtil.intsToBytes(byteVFIHeader.length + 24));
			baos.write(slUtil.intsToBytes(1)); // specific data
			baos.write(slUtil.intsToBytes(byteVFIHeader.length + 16));
			baos.write(slUtil.intsToBytes(0));

			baos.write(slUtil.intsToBytes(byteVFIHeader.length + 8));
			baos.write(slUtil.intsToBytes(1));// heuristic search

			baos.write(slUtil.intsToBytes(byteVFIHeader.length));
			baos.write(byteVFIHeader);// VFI Information

			int dacSize = bais.available();
			byte[] dacHeader = new byte[dacSize];
			bais.read(dacHeader);

			baos.write(dacHeader);// DAC Header Information

			// The new header is zero-padded to a multiple of 16: 1000 bytes get 8 more. A length
			// already divisible by 16 gets none, because padHeadSize is then 16.
			int padHeadSize = 16 - (baos.size() % 16);
			if (padHeadSize < 16) {
				byte[] padHeadBuf = new byte[padHeadSize];
				baos.write(padHeadBuf, 0, padHeadBuf.length);
			}

			cipher = Cipher.getInstance(pManager.readString("Algorithm", "AES"));
			// The header is encrypted with headKey whatever the Algorithm, and its new length
			// replaces the old length field.
			cipher.init(Cipher.ENCRYPT_MODE, SLDsFile.headKey);
			byte[] byteHeader = cipher.update(baos.toByteArray());

			headerSize = byteHeader.length;
			bais.close();

			// EncFile Part //
			File orgFile = new File(fileName);

			String tempPrefix = orgFile.getName();
			File tempFile = File.createTempFile(tempPrefix, ".tmp");
			orgFileAbsPath = orgFile.getAbsolutePath();
			tempFileAbsPath = tempFile.getAbsolutePath();

			bos = new BufferedOutputStream(new FileOutputStream(
					tempFileAbsPath), pManager.readInteger("FileBufferSize",
					64 * 1024));

			bos.write(identifier);
			bos.write(slUtil.intsToBytes(headerSize));
			bos.write(byteHeader);

			byte[] readBuf = new byte[1024];
			int readCount;

			// Whatever remains in bis after the old header is copied as the body.
			while ((readCount = bis.read(readBuf)) != -1) {
				bos.write(readBuf, 0, readCount);
			}
			// bodyCopied is set only after the whole temp file is written, so the original is
			// overwritten only from a complete temp file.
			bodyCopied = true;

		} catch (EncFileException e) {
			slLog.out(e);
			return e.getExceptionNo();
		} catch (CipherException e) {
			slLog.out(e);
			return e.getExceptionNo();
		} catch (Exception e) {
			slLog.out(e);
			return -61;
		} finally {
			try {
				if (encFile != null) {
					encFile.clear();
					encFile = null;
				}
				if (bis != null) {
					bis.close();
					bis = null;
				}
				if (bos != null) {
					bos.close();
					bos = null;
				}

				// Streams are closed before the copy-back, so the temp file is flushed and the
				// original is no longer open for reading. The temp contents then replace the
				// original at its own path and the temp file is deleted. A failure here sets nRet
				// to -61, which is returned only on the normal path, because the catch blocks
				// above have already fixed their return values.
				if (tempFileAbsPath != null && bodyCopied) {
					try (BufferedOutputStream bosOrg = new BufferedOutputStream(
							new FileOutputStream(orgFileAbsPath),
							pManager.readInteger("FileBufferSize",
									64 * 1024));
							BufferedInputStream bisTemp = new BufferedInputStream(
							new FileInputStream(tempFileAbsPath),
							pManager.readInteger("FileBufferSize",
									64 * 1024))) {

						byte[] readBuf = new byte[1024];
						int readCount;

						while ((readCount = bisTemp.read(readBuf)) != -1) {
							bosOrg.write(readBuf, 0, readCount);
						}
					}

					File toDel = new File(tempFileAbsPath);
					toDel.delete();
				}
			} catch (Exception e) {
				slLog.out(e);
				nRet = -61;
			}
		}
		return nRet;
	}

	/**
	 * Checks a key file in a fixed order and returns the first failure, or 0 when all checks pass.
	 * The codes are 2000 for a null name, -31 for a missing file and 3014 for a type outside 0 to
	 * 3. Next come 3052 for a version mismatch (keyVersion 0 skips it) and 3051 for a server ID
	 * mismatch (a null or empty serverID skips it). Last are 3050 for an algorithm differing from
	 * KeyAlgorithm (skipped when either is empty or the file's is null) and 3001 when the file has
	 * no keys.
	 */
	public int checkKeyFile(String keyFileName, int keyVersion, String serverID) {

		slLog.out("INFO", "Version : " + Version.version(), true);
		slLog.out("checkKeyFile()");
		slLog.out("INFO", (":" + keyFileName + ":"));

		if (keyFileName == null)
			return 2000;

		File srcFile = new File(keyFileName);
		if (!srcFile.exists())
			return -31;

		try {
			KeyFile slkeyFile = kfManager.getKeyFile(srcFile);

			String keyAlgorithm = pManager.readString("KeyAlgorithm", "AES");

			if (slkeyFile.getKeyType() != 2
					&& slkeyFile.getKeyType() != 1
					&& slkeyFile.getKeyType() != 3
					&& slkeyFile.getKeyType() != 0) {
				return 3014;
			}

			if (keyVersion != 0 && keyVersion != slkeyFile.getVersion()) {
				slLog.out("ERROR", "Keyfile Version Failed :"+slkeyFile.getVersion());
				return 3052;
			}
			slLog.out("INFO", "keyVersion : " + slkeyFile.getVersion());
			if (serverID != null && !serverID.equals("")) {
				if (!serverID.equals(slkeyFile.getServerID())) {
					slLog.out("ERROR", "Keyfile Serverid Failed : key[" + slkeyFile.getServerID() +"] input[" + serverID +"]");
					return 3051;
				}
			}
			slLog.out("INFO", "serverID : " + slkeyFile.getServerID());
			if (slkeyFile.getAlgorithm() != null && !keyAlgorithm.equals("")
					&& !slkeyFile.getAlgorithm().equals("")) {
				if (!keyAlgorithm.equals(slkeyFile.getAlgorithm())) {
					slLog.out("ERROR", "Keyfile Algorithm failed : key[" + slkeyFile.getAlgorithm() +"] property[" + keyAlgorithm + "]");
					return 3050;
				}
			}
			slLog.out("INFO", "keyAlgorithm : " + slkeyFile.getAlgorithm());

			if (0 == slkeyFile.getKeyCount()) {
				slLog.out("ERROR", "Keyfile key not found");
				return 3001;
			}
			slLog.out("INFO", "KeyCount : " + slkeyFile.getKeyCount());
		} catch (KeyFileException e) {
			slLog.out(e);
			return e.getExceptionNo();
		} catch (Exception e) {
			slLog.out(e);
			return -61;
		}

		return 0;
	}

	/**
	 * Serializes a tag table: the entry count, then for each entry an int of 8 + value length, the
	 * tag parsed from its key as an int, the value length and the value. Order follows the
	 * Hashtable's enumeration, not insertion, and a non-numeric key throws NumberFormatException
	 * to the caller. One 3-byte value under 5029 gives count 1, then 11, 5029, 3 and the 3 bytes.
	 */
	private byte[] toByteArray(Hashtable<String, byte[]> hashtable) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try {
			Util sUtil = Util.getInstance();
			baos.write(sUtil.intsToBytes(hashtable.size()));

			Enumeration<String> enums = hashtable.keys();
			while (enums.hasMoreElements()) {
				String id = enums.nextElement();
				byte[] info = hashtable.get(id);

				baos.write(sUtil.intsToBytes(8 + info.length));
				baos.write(sUtil.intsToBytes(Integer.parseInt(id)));
				baos.write(sUtil.intsToBytes(info.length));
				baos.write(info);
			}

		} catch (IOException e) {

		}
		return baos.toByteArray();
	}

	/**
	 * Caching works only with nEncCache 1; otherwise every call encrypts. A destination already
	 * registered, or present but smaller than the source, is still being written (WAIT); one at
	 * least as large as the source is reused (USE); a missing, unregistered one is registered here
	 * and built (MAKE). For a 5000-byte source, a 5200-byte destination is reused and a 3000-byte
	 * one is waited for; any exception falls back to MAKE without registering.
	 */
	private int getCacheFileExists(String srcPath, String dstPath) {
		try {
			int nEncCache = pManager.readInteger(
					"nEncCache", 0);
			slLog.out("getCacheFileExists()");
			slLog.out("INFO", (":" + srcPath + ":" + dstPath + ":"
					+ nEncCache + ":"));

			if (nEncCache != 1) {
				return SLDsFile.MAKE_CACHE_FILE;
			}

			File srcFile = new File(srcPath);
			File dstFile = new File(dstPath);

			long srcFileSize = 0;
			long dstFileSize = 0;

			srcFileSize = srcFile.length();
			dstFileSize = dstFile.length();

			if (cacheHashtable.containsKey(dstPath)) {
				return SLDsFile.WAIT_CACHE_FILE;
			}

			if (dstFile.exists() && dstFileSize >= srcFileSize) {
				return SLDsFile.USE_CACHE_FILE;
			} else if (dstFile.exists() && dstFileSize < srcFileSize) {
				return SLDsFile.WAIT_CACHE_FILE;
			} else {
				cacheHashtable.put(dstPath, dstPath);
				return SLDsFile.MAKE_CACHE_FILE;
			}
		} catch (Exception e) {
			slLog.out(e);
			return SLDsFile.MAKE_CACHE_FILE;
		}
	}

	/**
	 * Polls every 100 ms, at most nMaxLoopCache times (300 by default, about 30 seconds), while
	 * the destination is smaller than the source or is absent but still registered; the && terms
	 * bind before ||. A destination that reaches the source size returns USE_CACHE_FILE (0), and
	 * one that is absent and no longer registered returns -61.
	 */
	private int waitCache(String srcPath, String dstPath) {
		int nMaxLoopCache = pManager.readInteger("nMaxLoopCache",
				300);
		slLog.out("waitCache()");
		slLog.out("INFO", (":" + nMaxLoopCache + ":"));
		File srcFile = new File(srcPath);
		File dstFile = new File(dstPath);

		long srcFileSize = 0;
		long dstFileSize = 0;
		int nCountCache = 0;

		try {
			while (nCountCache < nMaxLoopCache) {
				srcFileSize = srcFile.length();
				dstFileSize = dstFile.length();

				if (dstFile.exists() && dstFileSize < srcFileSize
						|| !dstFile.exists() && cacheHashtable.containsKey(dstPath)) {
					slLog.out("srcPath : " + srcPath + " : waiting...");
					Thread.sleep(100);

					// On the last allowed round the incomplete destination is deleted before the
					// wait gives up.
					if (nCountCache >= nMaxLoopCache - 1) {
						slLog.out((dstPath + " : Delete File..."));
						dstFile.delete();
					}

					nCountCache++;
				} else if (dstFile.exists() && dstFileSize >= srcFileSize) {
					slLog.out("use cache file : " + dstPath);
					return SLDsFile.USE_CACHE_FILE;
				} else {
					slLog.out((dstPath + " : File not exists..."));
					return -61;
				}
			}
		} catch (InterruptedException e) {
			slLog.out(e);
		}

		return -61; // timed out (the unfinished file deleted) or interrupted
	}

	// get key from KeyFile
	protected byte[] getDocuEncKey(String keyPath, String id, EncFile encFile)
			throws Exception {
		// Finds the document key of an encrypted file. It picks a key file that matches the stored
		// master key, then tries each recipient entry of the header and returns the first key that
		// unwraps. KeyFileException 3001 to 3003 on an entry moves on to the next one unless it is
		// the last, and if nothing matches, SCSLException 3001 is thrown.
		slLog.out("getDocuEncKey()");
		slLog.out((":" + keyPath + ":" + id + ":" + encFile.getFileName() + ":"));

		byte[] masterKey = null;
		byte[] categoryKey = null;
		byte[] tmpID = null;
		String categoryID = null;
		String serverID = "";
		KeyFile keyFile;
		KeyFile clKeyFile;
		byte[] encKey = null;

		int iCount;
		boolean isCompareMasterKey;
		try {
			keyFile = kfManager.getKeyFile(new File(keyPath));

			if(id != null) {
				keyFile.getValue(id, "key");
			}
			// Tag 5102 holds the wrapped master key the header was written with. compareMasterKey
			// decides whether the given key file matches it, and any exception counts as no match.
			masterKey = encFile.getData(5102);

			try {
				isCompareMasterKey = keyFile.compareMasterKey(masterKey,
						encFile.getKeyAlgorithm());
			} catch (Exception e) {
				isCompareMasterKey = false;
			}

			// The && binds first, so a type difference alone starts the search only while
			// UseMasterKey is 0, whereas a master key mismatch always does. kfManager then looks
			// up a key file by type, master key, server ID from tag 5012 and key algorithm.
			if (encFile.getKeyType() != keyFile.getKeyType()
					&& PropertyManager.getInstance().readInteger("UseMasterKey", 0) == 0
					|| !isCompareMasterKey) {
				slLog.out("getDocuEncKey() - different type : "
						+ encFile.getKeyType() + " != " + keyFile.getKeyType());

				tmpID = encFile.getData(5012);
				if (tmpID == null) {
					serverID = "";
				} else {
					serverID = new String(tmpID);
				}

				keyFile = kfManager.getKeyFile(new File(keyPath),
						encFile.getKeyType(), masterKey, serverID,
						encFile.getKeyAlgorithm());

				slLog.out("getDocuEncKey() - find Key File : "
						+ keyFile.getFile());
			}
			clKeyFile = keyFile;

			slLog.out("getDocuEncKey", "getDocuEncKey() - encFile.getInfoListCount() : " + encFile.getInfoListCount());
			for (iCount = 0; iCount < encFile.getInfoListCount(); iCount++) {
				// MAC entries give the ID at 5201 (or as UTF-16LE at 5208) and the wrapped key at
				// 5202. DAC and Grade entries use 5302, 5317 and 5304, the tags that
				// makeMACInfoList, makeDACInfoList and makeGradeInfoList write.
				if (encFile.getKeyType() == EncFileHeader.MAC_KEY) {
					tmpID = encFile.getData(5201, iCount);
					if (tmpID == null) {
						tmpID = encFile.getData(5208, iCount);
						if (tmpID != null) {
							categoryID = new String(tmpID, "UTF-16LE");
						}
					} else {
						categoryID = new String(tmpID);
					}
					categoryKey = encFile.getData(5202, iCount);
				} else {
					tmpID = encFile.getData(5302, iCount);
					if (tmpID == null) {
						tmpID = encFile.getData(5317, iCount);
						if (tmpID != null) {
							categoryID = new String(tmpID, "UTF-16LE");
						}
					} else {
						categoryID = new String(tmpID);
					}
					categoryKey = encFile.getData(5304, iCount);
				}

				slLog.out("getDocuEncKey", "getDocuEncKey() - categoryID : " + categoryID);

				if (tmpID != null && categoryKey != null) {
					try {
						// An entry whose server ID at 5327 is non-empty and differs from serverID
						// uses the key file located through its own wrapped master key at 5330.
						// When no search happened above, serverID keeps its initial value, so any
						// entry that carries a server ID takes this branch.
						byte[] _clServerID = encFile.getData(5327, iCount);
						if (_clServerID != null) {

							String clServerID = new String(_clServerID);
							if (!clServerID.equals("")
									&& !serverID.equals(clServerID)) {

								byte[] clEncMasterKey = encFile.getData(5330, iCount);
								clKeyFile = kfManager.getKeyFile(new File(keyPath),
										encFile.getKeyType(), clEncMasterKey, clServerID, encFile.getKeyAlgorithm());
							} else {
								clKeyFile = keyFile;
							}
						} else {
							clKeyFile = keyFile;
						}
						encKey = clKeyFile.getDocuEncKey(categoryID, masterKey,
								categoryKey, encFile.getKeyAlgorithm());
						if (encKey != null) {
							slLog.out("getDocuEncKey", "getDocuEncKey() - find categoryID : " + categoryID);
							return encKey;
						}
					} catch (KeyFileException e) {
						// An error on the last entry, or any other error number on any entry, ends
						// the search.
						if (iCount == encFile.getInfoListCount() - 1) {
							throw e;
						} else if (e.getExceptionNo() == 3001
								|| e.getExceptionNo() == 3002
								|| e.getExceptionNo() == 3003) {
							// 다음 항목으로 계속 검색
						} else {
							throw e;
						}
					} catch (Exception e) {
						throw e;
					}
				}
			}
		} catch (KeyFileException e) {
			throw e;
		} catch (Exception e) {
			throw e;
		}

		throw new SCSLException(3001);

	}

	// EncryptMode 공통으로 사용
	private byte[] makeEncDocuKey(Key securityKey) {
		// Prefixes the raw key bytes with the ASCII marker ENCDOCUMENTKEY02; a 16-byte key gives
		// 32 bytes, the same layout SCEncMemory builds by hand. A key that is not a ByteArrayKey
		// yields an empty array, which callers then wrap as it is.
		byte[] encDocuKeyHead = "ENCDOCUMENTKEY02".getBytes();
		byte[] encDocuKey = null;
		byte[] encDocuKeyBody = null;

		if (securityKey instanceof ByteArrayKey) {
			encDocuKeyBody = ((ByteArrayKey) securityKey).getKey();
			encDocuKey = new byte[encDocuKeyHead.length
					+ encDocuKeyBody.length];
			System.arraycopy(encDocuKeyHead, 0, encDocuKey, 0,
					encDocuKeyHead.length);
			System.arraycopy(encDocuKeyBody, 0, encDocuKey,
					encDocuKeyHead.length, encDocuKeyBody.length);
		} else {
			return new byte[0];
		}

		return encDocuKey;
	}

	/**
	 * Builds one MAC recipient table for reEncFile, holding the tags getDocuEncKey reads back. It
	 * stores list type 1030 under 20001, the ID and name as bytes (5201, 5203) and as UTF-16LE
	 * (5208, 5209), and the document key wrapped under id's category key at 5202. trim() drops
	 * trailing zero characters left by the fixed-size fields, and a null id gives 2000.
	 */
	private Hashtable<String, byte[]> makeMACInfoList(KeyFile keyFile,
			byte[] encDocuKey, String keyAlgorithm, String id, String idName)
			throws Exception {
		if (id == null)
			throw new SCSLException(2000, "id is null");
		Hashtable<String, byte[]> hashtable = new Hashtable<String, byte[]>();

		try {
			SLDsMacInfo macInfo = new SLDsMacInfo();
			macInfo.setSzMacCategoryID(id);
			macInfo.setSzMacCategoryIDW(id);
			macInfo.setSzMacCategoryName(idName);
			macInfo.setSzMacCategoryNameW(idName);

			byte[] categoryKey = keyFile.getKey(0, keyAlgorithm, id);
			Cipher cipher = Cipher.getInstance(keyAlgorithm);
			cipher.init(Cipher.ENCRYPT_MODE, categoryKey);
			byte[] tempOut = cipher.update(encDocuKey);
			macInfo.setSzMacCategoryKey(tempOut);

			hashtable.put(String
					.valueOf(20001), slUtil
					.intsToBytes(1030));
			hashtable.put(String
					.valueOf(5201),
					new String(macInfo.szMacCategoryID).trim().getBytes());
			hashtable.put(String
					.valueOf(5203),
					new String(macInfo.szMacCategoryName).trim().getBytes());

			try {
				hashtable.put(String
						.valueOf(5208),
						new String(macInfo.szMacCategoryIDW).trim().getBytes(
								"UTF-16LE"));
				hashtable.put(String
						.valueOf(5209),
						new String(macInfo.szMacCategoryNameW).trim().getBytes(
								"UTF-16LE"));
			} catch (UnsupportedEncodingException e) {
			}

			hashtable.put(String.valueOf(
					5202),
					macInfo.szMacCategoryKey);
		} catch (KeyFileException e) {
			throw e;
		} catch (CipherException e) {
			throw e;
		} catch (Exception e) {
			throw e;
		}

		return hashtable;
	}

	/**
	 * Builds one table (list type 1040) per UserDACInfoList recipient found in keyFile, with its
	 * auth flags, limits, expiry, names and the document key wrapped under its own key at 5304.
	 * Unlike encryptDAC, recipients missing from the key file are skipped without being removed
	 * from the list, and server IDs are not consulted. An empty result throws 3001.
	 */
	private List<Hashtable<String, byte[]>> makeDACInfoList(KeyFile keyFile,
			byte[] encDocuKey, String keyAlgorithm) throws Exception {
		List<Hashtable<String, byte[]>> list = new ArrayList<Hashtable<String, byte[]>>();

		try {
			Cipher cipher = Cipher.getInstance(keyAlgorithm);

			Enumeration<String> enums = UserDACInfoList.keys();
			while (enums.hasMoreElements()) {
				String idKey = enums.nextElement();
				UserDACInfo userDACInfo = UserDACInfoList.get(idKey);

				if (keyFile.containsKey(userDACInfo.getID())) {
					byte[] tmpGroupOrUserKey = keyFile.getValue(userDACInfo.getID(), "key");
					byte[] tmpIDName = keyFile.getValue(userDACInfo.getID(), "idName");

					userDACInfo.setIDName(tmpIDName);
					char[] idNameW = keyFile.getValueCharArray(userDACInfo.getID(), "idName");
					if (idNameW != null) {
						userDACInfo.setIDNameW(idNameW);
					} else {
						userDACInfo.setIDNameW(new String(tmpIDName).toCharArray());
					}
					userDACInfo.setKeyData(tmpGroupOrUserKey);

					byte[] szPrivateAndGroupKey = keyFile.getKey(0, keyAlgorithm, userDACInfo.getID());
					cipher.init(Cipher.ENCRYPT_MODE, szPrivateAndGroupKey);
					byte[] tmpOut = cipher.update(encDocuKey);
					userDACInfo.setEncDocuKey(tmpOut);

					Hashtable<String, byte[]> hashtable = new Hashtable<String, byte[]>();
					hashtable.put(String.valueOf(
							20001), (slUtil.intsToBytes(1040)));

					hashtable.put(String.valueOf(
							5301), slUtil.getBytes(userDACInfo.typeAuth));//SFS_ENC_DAC_TYPEAUTH

					hashtable.put(String.valueOf(
							5302), new String(
							userDACInfo.id).trim().getBytes());

					hashtable.put(String.valueOf(
							5303), new String(
							userDACInfo.idName).trim().getBytes());

					hashtable.put(String
							.valueOf(5304),
							userDACInfo.encDocuKey);

					hashtable.put(String.valueOf(
							5305), slUtil.getBytes(userDACInfo.readAuth));//SFS_ENC_DAC_READAUTH

					hashtable.put(String.valueOf(
							5306), slUtil.intsToBytes(userDACInfo.readNumLimit));

					hashtable.put(String.valueOf(
							5307), slUtil.getBytes(userDACInfo.editAuth));//SFS_ENC_DAC_EDITAUTH

					hashtable.put(String.valueOf(
							5308), slUtil.getBytes(userDACInfo.decryptAuth));//SFS_ENC_DAC_DECRYPTAUTH

					hashtable.put(String.valueOf(
							5309), slUtil.getBytes(userDACInfo.somAuth));//SFS_ENC_DAC_SOMAUTH

					hashtable.put(String.valueOf(
							5310), slUtil.getBytes(userDACInfo.printAuth));//SFS_ENC_DAC_PRINTAUTH

					hashtable.put(String.valueOf(
							5311), slUtil.intsToBytes(userDACInfo.printNumLimit));

					hashtable.put(String.valueOf(
							5312), slUtil.getBytes(userDACInfo.printMarkingAuth));//SFS_ENC_DAC_PRINTMARKING

					hashtable.put(String.valueOf(
							5313), userDACInfo.expireDate.getBytes());

					hashtable.put(String.valueOf(
							5314), slUtil.getBytes(userDACInfo.autoDestroyAuth));//SFS_ENC_DAC_AUTODESTROY

					hashtable.put(String.valueOf(
							5315), slUtil.getBytes(userDACInfo.changeAuth));//SFS_ENC_DAC_CHANGE


					try {
						hashtable.put(String.valueOf(
								5317),
								new String(userDACInfo.idW).trim().getBytes(
										"UTF-16LE"));//SFS_ENC_DAC_ID_W

						hashtable.put(String.valueOf(
								5316),
								new String(userDACInfo.idNameW).trim().getBytes(
										"UTF-16LE"));//SFS_ENC_DAC_NAME_W
					} catch (UnsupportedEncodingException e) {
					}
					list.add(hashtable);
				}
			}

			if (list.size() == 0) {
				slLog.out("ERROR",
						"makeDACInfoList FAIL - list.size() - NO_SEARCH_IDs_KEY");
				throw new SCSLException(3001);
			}
		} catch (KeyFileException e) {
			throw e;
		} catch (CipherException e) {
			throw e;
		} catch (Exception e) {
			throw e;
		}

		return list;
	}

	/**
	 * Builds the two Grade tables for reEncFile, online (type auth "2") and offline ("7"). Both
	 * share the grade ID, names, access class list, real group ID, login ID and the document key
	 * wrapped under the grade key. Flags come from indexes 2 to 9 of each auth block, the read and
	 * print limits from the 4 bytes at 68 and at 72, and the expiry date from the 8 bytes at 10.
	 */
	private List<Hashtable<String, byte[]>> makeGradeInfoList(KeyFile keyFile,
			byte[] encDocuKey, String keyAlgorithm, String docuGradeID,
			String loginID, String groupPath) throws Exception {

		List<Hashtable<String, byte[]>> list = new ArrayList<Hashtable<String, byte[]>>();

		if (docuGradeID == null)
			throw new SCSLException(2000,
					"docuGradeID is null");
		if (loginID == null)
			throw new SCSLException(2000,
					"loginID is null");
		byte[] docuGradeKey = keyFile.getKey(0, 
				keyAlgorithm, docuGradeID);

		Cipher cipher = Cipher.getInstance(keyAlgorithm);
		cipher.init(Cipher.ENCRYPT_MODE, docuGradeKey);

		byte[] tempOut = cipher.update(encDocuKey);

		SLDocuGradeHeaderDacInfo gradeInfo = new SLDocuGradeHeaderDacInfo();

		byte[] tmpGradeIDName = keyFile.getValue(docuGradeID, "idName");
		byte[] szIndexInfo = keyFile.getValue(docuGradeID, "indexInfo");
		byte[] szAccessClassList = keyFile.getValue(docuGradeID, "accessClassID");
		byte[] szOnlineGradeAuth = keyFile.getValue(docuGradeID, "onlineGradeAuth");
		byte[] szOfflineGradeAuth = keyFile.getValue(docuGradeID, "offlineGradeAuth");

		byte[] szLoginID = loginID.getBytes();
		byte[] szGroupPath = groupPath.getBytes();

		slUtil.memCpy(gradeInfo.szLoginID, szLoginID, szLoginID.length);
		slUtil.memCpy(gradeInfo.szGroupPath, szGroupPath, szGroupPath.length);
		gradeInfo.setSzDacEncDocuKey(tempOut);
		slUtil.memCpy(gradeInfo.szOfflineGradeAuth, szOfflineGradeAuth,
				szOfflineGradeAuth.length);
		slUtil.memCpy(gradeInfo.szOnlineGradeAuth, szOnlineGradeAuth,
				szOnlineGradeAuth.length);
		gradeInfo.setSzId(docuGradeID.getBytes());
		gradeInfo.setSzIdW(new String(gradeInfo.szId));

		gradeInfo.setSzIdName(tmpGradeIDName);
		gradeInfo.setSzIdNameW(keyFile.getValueCharArray(docuGradeID,
				"idName"));

		gradeInfo.setSzIndexInfo(szIndexInfo);
		gradeInfo.setSzIndexInfoW(keyFile.getValueCharArray(docuGradeID,
				"indexInfo"));

		gradeInfo.setSzAccessClassList(szAccessClassList);
		gradeInfo.setSzAccessClassListW(keyFile.getValueCharArray(
				docuGradeID, "accessClassID"));

		// DecideEncTarget works from the index info, group path and login ID. -74 and -75 are
		// rethrown with their own number, and any other negative result becomes -12.
		int error = getSLDsHeader().DecideEncTarget(gradeInfo.szIndexInfo,
				gradeInfo.szGroupPath, gradeInfo.szRealGroupID,
				gradeInfo.szLoginID);

		if (error == -74
				|| error == -75) {
			throw new SCSLException(error,
					"makeGradeInfoList FAIL - DecideEncTarget() - ERROR_INDEXINFO or ERROR_NOT_DEFINE_INDEXINFO");
		} else if (error < 0) {
			throw new SCSLException(-12);
		}

		// 온라인 등급 권한
		Hashtable<String, byte[]> hashtable = new Hashtable<String, byte[]>();
		hashtable
				.put(String.valueOf(20001),
						(slUtil.intsToBytes(1040)));

		hashtable.put(String
				.valueOf(5301),
				("2").getBytes());//SFS_ENC_DAC_TYPEAUTH
		hashtable.put(String
				.valueOf(5302),
				new String(gradeInfo.szId).trim().getBytes());
		hashtable.put(String
				.valueOf(5303),
				new String(gradeInfo.szIdName).trim().getBytes());
		hashtable
				.put(String.valueOf(5304),
						gradeInfo.szKey);

		hashtable.put(String
				.valueOf(5305),
				slUtil.getBytes(gradeInfo.szOnlineGradeAuth[2]));//SFS_ENC_DAC_READAUTH


		byte[] readNumLimit = new byte[4];
		slUtil.memCopy(gradeInfo.szOnlineGradeAuth, 68, 4, readNumLimit, 0);
		hashtable.put(String
				.valueOf(5306),
				readNumLimit);
		hashtable.put(String
				.valueOf(5307),
				slUtil.getBytes(szOnlineGradeAuth[3]));//SFS_ENC_DAC_EDITAUTH

		hashtable.put(String
				.valueOf(5308),
				slUtil.getBytes(gradeInfo.szOnlineGradeAuth[4]));//SFS_ENC_DAC_DECRYPTAUTH

		hashtable.put(String
				.valueOf(5309),
				slUtil.getBytes(gradeInfo.szOnlineGradeAuth[5]));//SFS_ENC_DAC_SOMAUTH
		hashtable.put(String
				.valueOf(5310),
				slUtil.getBytes(gradeInfo.szOnlineGradeAuth[6]));//SFS_ENC_DAC_PRINTAUTH
		byte[] printNumLimit = new byte[4];
		slUtil.memCopy(gradeInfo.szOnlineGradeAuth, 72, 4, printNumLimit, 0);
		hashtable.put(String
				.valueOf(5311),
				printNumLimit);
		hashtable.put(String
				.valueOf(5312),
				slUtil.getBytes(gradeInfo.szOnlineGradeAuth[7]));//SFS_ENC_DAC_PRINTMARKING

		// 만료일이 비어 있으면 빈 값으로 저장
		byte[] szExpireDate = new byte[8];
		slUtil.memCopy(gradeInfo.szOnlineGradeAuth, 10, 8, szExpireDate, 0);
		String strExpireDate = new String(szExpireDate);
		if (strExpireDate.compareTo("\0\0\0\0\0\0\0\0") == 0
				|| strExpireDate.compareTo("\t\t") == 0) {
			hashtable.put(String
					.valueOf(5313),
					new byte[0]);
		} else {
			hashtable.put(String
					.valueOf(5313),
					szExpireDate);
		}

		hashtable.put(String
				.valueOf(5314),
				slUtil.getBytes(gradeInfo.szOnlineGradeAuth[8]));//SFS_ENC_DAC_AUTODESTROY
		hashtable.put(String
				.valueOf(5315),
				slUtil.getBytes(gradeInfo.szOnlineGradeAuth[9]));//SFS_ENC_DAC_CHANGE



		hashtable.put(String
				.valueOf(5320),
				new String(gradeInfo.szAccessClassList).trim()
						.getBytes());
		hashtable.put(String
				.valueOf(5321),
				new String(gradeInfo.szRealGroupID).trim().getBytes());
		hashtable.put(String
				.valueOf(5322),
				new String(gradeInfo.szLoginID).trim().getBytes());

		try {
			hashtable
					.put(String
							.valueOf(5317),
							new String(gradeInfo.szIdW).trim().getBytes(
									"UTF-16LE"));//SFS_ENC_DAC_ID_W
			hashtable
					.put(String
							.valueOf(5316),
							new String(gradeInfo.szIdNameW).trim().getBytes(
									"UTF-16LE"));//SFS_ENC_DAC_NAME_W
		} catch (UnsupportedEncodingException e) {
		}
		// The online table goes first in the list, then the offline one.
		list.add(hashtable);

		// 오프라인 등급 권한
		Hashtable<String, byte[]> hashtable1 = new Hashtable<String, byte[]>();
		hashtable1.put(String.valueOf(20001),
				(slUtil.intsToBytes(1040)));
		hashtable1.put(String
				.valueOf(5301), "7".getBytes());//SFS_ENC_DAC_TYPEAUTH
		hashtable1.put(String.valueOf(5302),
				new String(gradeInfo.szId).trim().getBytes());
		hashtable1.put(String.valueOf(5303),
				new String(gradeInfo.szIdName).trim().getBytes());
		hashtable1.put(String.valueOf(5304),
				gradeInfo.szKey);
		hashtable1.put(String
				.valueOf(5305),
				slUtil.getBytes(gradeInfo.szOfflineGradeAuth[2]));//SFS_ENC_DAC_READAUTH

		byte[] readNumLimit1 = new byte[4];
		slUtil.memCopy(gradeInfo.szOfflineGradeAuth, 68, 4, readNumLimit1, 0);
		hashtable1.put(String
				.valueOf(5306),
				readNumLimit1);
		hashtable1.put(String
				.valueOf(5307),
				slUtil.getBytes(szOfflineGradeAuth[3]));//SFS_ENC_DAC_EDITAUTH

		hashtable1.put(String
				.valueOf(5308),
				slUtil.getBytes(gradeInfo.szOfflineGradeAuth[4]));//SFS_ENC_DAC_DECRYPTAUTH

		hashtable1
				.put(String
						.valueOf(5309),
						slUtil.getBytes(gradeInfo.szOfflineGradeAuth[5]));//SFS_ENC_DAC_SOMAUTH
		hashtable1.put(String
				.valueOf(5310),
				slUtil.getBytes(gradeInfo.szOfflineGradeAuth[6]));//SFS_ENC_DAC_PRINTAUTH
		byte[] printNumLimit1 = new byte[4];
		slUtil.memCopy(gradeInfo.szOfflineGradeAuth, 72, 4, printNumLimit1, 0);
		hashtable1.put(String
				.valueOf(5311),
				printNumLimit1);
		hashtable1.put(String
				.valueOf(5312),
				slUtil.getBytes(gradeInfo.szOfflineGradeAuth[7]));//SFS_ENC_DAC_PRINTMARKING

		// 만료일이 비어 있으면 빈 값으로 저장
		byte[] szExpireDate1 = new byte[8];
		slUtil.memCopy(gradeInfo.szOfflineGradeAuth, 10, 8, szExpireDate1, 0);
		String strExpireDate1 = new String(szExpireDate1);
		if (strExpireDate1.compareTo("\0\0\0\0\0\0\0\0") == 0
				|| strExpireDate1.compareTo("\t\t") == 0) {
			hashtable1.put(String
					.valueOf(5313),
					new byte[0]);
		} else {
			hashtable1.put(String.valueOf(
					5313), szExpireDate1);
		}
		hashtable1.put(String
				.valueOf(5314),
				slUtil.getBytes(gradeInfo.szOfflineGradeAuth[8]));//SFS_ENC_DAC_AUTODESTROY
		hashtable1.put(String
				.valueOf(5315),
				slUtil.getBytes(gradeInfo.szOfflineGradeAuth[9]));//SFS_ENC_DAC_CHANGE


		hashtable1
				.put(String
						.valueOf(5320),
						new String(gradeInfo.szAccessClassList).trim()
								.getBytes());
		hashtable1.put(String
				.valueOf(5321),
				new String(gradeInfo.szRealGroupID).trim().getBytes());
		hashtable1.put(String
				.valueOf(5322),
				new String(gradeInfo.szLoginID).trim().getBytes());

		try {
			hashtable1
					.put(String
							.valueOf(5317),
							new String(gradeInfo.szIdW).trim().getBytes(
									"UTF-16LE"));//SFS_ENC_DAC_ID_W
			hashtable1
					.put(String
							.valueOf(5316),
							new String(gradeInfo.szIdNameW).trim().getBytes(
									"UTF-16LE"));//SFS_ENC_DAC_NAME_W
		} catch (UnsupportedEncodingException e) {
		}
		list.add(hashtable1);

		return list;

	}
}
