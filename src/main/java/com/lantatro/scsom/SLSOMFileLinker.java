/*
 * Builds protected document files from a source file and reads back their packed security header.
 * Setter calls (DSSOMSetRights, DSSOMSetIntAcl, DSSOMSetPassWord, DSSOMSetMarkText) store rights
 * in instance fields. DSSOMCreateFile then copies them into the shared slSomFile header as ASCII
 * digit bytes and 4-byte count and date fields, and runs CheckEnryptedFile. For a source that
 * starts with the "SCDSA00" marker, that step gets the document key and body offset from a key
 * file. slSomFileMan.MakeSomFile then writes the output. The reading side slices the header
 * returned by GetPackedSecuHeader at fixed offsets into an SLSOMInfo, and SetVerificationData
 * writes one 32-byte slice back.
 */
package com.lantatro.scsom;

import com.lantatro.file.EncFile;
import com.lantatro.file.EncFileHeader;
import com.lantatro.keyfile.KeyFile;
import com.lantatro.keyfile.KeyFileException;
import com.lantatro.keyfile.KeyFileManager;
import com.lantatro.rijndael.Rijndael_Algorithm;
import com.lantatro.scsl.SLBsUtil;
import com.lantatro.scsl.SLDsFile;
import com.lantatro.util.Log;

import java.io.File;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;

/**
 * Settings persist across calls on one instance, so rights set once stay in force for every later
 * DSSOMCreateFile until a setter changes them.
 */
public class SLSOMFileLinker{

	/**
	 * Indices into the 16-byte ACL array of the header; each slot holds '0' (48) or '1' (49), or
	 * '0' plus a small value.
	 */
	final int ACL_SAVE = 0;
	final int ACL_PRINT = 1;
	final int ACL_READCOUNT = 2;
	final int ACL_DESTROY = 3;
	final int ACL_PRINTCOUNT = 4;
	final int ACL_EXPIRE = 5;
	final int ACL_MACAUTH = 6;
	final int ACL_PRTMARK = 7;
	final int ACL_IMGMODE = 8;
	final int ACL_TXTMODE = 9;
	final int ACL_PWDAUTH = 10;
	final int ACL_ONLYED = 11;
	final int ACL_OLEMODE = 12;
	final int ACL_OLEDOC = 13;		// Make Ole Document
	final int ACL_OFFICEX = 14;
	final int ACL_PROCESSKILL = 15;
	
	String g_szFolder = new String();
	String g_szMarkText = new String();
	char g_szAuthPwd[] = new char[32];

	int g_nSave = 0;
	int g_nPrint = 0;
	int g_nAccNum = 0;
	int g_nPrintNum = 0;
	int g_nDestroy = 0;
	int g_nExpireDateStart = 0;
	int g_nExpireDateEnd = 0;
	int g_nPrintMark = 0;	
	int g_nOleSupport = 0;	
	int g_nImgViewer = 0;
	int g_nTxtViewer = 0;
	int g_nUIMode = 2;
	boolean g_bUnicode = true;
	int g_nCreateSimpleSOM = 0;
	
	boolean g_blsEncrypted = false;
	/**
	 * Filled by CheckEnryptedFile with the key returned by GetKeyFromEncryptedFile; it is copied
	 * into slSomFile before MakeSomFile.
	 */
	byte[] szDocEnryptedKey = new byte[32]; 
	/**
	 * Stays empty unless GetKeyFromEncryptedFile finds a document id of at most 32 bytes, in which
	 * case it becomes a zero-padded 32-byte array.
	 */
	byte[] szDocUID = new byte[0]; 
	

	String g_szUserInfo = new String();
	
	SLSOMFile slSomFile = new SLSOMFile();
	SLSOMFileMan slSomFileMan = new SLSOMFileMan();
	SLDsFile slDsFile = new SLDsFile();
	Rijndael_Algorithm rijndaelAlgorithm = new Rijndael_Algorithm();
	
	SLBsUtil slUtil = SLBsUtil.getInstance();
	
	Log slLog = Log.getInstance();
	
	public SLSOMFileLinker() {
		
	}
	
	/**
	 * @param folder
	 */
	public void Initialize(String folder){
		
		// The folder is later handed to slSomFile in DSSOMCreateFile and is the base of the
		// marking policy file path.
		g_szFolder=folder;
		
	}

	public void DSSOMSetProperty() {
		DSSOMSetProperty("dssom.properties");
	}

