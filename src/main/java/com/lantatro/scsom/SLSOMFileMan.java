/*
 * Builds SOM packages and reads or rewrites their encrypted 400-byte security header. MakeSomFile
 * uses addModules to pick module names from the module tables and checks that each file exists. It
 * then writes the modules, the document, the encrypted header, the index records and a 12-byte
 * trailer through a RandomAccessFile, and stamps the type label last. A HAS-160 digest taps the
 * output stream and is reset just before the document. packedSecuHeader finds the header through
 * the trailer's last int and decrypts it or overwrites it in place. MakeSomFile and
 * packedSecuHeader catch exceptions, log them and return an error code.
 */
package com.lantatro.scsom;

import com.lantatro.crypto.Cipher;
import com.lantatro.crypto.CipherOutputStream;
import com.lantatro.crypto.Has160;
import com.lantatro.custom.DocUID;
import com.lantatro.file.EncFile;
import com.lantatro.scsl.SLBsUtil;
import com.lantatro.util.Log;
import com.lantatro.util.PropertyManager;
import com.lantatro.util.ReturnValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * SOM 파일을 만들고 보안 헤더를 읽고 고친다. (SLSOMFileLinker 가 사용)
 *
 * SOM 파일 구성:
 *   som.exe (1024 바이트보다 작으면 0으로 채움, 1000 위치에 17 바이트 타입 표지)
 *   + 모듈 파일들 + 문서(문서 키로 암호화) + 보안 헤더(SLPackFileACL 400 바이트, 헤더 키로 암호화)
 *   + 인덱스(SLPackFileIndex 마다 이름 256 바이트 + int 5개)
 *   + 끝 12 바이트: 인덱스 시작, 인덱스 개수, 보안 헤더 시작 (int, little endian)
 */
class SLSOMFileMan {

	/**
	 * The 17-byte labels end at 1017, inside the first 1024 bytes.
	 */
	static final int SOM_TYPE_OFFSET = 1000;
	/**
	 * When the first module is shorter than this, the file is zero-extended to here before the
	 * next module starts.
	 */
	static final int SOM_DATA_START = 1024;
	/**
	 * 400 bytes is 25 AES blocks, so the header keeps the same size once encrypted.
	 */
	static final int ACL_SIZE = 400;
	/**
	 * Stored as the header's version word when the document cipher is ARIA.
	 */
	static final int ENC_VERSION_ARIA = 2;
	/**
	 * Indexed by the creation type nType, so the order must match the CT_ type values.
	 */
	static final String[] SOM_TYPE = {"SOMDOCUMENTNORMAL", "SOMDOCUMENTOLESOM", "SOMDOCUMENTSIMPLE"};
	static final String SOM_INFO_FILE = "SOMINFO.ini";

	// 보안 헤더 키 (뷰어에 들어 있는 키, placeholder)
	static final byte[] SOM_HEAD_KEY = new byte[16];

	/**
	 * When not empty, MakeSomFile stores hashes of it in the header.
	 */
	String m_szAuthKey = "";
	boolean m_bUnicode = true;
	/**
	 * Compared with MODE_UI_V1 and MODE_UI_V2 to choose which UI modules are packed.
	 */
	int m_nUIMode = 2;
	/**
	 * Any nonzero value makes MakeSomFile build a simple SOM, and CheckPermissionExtName then
	 * returns 100.
	 */
	int m_nCreateSimpleSOM = 0;

	SLBsUtil slUtil = SLBsUtil.getInstance();
	Log slLog = Log.getInstance();
	PropertyManager pManager = PropertyManager.getInstance();

	SLSomModuleCommon slCommon = new SLSomModuleCommon();
	SLSomModuleEncBase slEncBase = new SLSomModuleEncBase();
	SLSomModuleEncAria slEncAria = new SLSomModuleEncAria();
	SLOleSomModule slOleSom = new SLOleSomModule();

