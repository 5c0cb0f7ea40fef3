/*
 * Encrypts documents through SLDsFile and records each outcome in a monitor file and a transaction
 * log under the directory named by the drm.SLTransLogDir system property. The main method checks
 * system properties first, then either copies the file unchanged or encrypts it, and on every path
 * except bypass writes both logs. Log writing is serialized by the drm.SLMonitorSyncFlag system
 * property, used as a process-wide flag that a caller claims by swapping its value to "1" and
 * frees by setting "0". The remaining methods log a line and forward to SLDsFile.
 */
package SCSL;

import com.lantatro.util.Log;

public class SKSLDsFile {
	/**
	 * Shared logger from Log.getInstance; the other three fields are created for each instance of
	 * this class.
	 */
	Log slLog = Log.getInstance();
	SLLogManager logManager = new SLLogManager();

	SLDsFile slFile = new SLDsFile(); //SCSL Instance...
	SLBsUtil slUtil = new SLBsUtil(); //SCSL Instance...

	public void SKSLDsInitDAC()
	{
		slLog.out("\r\n!... SKSLDsInitDAC start Ver 20070905...! ");
		slFile.SLDsInitDAC();
	}
	
	public int SKSLDsAddUserDAC(String strDocuID, String strDocuDac, int nExpireDate, int nReadLimit, int nPrintLimit)
	{
		slLog.out("\r\n!... SKSLDsAddUserDAC start Ver 20070905...! ");
		return slFile.SLDsAddUserDAC(strDocuID, strDocuDac, nExpireDate, nReadLimit, nPrintLimit);
	}
	
	public int SKSLDsAddGroupDAC(String strDocuID, String strDocuDac, int nExpireDate, int nReadLimit, int nPrintLimit)
	{
		slLog.out("\r\n!... SKSLDsAddGroupDAC start Ver 20070905...! ");
		return slFile.SLDsAddGroupDAC(strDocuID, strDocuDac, nExpireDate, nReadLimit, nPrintLimit);
	}
	
	// - 문서를 암호화한다.
	// 	input : srcFileName << 원본 파일명
	//			dstFileName << 암호화 파일명
	//			strLoginID  << 로그인 아이디
	public int SKSLDsEncFileDAC( String keyFileName, String srcFileName, String dstFileName, String strLoginID, int option )
	{
		// Passes an empty system name and system number 0; the empty name is not null, so the
		// transaction log is still written.
		return SKSLDsEncFileDAC( keyFileName, srcFileName, dstFileName, strLoginID, option, "", 0 );
	}
	