	public void DSSOMSetProperty(String path){
		slDsFile.setPropertyPath(path);
		slLog.out("DSSOMSetProperty: " + path);
	}

	public void DSSOMSetModulePath(String path){
		slLog.out("DSSOMSetModulePath: " + path);
		Initialize(path);
	}

	public int DSSOMSetRights(String szAuthPwd, int nSave, int nPrint, int nAccNum, int nPrintNum, int nDestroy, int nExpireDate, int nOleSupport, int nImgViewer, int nTxtViewer, int nUIMode, boolean bUnicode){
		// DSSOMCreateFile reads the length of this key, so it must be non-null by then; an empty
		// string marks password auth as off.
		slSomFileMan.m_szAuthKey = szAuthPwd;
		
		slLog.out("DSSOMSetRights: " + (szAuthPwd == null ? "null" : "****"));
		slLog.out("DSSOMSetRights: " + nSave + nPrint + nAccNum + nPrintNum + nDestroy + nExpireDate + nOleSupport + nImgViewer + nTxtViewer);
		
		g_nSave	= nSave;
		g_nPrint = nPrint;
		g_nAccNum = nAccNum;
		g_nPrintNum = nPrintNum;
		g_nDestroy = nDestroy;
		
		// A non-zero day count gives a start from GetDateTime(0) and an end from GetDateTime(n-1).
		// For n = 1 both calls pass 0. Zero clears both dates, which DSSOMCreateFile reads as no
		// expiry.
		if( 0 != nExpireDate ){
			 g_nExpireDateStart = slUtil.GetDateTime(0);
			 g_nExpireDateEnd = slUtil.GetDateTime(nExpireDate-1);
			 slLog.out("DSSOMSetRights: DateEnd " + slUtil.getDateAfterNum(nExpireDate));
			 slLog.out("DSSOMSetRights: DateEnd " + g_nExpireDateEnd);
		}
		else{
			g_nExpireDateStart = 0;
			 g_nExpireDateEnd = 0;	
		}
		
		g_nOleSupport = nOleSupport;
		g_nImgViewer = nImgViewer;
		g_nTxtViewer = nTxtViewer;
		g_nUIMode = nUIMode;
		g_bUnicode = bUnicode;
		
		return 0;
	}
	
	public int DSSOMSetRights(String szAuthPwd, int nSave, int nPrint, int nAccNum, int nPrintNum, int nDestroy, int nExpireDate, int nOleSupport, int nImgViewer, int nTxtViewer){
		// Uses UI mode 2 and Unicode on, the same values the fields start with.
		return DSSOMSetRights(szAuthPwd, nSave, nPrint, nAccNum, nPrintNum, nDestroy, nExpireDate, nOleSupport, nImgViewer, nTxtViewer, 2, true);
	}
	