	/**
	 * 원본 확장자가 SOM 으로 만들 수 있는지 본다.
	 * @return 0 : 지원, 100 : 단순 SOM, -71 : 지원하지 않는 확장자
	 */
	int CheckPermissionExtName(SLSOMFile slSomFile) {
		SLDsPermissionExt permExt = new SLDsPermissionExt();
		String szName = new File(slSomFile.m_strFileName).getName();
		// The extension is the text after the last dot, lowercased; a name without a dot is used
		// whole.
		String szExt = szName.substring(szName.lastIndexOf('.') + 1).toLowerCase();

		// The table is scanned until its END_DATA marker.
		for (int i = 0; permExt.DocFormat[i] != SLSomDefine.END_DATA; i++) {
			if (permExt.Ext[i].equals(szExt)) {
				slSomFile.m_nDocFormat = permExt.DocFormat[i];
				slSomFile.m_nOleFormat = permExt.OleFormat[i];
				return (0 != m_nCreateSimpleSOM) ? 100 : 0;
			}
		}
		slLog.out("CheckPermissionExtName: not supported " + szExt);
		return ReturnValue.ERROR_EXT_IMPOSSIBLE;
	}

	/**
	 * 마킹 데이터 파일(SOMINFO.ini)을 모듈 폴더에 만든다.
	 */
	int CreateSOMINFOIniFile(SLSOMFile slSomFile) {
		SLSOMUserInfo user = slSomFile.slSomUserInfo;
		// Values are inserted as they are, with no escaping of line breaks.
		String szInfo = "[SOMINFO]\r\nMarkText=" + slSomFile.m_strMarkText + "\r\nUserID=" + user.strUserID
				+ "\r\nUserName=" + user.strUserName + "\r\nUserGroup=" + user.strUserGroup
				+ "\r\nUserGroupID=" + user.strUserGroupID + "\r\nUserDuty=" + user.strUserDuty
				+ "\r\nExtraInfo=" + user.strExtraInfo + "\r\n";
		try {
			FileOutputStream fos = new FileOutputStream(new File(slSomFile.m_szFolder, SOM_INFO_FILE));
			// Unicode mode writes a byte order mark followed by UTF-16LE; otherwise the text is
			// encoded as KSC5601.
			fos.write(m_bUnicode ? ("\uFEFF" + szInfo).getBytes("UTF-16LE") : szInfo.getBytes("KSC5601"));
			fos.close();
		} catch (Exception e) {
			slLog.out("CreateSOMINFOIniFile: " + e);
			return ReturnValue.ERROR_EXCEPTION;
		}
		return 0;
	}

	/**
	 * 표에서 CHKFLAG 가 use 에 켜진 모듈을 고른다. (같은 이름은 한 번만)
	 */
	void addModules(ArrayList<SLPackFileIndex> list, ArrayList<String> names, String[] fileName, int[] enc,
			int[] exDir, int[] lang, int[] chkFlag, boolean[] use) {
		for (int i = 0; chkFlag[i] != SLSomDefine.END_DATA; i++) {
			// Each CHKFLAG value indexes use; an out-of-range flag, an unused flag or a name
			// already taken skips the entry, so names stays unique and runs parallel to list.
			if (chkFlag[i] >= use.length || !use[chkFlag[i]] || names.contains(fileName[i]))
				continue;
			SLPackFileIndex index = new SLPackFileIndex();
			byte[] bName = fileName[i].getBytes();
			slUtil.memCopy(bName, bName.length, index.szFileName, 0);
			index.nEnc = enc[i];
			index.nExDirectory = exDir[i];
			index.nLangType = lang[i];
			names.add(fileName[i]);
			list.add(index);
		}
	}