	// - 문서를 암호화한다.
	// 	input : srcFileName << 원본 파일명
	//			dstFileName << 암호화 파일명
	//			strLoginID  << 로그인 아이디
	public int SKSLDsEncFileDAC( String keyFileName, String srcFileName, String dstFileName, String strLoginID, int option, String systemName, int systemNumber )
	{
		slLog.out("\r\n!...SKSLDsEncFileDAC start Ver 20070905...! ");
		slLog.out("SKSLDsEncFileDAC...strLoginID : "+strLoginID+"");    	
	    int nRet=-1;

		String szMethod = "drm.download.method";
		String szDownloadMethod = System.getProperty( szMethod );

		String LogDir = "drm.SLTransLogDir";		
		String szLogDir = System.getProperty( LogDir );
		
		// Both properties are checked before any file is touched, so a missing one returns -101
		// with no copy and no log.
		if(szLogDir == null) {
			slLog.out("ERROR", "SKSLDsEncFileDAC... szLogDir is null..  ");    	
			return -101;
		}

		if(szDownloadMethod == null)
		{
			slLog.out("ERROR", "SKSLDsEncFileDAC... szDownloadMethod is null..  ");    	
			return -101;			
		}
		// Bypass mode copies the file unchanged and returns -103 without taking the flag or
		// writing any log.
		if(szDownloadMethod.compareTo("bypass") == 0 )
		{
			slUtil.CopyFile(srcFileName, dstFileName);
			slLog.out("ERROR", "SKSLDsEncFileDAC... bypassMode..  ");    	
			return -103;		
		}
		
		// 지원하지 않는 확장자는 암호화 없이 복사만 한다.
		if(slUtil.CheckExtensionSupportFile(srcFileName) == 0 )
		{
			slUtil.CopyFile(srcFileName, dstFileName);

			try {
				String szSync = System.getProperty( "drm.SLMonitorSyncFlag" );
				if(szSync == null)  {
					slLog.out("ERROR", "SKSLDsEncFileDAC... szSync is null..  ");    	
					return -101;
				}
				
				int nSyncStatus = 0;				
				// Claims the flag: the replace succeeds only if the property still holds the value
				// just read and that value is not "1", otherwise it sleeps 100 ms and rereads,
				// giving up after 30 tries (about 3 seconds).
				for(int i1=0;i1<30;i1++) {
					if(szSync.compareTo("1") != 0 && System.getProperties().replace("drm.SLMonitorSyncFlag", szSync, "1")) {
						nSyncStatus = 1;
						break;    				
					}
					Thread.sleep(100);    			
					szSync = System.getProperty( "drm.SLMonitorSyncFlag" );
				}
				if( nSyncStatus == 0 ) {
					slLog.out("ERROR", "SKSLDsEncFileDAC... Sync Time out Error... ");    	
					nSyncStatus = 0;
					return -1;
				}
				
				// The plain copy is logged as a success, yet the caller gets -71.
				WriteAPIMonitorToFile(systemNumber, 1, szLogDir);
				WriteAPITransLogToFile(systemName, 1, szLogDir, strLoginID, dstFileName, srcFileName, "");
				System.setProperty("drm.SLMonitorSyncFlag", "0");
				return -71;
	
			}
			catch( Exception ex ) {
				// Any exception, an interrupted sleep included, frees the flag and returns -61.
				System.setProperty("drm.SLMonitorSyncFlag", "0");
				slLog.out("ERROR", "WriteAPIMonitorToFile... Exception error : " + ex + "");
				return -61;
			}
		}
	    
	    //파일 암호화 처리...
		nRet = slFile.SLDsEncFileDACV2( keyFileName, systemName, srcFileName, dstFileName, option);

	    // Only 0 and -71 count as success; any other code is logged as a failure and then
	    // returned.
	    if( ( nRet != 0 ) && ( nRet != -71 ) )
	    {
	    	try {
	    		String szSync = System.getProperty( "drm.SLMonitorSyncFlag" );
	    		if(szSync == null)  {
	    			slLog.out("ERROR", "SKSLDsEncFileDAC... szSync is null..  ");    	
	    			return -101;
	    		}
	    		
	    		int nSyncStatus = 0;		
	    		// Same flag claim as above, but with 20 tries, about 2 seconds.
	    		for(int i=0;i<20;i++) {
	    			if(szSync.compareTo("1") != 0 && System.getProperties().replace("drm.SLMonitorSyncFlag", szSync, "1")) {
	    				nSyncStatus = 1;
	    				break;    				
	    			}
	    			Thread.sleep(100);    			
	    			szSync = System.getProperty( "drm.SLMonitorSyncFlag" );
	    		}
	    		if( nSyncStatus == 0 ) {
	    			slLog.out("ERROR", "SKSLDsEncFileDAC... Sync Time out Error... ");    	
	    			nSyncStatus = 0;
	    			return -1;
	    		}
	    		
	    		WriteAPIMonitorToFile(systemNumber, 0, szLogDir);				// ENC 실패
	    		// The reason is the code as text, so an nRet of -5 is logged as "-5".
	    		String strReason = String.valueOf( nRet );
	    		WriteAPITransLogToFile(systemName, 0, szLogDir, strLoginID, 
	    							dstFileName, srcFileName, strReason);
	    		System.setProperty("drm.SLMonitorSyncFlag", "0");
	    		return nRet;
	    	}
	    	catch( Exception ex ) {
	    		System.setProperty("drm.SLMonitorSyncFlag", "0");
	    		slLog.out("ERROR", "WriteAPIMonitorToFile... Exception error : " + ex + "");
	    		return -61;
	    	}
		}
		
		try {
			String szSync = System.getProperty( "drm.SLMonitorSyncFlag" );
			if(szSync == null)  {
				slLog.out("ERROR", "SKSLDsEncFileDAC... szSync is null..  ");    	
				return -101;
			}
			
			int nSyncStatus = 0;		
			for(int i=0;i<20;i++) {
				if(szSync.compareTo("1") != 0 && System.getProperties().replace("drm.SLMonitorSyncFlag", szSync, "1")) {
					nSyncStatus = 1;
					break;    				
				}
				Thread.sleep(100);    			
				szSync = System.getProperty( "drm.SLMonitorSyncFlag" );
			}
			if( nSyncStatus == 0 ) {
				slLog.out("ERROR", "SKSLDsEncFileDAC... Sync Time out Error... ");    	
				nSyncStatus = 0;
				return -1;
			}
			
			WriteAPIMonitorToFile(systemNumber, 1, szLogDir);				// ENC 성공
			
			// Argument order is login ID, destination, then source; WriteAPITransLogToFile
			// receives them as from, to and file data.
			WriteAPITransLogToFile(systemName, 1, szLogDir, strLoginID, 
					dstFileName, srcFileName, "");
			System.setProperty("drm.SLMonitorSyncFlag", "0");
			return nRet;

		}
		catch( Exception ex ) {
			System.setProperty("drm.SLMonitorSyncFlag", "0");
			slLog.out("ERROR", "WriteAPIMonitorToFile... Exception error : " + ex + "");
			return -61;
		}
	}
	
	public int SKCreateDecryptFileDAC(String keyFileName, String strUserID, String szSrcFile, String szDstFile)
	{
		slLog.out("\r\n!...SKCreateDecryptFileDAC start Ver 20070919...! ");
		slLog.out("SKCreateDecryptFileDAC... srcFile is not 1.0 docu.. ");
		
		// Goes straight to SLDsFile with no property checks, flag or logging.
		int slResult = slFile.CreateDecryptFileDAC(keyFileName, strUserID, szSrcFile, szDstFile);
		return slResult;	
	}
	
	/**
	 * Records one monitor entry with the system number and a 1 or 0 success value; its result is
	 * ignored by every caller here.
	 */
	private int WriteAPIMonitorToFile(int createPlace, int success, String logDirName) {
		int result;

		result = logManager.makeSCAPIMonEx(0, createPlace, success, logDirName);

		return result;
	}
	
	/**
	 * Returns 0 without writing when the system name or login ID is null. Login ID, source and
	 * destination are passed on as from, file and to data, in that order, with the remaining
	 * fields null.
	 */
	private int WriteAPITransLogToFile(String createPlace, int success, String logDirName,
			String fromData, String toData, String fileData, String reasonData ) {
		
		int result;
		
		if(	createPlace == null || fromData == null)
			return 0;

		String logTypeId = "121"; //ERROR
		if( success == 1 )
			logTypeId = "120"; //SUCCESS
	
		result = logManager.makeDSLog_SaveToFile( 1,
												logTypeId,
												fromData,
												fileData,
												toData,
												reasonData,
												createPlace,
												null,
												null,
												null,
												null,
												null,
												null,
												null,
												null,
												logDirName);
		return result;
	}
}