	public void  DSSOMSetPassWord(String szAuthPwd){
		slSomFileMan.m_szAuthKey = szAuthPwd;
		slLog.out("DSSOMSetPassWord: " + (szAuthPwd == null ? "null" : "****"));
	}
	
	
	public void  DSSOMSetIntAcl(int nIndex, int nValue){

		// Index 3 sets the print limit, 4 the destroy flag, 6 the print mark, 7 OLE support, 10
		// the UI mode, and 13 only the simple-SOM flag. Indices not listed, such as 1 through 2's
		// neighbours 5 handled below, and anything above 13, are ignored.
		switch(nIndex){
			case ACL_SAVE:
				g_nSave = nValue;			
				break;
			case ACL_PRINT:
				g_nPrint = nValue;			
				break;
			case ACL_READCOUNT:
				g_nAccNum = nValue;			
				break;
			case 3:
				g_nPrintNum = nValue;			
				break;
			case ACL_EXPIRE:
				// Same date rule as DSSOMSetRights: non-zero n gives start GetDateTime(0) and end
				// GetDateTime(n-1), zero clears both.
				if( 0 != nValue ){
					g_nExpireDateStart = slUtil.GetDateTime(0);
					g_nExpireDateEnd = slUtil.GetDateTime(nValue-1);
				}
				else{
					g_nExpireDateStart = 0;
					g_nExpireDateEnd = 0;	
				}
				break;
			case 4:
				g_nDestroy = nValue;			
				break;
			case 6:
				g_nPrintMark = nValue;			
				break;
			case 7:
				g_nOleSupport = nValue;			
				break;
			case ACL_IMGMODE:
				g_nImgViewer = nValue;			
				break;
			case ACL_TXTMODE:
				g_nTxtViewer = nValue;			
				break;
			case ACL_PWDAUTH:		// UI Mode
				g_nUIMode = nValue;
				break;
			case ACL_ONLYED:
				// Zero turns Unicode off and any other value turns it on; both branches also store
				// the value as the simple-SOM flag.
				if(nValue == 0){
					g_bUnicode = false;
					g_nCreateSimpleSOM = nValue;
				}
				else{
					g_bUnicode = true;
					g_nCreateSimpleSOM = nValue;
				}
				break;
			case 13:
				g_nCreateSimpleSOM = nValue;
				break;
		}	

		slLog.out("DSSOMSetIntAcl: " + nIndex + nValue);		
	}
	
	
	public void  DSSOMSetMarkText(String szString){
		g_szMarkText = szString;
	}
	
	
	public int DSSOMCreateFile(String szSrcFileName, String szOutFileName, String szKeyFileName){
		
		System.out.println("DSSOMCreateFile " + "RecentBuidDate 2014-03-12");
		slLog.out("DSSOMCreateFile " + "RecentBuidDate 2014-03-12");

		// These three settings go to slSomFileMan instead of the header, so they must be set
		// before this call to take effect.
		slSomFileMan.m_bUnicode = g_bUnicode;
		slSomFileMan.m_nUIMode = g_nUIMode;
		slSomFileMan.m_nCreateSimpleSOM = g_nCreateSimpleSOM;

		int nResult = 0;
		
		slSomFile.m_szFolder = g_szFolder;
		slSomFile.m_strFileName = szSrcFileName;
		slSomFile.m_strSomFileName = szOutFileName;
		
		slLog.out("DSSOMCreateFile: Src " + szSrcFileName);
		slLog.out("DSSOMCreateFile: Out " + szOutFileName);
		slLog.out("DSSOMCreateFile: Key " + szKeyFileName);
		// A result of 0 continues, 100 continues with the viewer version forced off, and any other
		// value is returned at once.
		nResult = slSomFileMan.CheckPermissionExtName(slSomFile);
		slLog.out("DSSOMCreateFile: CheckPermissionExtName " + nResult); 
		// The check below runs after this, so a result of 100 overrides the viewer version turned
		// on here.
		if( 1 == g_nOleSupport ){
			slSomFile.m_bViewerVersion = true;
		}
		if( 100 == nResult ){
			slLog.out("DSSOMCreateFile: CheckPermissionExtName Simple..");
			slSomFile.m_bViewerVersion = false;
		}
		else if(0 != nResult){
			slLog.out("DSSOMCreateFile: CheckPermissionExtName Fail..");
			return nResult;
		}
		
		// Adding 48 turns 0 or 1 into the ASCII digits '0' or '1'. MACAUTH is always '0', and the
		// count and expiry slots only say whether a limit exists; the limits themselves go into
		// the 4-byte fields below.
		slSomFile.slSomHead.ACL[ACL_SAVE] = (byte)(g_nSave+48);
		slSomFile.slSomHead.ACL[ACL_PRINT] = (byte)(g_nPrint+48);
		slSomFile.slSomHead.ACL[ACL_MACAUTH] = (byte)( 48);
		slSomFile.slSomHead.ACL[ACL_DESTROY] = (byte)(g_nDestroy+48);
		slSomFile.slSomHead.ACL[ACL_READCOUNT] = (0 != g_nAccNum) ? (byte)49 : (byte)48;
		slSomFile.slSomHead.ACL[ACL_PRINTCOUNT] = (0 != g_nPrintNum) ? (byte)49 : (byte)48;
		slSomFile.slSomHead.ACL[ACL_EXPIRE] = (0 != g_nExpireDateEnd) ? (byte)49 : (byte)48;
		slSomFile.slSomHead.ACL[ACL_IMGMODE] = (byte)(g_nImgViewer+48);
		slSomFile.slSomHead.ACL[ACL_TXTMODE] = (byte)(g_nTxtViewer+48);
		// Reads the length of m_szAuthKey, so a null password set earlier throws here; any
		// non-empty password gives '1'.
		slSomFile.slSomHead.ACL[ACL_PWDAUTH] = (byte) (( 0 != slSomFileMan.m_szAuthKey.length() ) ? 49 : 48);
		slSomFile.slSomHead.ACL[ACL_ONLYED] = (48);
		slSomFile.slSomHead.ACL[ACL_OLEMODE] = (byte)(g_nOleSupport+48);
		
		slSomFile.slSomHead.ACL[ACL_PRTMARK] = (byte)(g_nPrintMark+48);	// 인쇄물 마킹
		slSomFile.m_strMarkText = g_szMarkText;
		
		// The INI file is only built when the print-mark value is exactly 1.
		if( g_nPrintMark == 1){
			slLog.out("DSSOMCreateFile: CreateSOMINFOIniFile");
		
			slSomFileMan.CreateSOMINFOIniFile(slSomFile);
		}
		
		// A zero count leaves the AccessCount and PrintCount bytes as they already are in
		// slSomFile.slSomHead.
		if( 0 != g_nAccNum){
			byte[] lpAccNum = new byte[4];
			lpAccNum = slUtil.intsToBytes(g_nAccNum);
			slUtil.memCpy(slSomFile.slSomHead.AccessCount, lpAccNum, 4);
		}
		if( 0 != g_nPrintNum){
			
			byte[] lpPrintNum = new byte[4];
			lpPrintNum = slUtil.intsToBytes(g_nPrintNum);
			slUtil.memCpy(slSomFile.slSomHead.PrintCount, lpPrintNum, 4);
			
		}
		// Without expiry both date fields are explicitly written as zero, so dates from an earlier
		// call on the same slSomFile are cleared.
		if( 0 != g_nExpireDateEnd){

			byte[] lpExpireDateStart = new byte[4];
			lpExpireDateStart = slUtil.intsToBytes(g_nExpireDateStart);
			slUtil.memCpy(slSomFile.slSomHead.StartDate, lpExpireDateStart, 4);

			byte[] lpExpireDateEnd = new byte[4];
			lpExpireDateEnd = slUtil.intsToBytes(g_nExpireDateEnd);
			slUtil.memCpy(slSomFile.slSomHead.EndDate, lpExpireDateEnd, 4);
		}
		else{
			g_nExpireDateStart = 0;
			g_nExpireDateEnd = 0;

			byte[] lpExpireDateStart = new byte[4];
			lpExpireDateStart = slUtil.intsToBytes(g_nExpireDateStart);
			slUtil.memCpy(slSomFile.slSomHead.StartDate, lpExpireDateStart, 4);

			byte[] lpExpireDateEnd = new byte[4];
			lpExpireDateEnd = slUtil.intsToBytes(g_nExpireDateEnd);
			slUtil.memCpy(slSomFile.slSomHead.EndDate, lpExpireDateEnd, 4);
		}


		slLog.out("DSSOMCreateFile: AC/PC " + slSomFile.slSomHead.AccessCount[0] + slSomFile.slSomHead.PrintCount[0]);
		slLog.out("DSSOMCreateFile: Viewer " + slSomFile.m_bViewerVersion);
		
		// m_nOleFormat is read from slSomFile after CheckPermissionExtName has run on it; OFFICEX
		// is always '1' and PROCESSKILL always '0'.
		slSomFile.slSomHead.ACL[ACL_OLEDOC] = (byte)(48+slSomFile.m_nOleFormat);
		slSomFile.slSomHead.ACL[ACL_OFFICEX] = (byte)49;
		slSomFile.slSomHead.ACL[ACL_PROCESSKILL] = (byte)(48);

		slLog.out("DSSOMCreateFile: slSomHead.ACL-7 " + slSomFile.slSomHead.ACL[0] + slSomFile.slSomHead.ACL[1] + slSomFile.slSomHead.ACL[2] + slSomFile.slSomHead.ACL[3] + slSomFile.slSomHead.ACL[4] +  slSomFile.slSomHead.ACL[5] + slSomFile.slSomHead.ACL[6] + slSomFile.slSomHead.ACL[7]);
		slLog.out("DSSOMCreateFile: slSomHead.ACL-15 " + slSomFile.slSomHead.ACL[8] + slSomFile.slSomHead.ACL[9] + slSomFile.slSomHead.ACL[10] + slSomFile.slSomHead.ACL[11] + slSomFile.slSomHead.ACL[12] +  slSomFile.slSomHead.ACL[13] + slSomFile.slSomHead.ACL[14] + slSomFile.slSomHead.ACL[15]);
		
		// Must run before the lines below, since it sets dwFileEncrypted, dwDocStartPoint,
		// szDocUID and szDocEnryptedKey, which they read.
		nResult = CheckEnryptedFile( szSrcFileName, szKeyFileName);
		
		if(0 != nResult){
			slLog.out("DSSOMCreateFile: CheckEnryptedFile Fail..");
			return nResult;
		}		
		
		slSomFile.m_szDocUID = new byte[0];
		// The UID reaches the output only when the source is encrypted and a full 32-byte id was
		// found; otherwise m_szDocUID stays empty.
		if( 1 == dwFileEncrypted ){
			slSomFile.m_bEncyptedFile = true;
			if (szDocUID.length == 32){
				slSomFile.m_szDocUID = new byte[32];
				slUtil.memCpy(slSomFile.m_szDocUID, szDocUID, 32);
			}
		} else {
			slSomFile.m_bEncyptedFile = false;			
		}
		slLog.out("DSSOMCreateFile: EncyptedFile " + slSomFile.m_bEncyptedFile);
			
		// dwDocStartPoint is only assigned on the encrypted path in CheckEnryptedFile, so for a
		// plain source it keeps whatever value it last had on this instance.
		slSomFile.m_nFileSp = dwDocStartPoint;
		slLog.out("DSSOMCreateFile: FileSp " + slSomFile.m_nFileSp);
		slUtil.memCpy(slSomFile.m_szEncryptedKey, szDocEnryptedKey, 32);
		slLog.out("DSSOMCreateFile: DocEnryptedKey copied");
					
		nResult = slSomFileMan.MakeSomFile(slSomFile);
		
		if(0 != nResult){
			slLog.out("DSSOMCreateFile: MakeSomFile Fail..");
			return nResult;
		}
	
		return nResult;
	}