	/**
	 * som.exe, 모듈, 암호화된 문서, 보안 헤더를 묶어 SOM 파일을 만든다.
	 */
	int MakeSomFile(SLSOMFile slSomFile) {
		SLSOMHeader somHead = slSomFile.slSomHead;
		// ACL flags are ASCII characters: 49 is '1', and 48, written below, is '0'.
		boolean bMark = somHead.ACL[SLSomDefine.ACL_PRTMARK] == 49;
		boolean bImg = somHead.ACL[SLSomDefine.ACL_IMGMODE] == 49;
		boolean bTxt = somHead.ACL[SLSomDefine.ACL_TXTMODE] == 49;
		int nType = SLSomDefine.CT_SOM;
		// Simple SOM takes precedence; OLE SOM needs both the viewer version and the OLE flag;
		// otherwise the result is a normal SOM.
		if (0 != m_nCreateSimpleSOM)
			nType = SLSomDefine.CT_SIMPLESOM;
		else if (slSomFile.m_bViewerVersion && somHead.ACL[SLSomDefine.ACL_OLEMODE] == 49)
			nType = SLSomDefine.CT_OLESOM;
		somHead.ACL[SLSomDefine.ACL_ONLYED] = (byte) ((nType == SLSomDefine.CT_SIMPLESOM) ? 49 : 48);
		String szAlgorithm = pManager.readString("Algorithm", "AES");

		// 모듈 선택 : 공통(모드, UI 버전) + 일반 SOM 또는 OLE SOM(뷰어, 마킹) + ARIA
		ArrayList<SLPackFileIndex> list = new ArrayList<SLPackFileIndex>();
		ArrayList<String> names = new ArrayList<String>();
		// For the common table, flags 0 and 3 always apply, while flag 1 or 2 follows m_nUIMode.
		addModules(list, names, slCommon.FileName, slCommon.Enc, slCommon.EXDIR, slCommon.LANG, slCommon.CHKFLAG,
				new boolean[] {true, m_nUIMode == SLSomDefine.MODE_UI_V1, m_nUIMode == SLSomDefine.MODE_UI_V2, true});
		if (nType == SLSomDefine.CT_SOM)
			addModules(list, names, slEncBase.FileName, slEncBase.Enc, slEncBase.EXDIR, slEncBase.LANG, slEncBase.CHKFLAG,
					new boolean[] {true, false, false, false, bMark, true});
		if (nType == SLSomDefine.CT_OLESOM)
			addModules(list, names, slOleSom.FileName, slOleSom.Enc, slOleSom.EXDIR, slOleSom.LANG, slOleSom.CHKFLAG,
					new boolean[] {true, true, bTxt, bImg, bTxt || bImg, bMark, true});

		RandomAccessFile raf = null;
		try {
			// For an already encrypted source, the algorithm named in its header overrides the
			// configured one. This decides both whether the ARIA modules are added and which
			// version word the header gets.
			if (slSomFile.m_bEncyptedFile)
				szAlgorithm = new EncFile(slSomFile.m_strFileName).getAlgorithm();
			if ("ARIA".equals(szAlgorithm))
				addModules(list, names, slEncAria.FileName, slEncAria.Enc, slEncAria.EXDIR, slEncAria.LANG,
						slEncAria.CHKFLAG, new boolean[] {false, false, false, true});
			// Every module is checked before the output file is opened, so a missing module leaves
			// no partial SOM.
			for (int i = 0; i < names.size(); i++) {
				if (!new File(slSomFile.m_szFolder, names.get(i)).isFile()) {
					slLog.out("MakeSomFile: module not found " + names.get(i));
					return ReturnValue.ERROR_FILE_EXIST;
				}
			}
			File srcFile = new File(slSomFile.m_strFileName);
			if (!srcFile.isFile()) {
				slLog.out("MakeSomFile: source not found " + slSomFile.m_strFileName);
				return ReturnValue.ERROR_FILE_EXIST;
			}

			raf = new RandomAccessFile(slSomFile.m_strSomFileName, "rw");
			// Mode "rw" does not truncate an existing file; setLength(0) does.
			raf.setLength(0);
			final RandomAccessFile out = raf;
			final Has160 digest = new Has160();
			// Every byte written here goes to the file and into the digest at once.
			OutputStream somOut = new OutputStream() {
				public void write(int b) throws java.io.IOException {
					write(new byte[] {(byte) b}, 0, 1);
				}
				public void write(byte[] b, int off, int len) throws java.io.IOException {
					out.write(b, off, len);
					digest.update(b, off, len);
				}
			};

			// som.exe 와 모듈 (som.exe 뒤는 SOM_DATA_START 까지 0)
			for (int i = 0; i < list.size(); i++) {
				SLPackFileIndex index = list.get(i);
				// Offsets and sizes are kept as int, so files past 2 GB would overflow them.
				index.nStart = (int) raf.getFilePointer();
				index.nSize = copyStream(new FileInputStream(new File(slSomFile.m_szFolder, names.get(i))), somOut, 0);
				// The zero fill comes from setLength and never reaches the digest.
				if (i == 0 && raf.length() < SOM_DATA_START) {
					raf.setLength(SOM_DATA_START);
					raf.seek(SOM_DATA_START);
				}
			}

			// 문서 : 새 키로 암호화하거나, DRM 문서면 본문을 그대로 (문서 키는 DRM 헤더에서 얻은 키)
			SLPackFileACL packAcl = new SLPackFileACL();
			SLPackFileIndex docIndex = new SLPackFileIndex();
			byte[] bName = srcFile.getName().getBytes();
			// The name is capped at 255 bytes in the platform default charset.
			slUtil.memCopy(bName, Math.min(bName.length, 255), docIndex.szFileName, 0);
			docIndex.nEnc = SLSomDefine.MT_DOCUMENT;
			docIndex.nExDirectory = SLSomDefine.DIR_TEMP;
			docIndex.nStart = (int) raf.getFilePointer();
			digest.digest();	// 다이제스트는 문서 부분만
			if (slSomFile.m_bEncyptedFile) {
				slUtil.memCopy(slSomFile.m_szEncryptedKey, 16, packAcl.szDocEncKey, 0);
				// m_nFileSp bytes are skipped and the rest is copied as it is, already encrypted
				// under m_szEncryptedKey.
				copyStream(new FileInputStream(srcFile), somOut, slSomFile.m_nFileSp);
			} else {
				// A fresh document key is generated; the stream's buffer size comes from
				// FileBufferSize, 65536 if unset.
				slUtil.generateKey(packAcl.szDocEncKey);
				Cipher cipher = Cipher.getInstance(szAlgorithm);
				cipher.init(Cipher.ENCRYPT_MODE, packAcl.szDocEncKey);
				CipherOutputStream cos = new CipherOutputStream(somOut, cipher, pManager.readInteger("FileBufferSize", 65536));
				copyStream(new FileInputStream(srcFile), cos, 0);
				// The stream is flushed before the size is taken from the file pointer.
				cos.flush();
			}
			// Measured from the file pointer, so the size counts the bytes actually written, not
			// the source length.
			docIndex.nSize = (int) (raf.getFilePointer() - docIndex.nStart);
			list.add(docIndex);
			// This digest() also resets the object, so the hashes below start from an empty state.
			slUtil.memCpy(packAcl.OutDigest, digest.digest(), SLSomDefine.DSHASH_DIGEST_VALUELEN);

			// 보안 헤더
			packAcl.nEncedVersion = "ARIA".equals(szAlgorithm) ? ENC_VERSION_ARIA : SLSomDefine.ENC_VERSION_RIJNDAEL;
			byte[] bWriter = slSomFile.slSomUserInfo.strUserID.getBytes();
			slUtil.memSet(somHead.szWriter, 20);
			slUtil.memCopy(bWriter, Math.min(bWriter.length, 20), somHead.szWriter, 0);
			slUtil.memCpy(somHead.szCreatedData, slUtil.getCurrentTime(), 16);
			// The first 4 bytes of Reserved carry the document format.
			slUtil.memCopy(slUtil.intsToBytes(slSomFile.m_nDocFormat), 4, somHead.Reserved, 0);
			packAcl.sSomAcl = somHead;
			slUtil.MakeUuid(packAcl.szGuid);
			slUtil.memCopy(slSomFile.m_szSiteValue, slSomFile.m_szSiteValue.length, packAcl.szSiteInfo, 0);
			byte[] bDocUid = slSomFile.m_szDocUID;
			// With no DocUID given one is generated; DocUIDWithoutMAC = 0 selects the MAC-based
			// form.
			if (bDocUid.length == 0) {
				String szPrefix = pManager.readString("DocUidPrefix", "");
				bDocUid = (pManager.readInteger("DocUIDWithoutMAC", 0) == 0) ? DocUID.getInstance().MakeDocumentUID(szPrefix)
						: DocUID.getInstance().MakeDocumentUIDWithoutMAC(szPrefix);
			}
			slUtil.memCopy(bDocUid, Math.min(bDocUid.length, 32), packAcl.szDocUid, 0);
			// szAuthKey becomes HAS-160 of the key text, and szMasterAuthKey becomes HAS-160 of
			// szAuthKey followed by the 48-byte GUID; each digest() resets the hash for the next
			// one.
			if (0 != m_szAuthKey.length()) {
				byte[] bPwd = m_szAuthKey.getBytes();
				digest.update(bPwd, 0, bPwd.length);
				slUtil.memCopy(digest.digest(), SLSomDefine.DSHASH_DIGEST_VALUELEN, packAcl.szAuthKey, 0);
				digest.update(packAcl.szAuthKey, 0, SLSomDefine.DSHASH_DIGEST_VALUELEN);
				digest.update(packAcl.szGuid, 0, 48);
				slUtil.memCopy(digest.digest(), SLSomDefine.DSHASH_DIGEST_VALUELEN, packAcl.szMasterAuthKey, 0);
			}
			// Header layout: document key 0..15, auth key 16..47, master key 48..79, version 80,
			// ACL 84, writer 100, creation time 120, counts 136 and 140, dates 144 and 148,
			// reserved 152..211, GUID 212, site 260, digest 308..327, two single bytes 328 and
			// 329, DocUID 330..361, spare 362..399. Anything that reads GetPackedSecuHeader output
			// relies on these offsets.
			byte[] bAcl = new byte[ACL_SIZE];
			slUtil.memCopy(packAcl.szDocEncKey, 16, bAcl, 0);
			slUtil.memCopy(packAcl.szAuthKey, 32, bAcl, 16);
			slUtil.memCopy(packAcl.szMasterAuthKey, 32, bAcl, 48);
			slUtil.memCopy(slUtil.intsToBytes(packAcl.nEncedVersion), 4, bAcl, 80);
			slUtil.memCopy(somHead.ACL, 16, bAcl, 84);
			slUtil.memCopy(somHead.szWriter, 20, bAcl, 100);
			slUtil.memCopy(somHead.szCreatedData, 16, bAcl, 120);
			slUtil.memCopy(somHead.AccessCount, 4, bAcl, 136);
			slUtil.memCopy(somHead.PrintCount, 4, bAcl, 140);
			slUtil.memCopy(somHead.StartDate, 4, bAcl, 144);
			slUtil.memCopy(somHead.EndDate, 4, bAcl, 148);
			slUtil.memCopy(somHead.Reserved, 60, bAcl, 152);
			slUtil.memCopy(packAcl.szGuid, 48, bAcl, 212);
			slUtil.memCopy(packAcl.szSiteInfo, 48, bAcl, 260);
			slUtil.memCopy(packAcl.OutDigest, 20, bAcl, 308);
			bAcl[328] = packAcl.bShowInfo;
			bAcl[329] = packAcl.nLimitPwdFail;
			slUtil.memCopy(packAcl.szDocUid, 32, bAcl, 330);
			slUtil.memCopy(packAcl.szSpare, 38, bAcl, 362);
			// This offset becomes the trailer's last int, which getSecuHeaderPos reads back.
			int nAclStart = (int) raf.getFilePointer();
			raf.write(cryptSecuHeader(Cipher.ENCRYPT_MODE, bAcl));

			// 인덱스와 끝 12 바이트
			int nIndexStart = (int) raf.getFilePointer();
			for (int i = 0; i < list.size(); i++) {
				SLPackFileIndex index = list.get(i);
				raf.write(index.szFileName);
				// Each index record is the name field followed by five ints, in the same order as
				// list, whose last entry is the document.
				raf.write(SLBsUtil.intsToBytes(new int[] {index.nStart, index.nSize, index.nEnc, index.nExDirectory, index.nLangType}));
			}
			raf.write(SLBsUtil.intsToBytes(new int[] {nIndexStart, list.size(), nAclStart}));

			// The label is written after all other data, seeking back into the zero area.
			raf.seek(SOM_TYPE_OFFSET);
			raf.write(SOM_TYPE[nType].getBytes());
			slLog.out("MakeSomFile: " + SOM_TYPE[nType] + " files " + list.size());
		} catch (Exception e) {
			slLog.out("MakeSomFile: " + e);
			return ReturnValue.ERROR_EXCEPTION;
		} finally {
			try {
				if (raf != null)
					raf.close();
			} catch (Exception e) {
			}
		}
		return 0;
	}

	/**
	 * Returns the number of bytes copied from the input. The input is always closed, but the
	 * output is left open for the caller.
	 */
	int copyStream(InputStream in, OutputStream out, long nSkip) throws java.io.IOException {
		byte[] buf = new byte[65536];
		int nRead, nTotal = 0;
		try {
			in.skip(nSkip);
			while ((nRead = in.read(buf)) != -1) {
				out.write(buf, 0, nRead);
				nTotal += nRead;
			}
		} finally {
			in.close();
		}
		return nTotal;
	}

	/**
	 * Both directions use the same fixed key, so a header written here can be read back here.
	 */
	byte[] cryptSecuHeader(int nMode, byte[] bAcl) throws Exception {
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(nMode, SOM_HEAD_KEY);
		return cipher.update(bAcl, 0, ACL_SIZE);
	}

	/**
	 * SOM 파일 끝 12 바이트에서 보안 헤더 위치를 얻는다. SOM 파일이 아니면 -1.
	 */
	long getSecuHeaderPos(RandomAccessFile raf, String somFile) throws Exception {
		// Requires a SOM file at least 1024 + 400 + 12 bytes long; otherwise -1 comes back, which
		// callers report as a damaged file.
		if (!slUtil.isSOMFile(somFile) || raf.length() < SOM_DATA_START + ACL_SIZE + 12)
			return -1;
		byte[] bPos = new byte[4];
		raf.seek(raf.length() - 4);
		raf.readFully(bPos);
		// The last 4 bytes of the trailer hold the header offset.
		return slUtil.GetInttoBytes(bPos, 0);
	}