	/**
	 * Shared state written by CheckEnryptedFile and read by DSSOMCreateFile: 1 means the source
	 * carries the marker, and the start point is the byte offset where the document body begins.
	 */
	int dwFileEncrypted = 0;
	int dwDocStartPoint = 0;
	
	/**
	 * Returns 0 for a plain file or a key found, and -61 on any exception, including a missing
	 * file and any error raised by GetKeyFromEncryptedFile. The UID and key buffers are reset
	 * first, so values from a previous file never carry over.
	 */
	public int CheckEnryptedFile(String szSrcFileName, String szKeyFileName) {

		byte[] headerBuf	= new byte[32];
		szDocUID = new byte[0];
		slUtil.memSet(szDocEnryptedKey, 32);
		
		try{
			RandomAccessFile srcFile = new RandomAccessFile(szSrcFileName, "r");
			
            // EncryptHeader SCDSA00
			
            slUtil.memSet(headerBuf, 0,	32);

            int nResult = 0;
            // Only the first 7 bytes are compared, as text in the platform default charset,
            // against the marker "SCDSA00".
            srcFile.read(headerBuf, 0, 7);
            
            String CheckBuf = new String(headerBuf, 0, 7);
            
			if( CheckBuf.compareTo("SCDSA00")==0){				
				dwFileEncrypted = 1;
			} else {				
				dwFileEncrypted = 0;
			}

            srcFile.close();
            
            // The plain path stops here, before any key file is opened, so szKeyFileName may be
            // anything for unencrypted sources.
            if (dwFileEncrypted == 0)
                return 0;

            nResult = GetKeyFromEncryptedFile( szKeyFileName, szSrcFileName, szDocEnryptedKey);
                        
            dwDocStartPoint = nResult;
                    
		} catch(Exception exception){
			exception.printStackTrace();
			
			System.out.println("ExceptionError - CheckEnryptedFile : " + exception);
			return -61;
		}
		return 0;
	}
	
	
	public int CreateSomMarkingPolicyFile(){
	
		// The file is rewritten from empty on every call: seek(0) and setLength(0) drop earlier
		// content.
		String szMarkPolicyFile = g_szFolder +"/DSSMKData.ini";

		try{
			byte[] lpszMarkData = new byte[256];
			slUtil.memSet(lpszMarkData, 0, 256);

			lpszMarkData = g_szMarkText.getBytes();

			RandomAccessFile raTargetFile = new RandomAccessFile(szMarkPolicyFile, "rw");

			raTargetFile.seek(0);
			raTargetFile.setLength(0);

			// writeBytes keeps only the low byte of each char. encode maps each KSC5601 byte to
			// one ISO-8859-1 char, so the bytes written are exactly the KSC5601 encoding of the
			// mark text.
			raTargetFile.writeBytes(encode(g_szMarkText));
						
			raTargetFile.close();
		}			
		catch (Exception exception) {
			System.out.println("ExceptionError - CreateSomMarkingPolicyFile : " + exception);
			slLog.out("CreateSomMarkingPolicyFile: ExceptionError " + exception);
			return -61;
		}
		
		return 0;
		
	}