	/**
	 * 보안 헤더(400 바이트)를 찾아 복호화해 out 에 넣는다.
	 */
	int GetPackedSecuHeader(String somFile, byte[] out) {
		return packedSecuHeader(somFile, out, false);
	}

	/**
	 * 고친 보안 헤더(400 바이트)를 암호화해 제자리에 쓴다.
	 */
	int UpdatePackedSecuHeader(String somFile, byte[] in) {
		return packedSecuHeader(somFile, in, true);
	}

	int packedSecuHeader(String somFile, byte[] bAcl, boolean bUpdate) {
		RandomAccessFile raf = null;
		try {
			// Only an update opens the file writable.
			raf = new RandomAccessFile(somFile, bUpdate ? "rw" : "r");
			long nPos = getSecuHeaderPos(raf, somFile);
			if (nPos < 0) {
				slLog.out("packedSecuHeader: not a SOM file " + somFile);
				return ReturnValue.ERROR_FILE_DAMAGED;
			}
			raf.seek(nPos);
			if (bUpdate) {
				// The new header overwrites the bytes at the same offset, so the other parts of
				// the file keep their positions.
				raf.write(cryptSecuHeader(Cipher.ENCRYPT_MODE, bAcl));
			} else {
				byte[] bEnc = new byte[ACL_SIZE];
				raf.readFully(bEnc);
				// The caller's array must hold at least 400 bytes.
				slUtil.memCopy(cryptSecuHeader(Cipher.DECRYPT_MODE, bEnc), ACL_SIZE, bAcl, 0);
			}
		} catch (Exception e) {
			slLog.out("packedSecuHeader: " + e);
			return ReturnValue.ERROR_EXCEPTION;
		} finally {
			try {
				if (raf != null)
					raf.close();
			} catch (Exception e) {
			}
		}
		return 0;
	}

	/**
	 * 모듈 폴더에 없는 모듈을 알린다.
	 * @return 없는 모듈 수
	 */
	int CheckSomModule(String szFolder) {
		String[][] fileNames = {slCommon.FileName, slEncBase.FileName, slEncAria.FileName, slOleSom.FileName};
		String[][] descs = {slCommon.Desc, slEncBase.Desc, slEncAria.Desc, slOleSom.Desc};
		int nMissing = 0;
		ArrayList<String> names = new ArrayList<String>();
		for (int t = 0; t < fileNames.length; t++) {
			// Each table ends at an empty name; a name already checked in an earlier table is
			// skipped, and Desc runs parallel to FileName.
			for (int i = 0; fileNames[t][i].length() != 0; i++) {
				if (names.contains(fileNames[t][i]))
					continue;
				names.add(fileNames[t][i]);
				if (!new File(szFolder, fileNames[t][i]).isFile()) {
					// Missing modules are reported on the console as well as in the log.
					System.out.println("CheckSomModule: missing " + fileNames[t][i] + " (" + descs[t][i] + ")");
					slLog.out("CheckSomModule: missing " + fileNames[t][i]);
					nMissing++;
				}
			}
		}
		return nMissing;
	}

	/**
	 * "아이디;이름;그룹;그룹아이디;직책;기타" 를 slSomUserInfo 에 넣는다.
	 */
	boolean ParseUserInfo(String szUserInfo, SLSOMFile slSomFile) {
		if (szUserInfo == null)
			return false;
		String[] fields = {"", "", "", "", "", ""};
		// Limit 6 keeps any further semicolons inside the last field, and absent fields stay
		// empty. Example: "id1;name" fills ID and name and leaves the other four empty. The method
		// returns false when the ID is empty.
		String[] parts = szUserInfo.split(";", 6);
		System.arraycopy(parts, 0, fields, 0, parts.length);
		SLSOMUserInfo user = slSomFile.slSomUserInfo;
		user.strUserID = fields[0];
		user.strUserName = fields[1];
		user.strUserGroup = fields[2];
		user.strUserGroupID = fields[3];
		user.strUserDuty = fields[4];
		user.strExtraInfo = fields[5];
		return user.strUserID.length() != 0;
	}