	/**
	 * Returns "" for null input and also if the KSC5601 charset is not available on the platform.
	 */
	public String encode(String str){
		String result = "";
		try{
			if(str == null)
			    return result;
			else	    
				result = new String(str.getBytes("KSC5601"),"8859_1");
		}catch(UnsupportedEncodingException e){} 
		return result;
	} 
	
	

	/**
	 * Reads tagged values from the encrypted file header and asks the key file for the document
	 * key. The key is copied into bEncKey from index 0, and the method returns header start plus
	 * header size, the offset of the document body. Errors propagate to the caller, and the
	 * finally block clears the EncFile in both cases.
	 */
	public int GetKeyFromEncryptedFile( String szkeyFileName, String szSrcFileName, byte[] bEncKey) throws Exception
	{
		EncFile encFile = null;
        EncFileHeader encFileHeader = null;
        
        byte[] masterKey = null, categoryKey= null, documentid= null,
                tmpID = null;

        
        String categoryID = null;
        
        byte[] encKey= null;
		
        try{
			KeyFile keyFile = KeyFileManager.getInstance().getKeyFile( new File( szkeyFileName ));
			encFileHeader= encFile = new EncFile(szSrcFileName); 

			documentid = encFileHeader.getData(5028);
            
            // A copy into a fresh 32-byte array means an id shorter than 32 bytes is padded with
            // zeros; a longer or absent id leaves szDocUID empty.
            if (documentid != null && documentid.length <= 32){
            	szDocUID = new byte[32];
            	slUtil.memCpy(szDocUID, documentid, documentid.length);
            }

            masterKey = encFileHeader.getData(5102);
            categoryKey = encFileHeader.getData(5202);
            // Two header layouts: if tag 5202 has no category key, the key comes from 5304 and the
            // id from 5302. Each layout falls back to a wide-char id tag (5317 or 5208) decoded as
            // UTF-16LE when the narrow id tag is absent.
            if (categoryKey == null)
            {
                categoryKey = encFileHeader.getData(5304);
                tmpID = encFileHeader.getData(5302); 
                
                if (tmpID == null)
                {
                    tmpID = encFileHeader.getData(5317); 
                    categoryID = new String( tmpID, "UTF-16LE");
                }
                else
                {
                    // A narrow id is decoded with the platform default charset.
                    categoryID = new String( tmpID);
                }
            }
            else
            {
                tmpID = encFileHeader.getData(5201); 
                if (tmpID == null)
                {
                    tmpID = encFileHeader.getData(5208);
                    categoryID = new String( tmpID, "UTF-16LE");// wide-char인경우 unicode인코딩사용
                }
                else
                {
                    categoryID = new String( tmpID); 
                }
            }

            encKey = keyFile.getDocuEncKey(categoryID, masterKey, categoryKey, encFileHeader.getKeyAlgorithm());
                                    
	        System.arraycopy(encKey,0, bEncKey,0, encKey.length);
	        
	        return encFileHeader.getHeaderStart() + encFileHeader.getHeaderSize();

		} 
		catch(KeyFileException kfe)
		{
			throw kfe;
		}
		catch(Exception ex)
		{
			throw ex;
		}
		finally
		{
			if (encFile != null) {
				encFile.clear();
				encFile = null;
			}
		}

		
	}
	
	
	/**
	 * The packed header is sliced at fixed offsets that end at byte 400, so ACL_SIZE must be at
	 * least 400. The 128-byte block at offset 84 holds the ACL, writer, creation data, counts and
	 * dates. Flags in slSomInfo are only ever set to true here, never cleared.
	 */
	public void DSSOMGetHeaderInfo(String filename, SLSOMInfo slSomInfo){
		
		byte[] somHeadInfo = new byte[SLSOMFileMan.ACL_SIZE];

		byte[] szDocEncKey = new byte[16];
		byte[] szAuthKey = new byte[32];
		byte[] szMasterAuthKey = new byte[32];
		byte[] nEncAlgorithm = new byte[4];
		byte[] szSomFileHeader = new byte[128];
		byte[] szGuid = new byte[48];
		byte[] szSiteInfo = new byte[48];
		byte[] OutDigest = new byte[20];
		byte[] bShowInfo = new byte[1];
		byte[] nLimitPwdFail = new byte[1];
		byte[] szDocUid = new byte[32];
		byte[] szVerificationData = new byte[32];
		byte[] szSpare = new byte[6];
		

		byte[] ACL = new byte[16]; 
		byte[] szWriter = new byte[20];  
		byte[] szCreatedData =new byte[16];  
		byte[] AccessCount = new byte[4];
		byte[] PrintCount = new byte[4]; 
		byte[] StartDate = new byte[4];  
		byte[] EndDate = new byte[4];  
		byte[] Reserved = new byte[60]; 
				
		slUtil.memSet(somHeadInfo, SLSOMFileMan.ACL_SIZE);

		// Fills somHeadInfo from the file; the memSet before it decides what the buffer holds if
		// nothing is read into it.
		slSomFileMan.GetPackedSecuHeader(filename, somHeadInfo);
		
		slUtil.memCopy(somHeadInfo, 0, 16, szDocEncKey, 0);
		slUtil.memCopy(somHeadInfo, 16, 32, szAuthKey, 0);
		slUtil.memCopy(somHeadInfo, 48, 32, szMasterAuthKey, 0);
		slUtil.memCopy(somHeadInfo, 80, 4, nEncAlgorithm, 0);
		slUtil.memCopy(somHeadInfo, 84, 128, szSomFileHeader, 0);
		slUtil.memCopy(somHeadInfo, 212, 48, szGuid, 0);
		slUtil.memCopy(somHeadInfo, 260, 48, szSiteInfo, 0);
		slUtil.memCopy(somHeadInfo, 308, 20,OutDigest, 0);
		slUtil.memCopy(somHeadInfo, 328, 1, bShowInfo, 0);
		slUtil.memCopy(somHeadInfo, 329, 1, nLimitPwdFail, 0);
		slUtil.memCopy(somHeadInfo, 330, 32, szDocUid, 0);
		slUtil.memCopy(somHeadInfo, 362, 32, szVerificationData, 0);
		slUtil.memCopy(somHeadInfo, 394, 6, szSpare, 0);

		
		slUtil.memCopy(szSomFileHeader, 0, 16, ACL, 0);
		slUtil.memCopy(szSomFileHeader, 16, 20, szWriter, 0);
		slUtil.memCopy(szSomFileHeader, 36, 16, szCreatedData, 0);
		slUtil.memCopy(szSomFileHeader, 52, 4, AccessCount, 0);
		slUtil.memCopy(szSomFileHeader, 56, 4, PrintCount, 0);
		slUtil.memCopy(szSomFileHeader, 60, 4, StartDate, 0);
		slUtil.memCopy(szSomFileHeader, 64, 4, EndDate, 0);
		slUtil.memCopy(szSomFileHeader, 68, 60, Reserved, 0);
		
		
		// Strings are built from the full fixed-length slices, so any trailing zero bytes remain
		// in them as characters.
		slSomInfo.szGuid = new String(szGuid);
		slSomInfo.szSiteInfo = new String(szSiteInfo);
		slSomInfo.szDocUid = new String(szDocUid);
		slSomInfo.szVerificationData = new String(szVerificationData);
		slSomInfo.szSpare = new String(szSpare);
		
		slSomInfo.szWriter = new String(szWriter);
		slSomInfo.szCreatedData = new String(szCreatedData);
		slSomInfo.szGuid = new String(szGuid);

		if( ACL[ACL_SAVE] == (byte)49)
			slSomInfo.bSaveAuth = true;	
		if( ACL[ACL_PRINT] == (byte)49)
			slSomInfo.bPrintAuth = true;	
		if( ACL[ACL_READCOUNT] == (byte)49){
			slSomInfo.bCheckRead = true;	
			// Little-endian decode: byte 0 is lowest, so bytes {5, 0, 0, 0} give 5 and {0, 1, 0,
			// 0} give 256.
			slSomInfo.nReadCount = 
					((AccessCount[3] & 0xff ) << 24) + 
					((AccessCount[2] & 0xff ) << 16) +
					((AccessCount[1] & 0xff ) << 8) +
					(AccessCount[0] & 0xff );			
		}
		else{
			slSomInfo.nReadCount = 0;	
		}
		if( ACL[ACL_DESTROY] == (byte)49)
			slSomInfo.bDestroy = true;	
		if( ACL[ACL_PRINTCOUNT] == (byte)49){		
			slSomInfo.bCheckPrint = true;
			slSomInfo.nPrintCount = 
					((PrintCount[3] & 0xff ) << 24) + 
					((PrintCount[2] & 0xff ) << 16) +
					((PrintCount[1] & 0xff ) << 8) +
					(PrintCount[0] & 0xff );			
		}
		else{
			slSomInfo.nPrintCount = 0;	
		}
		if( ACL[ACL_EXPIRE] == (byte)49){
			slSomInfo.bCheckExpired = true;	
			int nStartDate = 
					((StartDate[3] & 0xff ) << 24) + 
					((StartDate[2] & 0xff ) << 16) +
					((StartDate[1] & 0xff ) << 8) +
					(StartDate[0] & 0xff );
			int nEndDate = 
					((EndDate[3] & 0xff ) << 24) + 
					((EndDate[2] & 0xff ) << 16) +
					((EndDate[1] & 0xff ) << 8) +
					(EndDate[0] & 0xff );
			// The dates are the raw stored integers as decimal text, not formatted dates.
			slSomInfo.szStartDate = Integer.toString(nStartDate);
			slSomInfo.szEndDate = Integer.toString(nEndDate);
		}
		if( ACL[ACL_PRTMARK] == (byte)49)
			slSomInfo.bSupportMark = true;	
		if( ACL[ACL_IMGMODE] == (byte)49)
			slSomInfo.bSupportImgVw = true;				
		if( ACL[ACL_TXTMODE] == (byte)49)
			slSomInfo.bSupportTxtVw = true;				
		if( ACL[ACL_ONLYED] == (byte)49 )
			slSomInfo.bSimpleSom = true;		
		if( ACL[ACL_OLEMODE] == (byte)49)
			slSomInfo.bSupportOle = true;
	}