	/**
	 * 설정 CodeSignCmd 의 코드 서명 도구를 파일 경로를 마지막 인자로 붙여 실행한다.
	 * @return 도구의 종료 코드 (0 : 성공)
	 */
	int CodeSignFile(String szSrcFileName) {
		String szCmd = pManager.readString("CodeSignCmd", "");
		if (szCmd.length() == 0 || !new File(szSrcFileName).isFile()) {
			slLog.out("CodeSignFile: no CodeSignCmd or no file " + szSrcFileName);
			return ReturnValue.ERROR_FILE_EXIST;
		}
		ArrayList<String> cmd = new ArrayList<String>();
		// The command is split on whitespace with no quoting, and the file path is appended as one
		// final argument.
		StringTokenizer st = new StringTokenizer(szCmd);
		while (st.hasMoreTokens())
			cmd.add(st.nextToken());
		cmd.add(szSrcFileName);
		try {
			// The tool shares this process's console, and the call blocks until the tool exits.
			int nResult = new ProcessBuilder(cmd).inheritIO().start().waitFor();
			slLog.out("CodeSignFile: " + szSrcFileName + " " + nResult);
			return nResult;
		} catch (Exception e) {
			slLog.out("CodeSignFile: " + e);
			return ReturnValue.ERROR_EXCEPTION;
		}
	}
}