	public void CheckSomModule(String szFolder){
		slSomFileMan.CheckSomModule(szFolder);
	}
	
	/**
	 * The key file path is not used; the id comes only from the packed header.
	 */
	public String GetDocUID(String docFile, String keyFilePath){
		
		SLSOMInfo slSomInfo = new SLSOMInfo();
		
		DSSOMGetHeaderInfo(docFile, slSomInfo);
		
		return slSomInfo.szDocUid;
	}
	
	public String GetVerificationData(String somFilePath, String keyFilePath) {
		
		int nResult = 0;
		
		// Its result gates the read, and as a side effect it resets and refills the UID, key and
		// encryption fields of this instance.
		nResult = CheckEnryptedFile( somFilePath, keyFilePath);
		
		if(0 != nResult){
			slLog.out("DSSOMCreateFile: CheckEnryptedFile Fail..");
			return "";
		}
		
		SLSOMInfo slSomInfo = new SLSOMInfo();
		
		DSSOMGetHeaderInfo(somFilePath, slSomInfo);
		
		return slSomInfo.szVerificationData;		
	}
	
	public int SetVerificationData(String somFilePath, String keyFilePath, String data){
		
		// The limit is in platform default charset bytes, which match the 32-byte slot at offset
		// 362 read by DSSOMGetHeaderInfo.
		if(data.getBytes().length > 32)
			return -1;
		
		int nResult = 0;
		
		nResult = CheckEnryptedFile( somFilePath, keyFilePath);
		
		if(0 != nResult){
			slLog.out("DSSOMCreateFile: CheckEnryptedFile Fail..");
			return nResult;
		}
		
		byte[] somHeadInfo = new byte[SLSOMFileMan.ACL_SIZE];

		slUtil.memSet(somHeadInfo, SLSOMFileMan.ACL_SIZE);
		
		slSomFileMan.GetPackedSecuHeader(somFilePath, somHeadInfo);
		
		// A new Java byte array starts zeroed, so shorter data is zero-padded: "abc" becomes 3
		// data bytes followed by 29 zeros, and the whole 32 bytes replace the slot.
		byte[] temp = new byte[32];
		
		slUtil.memCopy(data.getBytes(), data.getBytes().length, temp, 0);

		slUtil.memCopy(temp, 32, somHeadInfo, 362);
		
		// The full header buffer, with only the verification slot changed, is written back and the
		// update's result is returned.
		return slSomFileMan.UpdatePackedSecuHeader(somFilePath, somHeadInfo);
	}
	
	public boolean DSSOMSetUserInfo(String szUserInfo){
				
		g_szUserInfo = szUserInfo;
		
		// The text is stored first and then parsed into slSomFile, so it affects files made by
		// later DSSOMCreateFile calls.
		return slSomFileMan.ParseUserInfo(szUserInfo, slSomFile);
	}
	
	
	public int CodeSignFile(String szSrcFileName){
		
		// Delegates directly to slSomFileMan with the given source path and returns its result.
		return slSomFileMan.CodeSignFile(szSrcFileName);
	}
}
