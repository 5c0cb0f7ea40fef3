/*
 * Reads the header of an encrypted file through EncFile and returns selected header values to the
 * caller. Results come back either as an int status or as the bytes of each value, copied into a
 * caller-supplied array at fixed offsets. Each method that reads the file opens its own EncFile
 * from the path and queries it by key name, or by index plus a list id for list entries. It then
 * clears that EncFile in a finally block, so nothing is shared between calls apart from the
 * logger. An EncFileException's own number becomes the return value, and any other exception is
 * logged and turned into -1.
 */
package com.lantatro.scsl;

import com.lantatro.file.EncFile;
import com.lantatro.file.EncFileException;
import com.lantatro.util.Log;

public class SLDsEncDecHeader {
	/**
	 * Shared logger, used only to record exceptions other than EncFileException just before a
	 * method returns -1.
	 */
	Log log = Log.getInstance();
	/**
	 * Checks list 1030 first: if it has any entry, the method returns at once. Otherwise it scans
	 * list 1040 in index order and stops at the first DAC_TYPE of "2" or "7". Example: with no
	 * 1030 entries, 1040 types "1","7" return 2 at the second entry, while types "1","3" finish
	 * the loop and reach return 1.
	 */
	public int DSEncMethod(String strSrcPathName) {
		EncFile encFile = null;
		int nMacCnt, nDacCnt, i;	
		String dacType;

		
		try {
			encFile = new EncFile(strSrcPathName);

			// 등급문서 암호화여부 확인
			// return... 0 : 미등급문서, 1 : 일반문서, 2 : 보안등급 문서
			if ((nMacCnt = encFile.getInfoListCount(1030)) > 0) return 0;

			// An empty list, or a negative count, returns -1 here; the finally block still clears
			// encFile after this early return.
			if ( (nDacCnt = encFile.getInfoListCount(1040)) <= 0) return -1;
			for (i = 0; i < nDacCnt; i++) {
				dacType = encFile.getInfo(i, "DAC_TYPE", 1040);
				// With the literal first, a null DAC_TYPE compares false instead of throwing.
				if ("2".equals(dacType) || "7".equals(dacType)) {
					return 2;
				}
			}
			
		} catch(EncFileException efe) {
			return efe.getExceptionNo();
		} catch (Exception e) {
			log.out(e);
			return -1;
		} finally {
			// Runs on every path, including returns from inside try; encFile is still null if the
			// constructor threw, hence the check.
			if (encFile != null) {
				encFile.clear();
				encFile = null;
			}
		}

		return 1;
	}
	
	/**
	 * Copies five header strings into pbySfi at offsets 0, 16, 276, 296 and 346, each encoded by
	 * getBytes() in the platform default charset. Only the value's own bytes are written, so in a
	 * zero-filled buffer a value shorter than its slot is followed by zeros. A copy that runs past
	 * the end of pbySfi throws, and the method returns -1.
	 */
	public int GetFileInfoOfHeader(String strSrcPathName, byte[] pbySfi) {
		EncFile encFile = null;
		byte[] pbyData = null;
		
		try {
			encFile = new EncFile(strSrcPathName);
			pbyData = encFile.getInfo("CREATE_TIME").getBytes();
			System.arraycopy(pbyData, 0, pbySfi, 0,	pbyData.length); 
			pbyData = encFile.getInfo("CREATE_PATH").getBytes();
			System.arraycopy(pbyData, 0, pbySfi, 16, pbyData.length);
			pbyData = encFile.getInfo("WRITER_ID").getBytes();
			System.arraycopy(pbyData, 0, pbySfi, 276, pbyData.length);
			pbyData = encFile.getInfo("WRITER_NAME").getBytes();
			System.arraycopy(pbyData, 0, pbySfi, 296, pbyData.length);
			pbyData = encFile.getInfo("WRITER_GROUP_NAME").getBytes();
			System.arraycopy(pbyData, 0, pbySfi, 346, pbyData.length);
		} catch(EncFileException efe) {
			return efe.getExceptionNo();
		} catch (Exception e) {
			log.out(e);
			return -1;
		} finally {
			if (encFile != null) {
				encFile.clear();
				encFile = null;
			}
		}
		return 0;
	}
	
	/**
	 * Copies only MAC_CATEGORY_NAME of entry 0 in list 1030 to the start of pbyMac;
	 * GetMacOfHeaderV2 also writes MAC_CATEGORY ahead of it.
	 */
	public int GetMacOfHeader(String strSrcPathName, byte[] pbyMac) {
		EncFile encFile = null;
		byte[] pbyData = null;
		
		try {
			encFile = new EncFile(strSrcPathName);
			pbyData = encFile.getInfo(0, "MAC_CATEGORY_NAME", 1030).getBytes();
			System.arraycopy(pbyData, 0, pbyMac, 0, pbyData.length);
		} catch(EncFileException efe) {
			return efe.getExceptionNo();
		} catch (Exception e) {
			log.out(e);
			return -1;
		} finally {
			if (encFile != null) {
				encFile.clear();
				encFile = null;
			}
		}

		return 0;
	}
	
	/**
	 * Writes each list-1050 entry as a 145-byte record in pbyRui, so the buffer must hold
	 * count*145 bytes, the count being what GetRuiCountOfHeader returns. Within a record the
	 * fields start at 0, 20, 70, 120, 121, 125 and 129. For entry 2 the record starts at 290 and
	 * RUI_USER_NAME at 310.
	 */
	public int GetRuiOfHeader(String strSrcPathName, byte[] pbyRui) {
		EncFile encFile = null;
		byte[] pbyData = null;
		int nTmpLen, i;
		
		try {
			encFile = new EncFile(strSrcPathName);
			
			// A zero or negative count is returned unchanged, so an empty list yields 0, the same
			// value as a successful copy.
			if ( (nTmpLen = encFile.getInfoListCount(1050)) <= 0) return nTmpLen;

			for (i = 0; i < nTmpLen; i++) {
				pbyData = encFile.getInfo(i, "RUI_USER_ID", 1050).getBytes();
				System.arraycopy(pbyData, 0, pbyRui, i*145, pbyData.length);
				pbyData = encFile.getInfo(i, "RUI_USER_NAME", 1050).getBytes();
				System.arraycopy(pbyData, 0, pbyRui, i*145+20, pbyData.length);
				pbyData = encFile.getInfo(i, "RUI_GROUP_NAME", 1050).getBytes();
				System.arraycopy(pbyData, 0, pbyRui, i*145+20+50, pbyData.length);
				pbyData = encFile.getInfo(i, "RUI_EXPIRE_FLAG", 1050).getBytes();
				System.arraycopy(pbyData, 0, pbyRui, i*145+20+50+50, pbyData.length);
				pbyData = encFile.getInfo(i, "RUI_READ_NUM", 1050).getBytes();			
				System.arraycopy(pbyData, 0, pbyRui, i*145+20+50+50+1, pbyData.length);
				pbyData = encFile.getInfo(i, "RUI_PRINT_NUM", 1050).getBytes();
				System.arraycopy(pbyData, 0, pbyRui, i*145+20+50+50+1+4, pbyData.length);
				pbyData = encFile.getInfo(i, "RUI_RECENT_READ_TIME", 1050).getBytes();
				System.arraycopy(pbyData, 0, pbyRui, i*145+20+50+50+1+4+4, pbyData.length);
			}

		} catch(EncFileException efe) {
			return efe.getExceptionNo();
		} catch (Exception e) {
			log.out(e);
			return -1;
		} finally {
			if (encFile != null) {
				encFile.clear();
				encFile = null;
			}
		}
		
		return 0;
	}
	
	/**
	 * Returns the number of list-1040 entries, the same count GetDacOfHeaderV2 multiplies by 4200
	 * to place its records. On failure it returns the exception number or -1 instead.
	 */
	public int GetDacCountOfHeader(String strSrcPathName) {
		EncFile encFile = null;
		
		try {
			encFile = new EncFile(strSrcPathName);
			return encFile.getInfoListCount(1040);
		} catch(EncFileException efe) {
			return efe.getExceptionNo();
		} catch (Exception e) {
			log.out(e);
			return -1;
		} finally {
			if (encFile != null) {
				encFile.clear();
				encFile = null;
			}
		}
	}
	
	/**
	 * Works like GetDacCountOfHeader but for list 1050, whose count GetRuiOfHeader multiplies by
	 * 145.
	 */
	public int GetRuiCountOfHeader(String strSrcPathName) {
		EncFile encFile = null;
		
		try {
			encFile = new EncFile(strSrcPathName);
			return encFile.getInfoListCount(1050);
		} catch(EncFileException efe) {
			return efe.getExceptionNo();
		} catch (Exception e) {
			log.out(e);
			return -1;
		} finally {
			if (encFile != null) {
				encFile.clear();
				encFile = null;
			}
		}
	}
	
	/**
	 * Writes the same first five values at the same offsets as GetFileInfoOfHeader, then ten more,
	 * ending with VERIFICATION_DATA at 1931 (1803+128). The room for each value runs to the next
	 * offset: SERVER_ID at 1441 has 24 bytes before SERVER_NAME at 1465, while ENC_TYPE at 1440
	 * has only one.
	 */
	public int GetFileInfoOfHeaderV2(String strSrcPathName, byte[] pbySfi) {
		EncFile encFile = null;
		byte[] pbyData = null;
		
		try {
			encFile = new EncFile(strSrcPathName);
			
			pbyData = encFile.getInfo("CREATE_TIME").getBytes();
			System.arraycopy(pbyData, 0, pbySfi, 0, pbyData.length);
			
			pbyData = encFile.getInfo("CREATE_PATH").getBytes();
			System.arraycopy(pbyData, 0, pbySfi, 16, pbyData.length);
			
			pbyData = encFile.getInfo("WRITER_ID").getBytes();
			System.arraycopy(pbyData, 0, pbySfi, 276, pbyData.length);
			
			pbyData = encFile.getInfo("WRITER_NAME").getBytes();
			System.arraycopy(pbyData, 0, pbySfi, 296, pbyData.length);
			
			pbyData = encFile.getInfo("WRITER_GROUP_NAME").getBytes();
			System.arraycopy(pbyData, 0, pbySfi, 346, pbyData.length);
			
			pbyData = encFile.getInfo("CREATE_PLACE").getBytes();
			System.arraycopy(pbyData, 0, pbySfi, 396, pbyData.length);
			
			pbyData = encFile.getInfo("WRITER_GROUP_HIERARCHY").getBytes();
			System.arraycopy(pbyData, 0, pbySfi, 416, pbyData.length);

			pbyData = encFile.getInfo("ENC_TYPE").getBytes();
			System.arraycopy(pbyData, 0, pbySfi, 1440, pbyData.length);
			
			pbyData = encFile.getInfo("SERVER_ID").getBytes();
			System.arraycopy(pbyData, 0, pbySfi, 1441, pbyData.length);

			pbyData = encFile.getInfo("SERVER_NAME").getBytes();
			System.arraycopy(pbyData, 0, pbySfi, 1465, pbyData.length);

			pbyData = encFile.getInfo("DOCUMENT_TYPE").getBytes();
			System.arraycopy(pbyData, 0, pbySfi, 1515, pbyData.length);
			
			pbyData = encFile.getInfo("DOCUMENT_GRADE").getBytes();
			System.arraycopy(pbyData, 0, pbySfi, 1643, pbyData.length);
			
			pbyData = encFile.getInfo("DOC_UID").getBytes();			
			System.arraycopy(pbyData, 0, pbySfi, 1771, pbyData.length);
			
			pbyData = encFile.getInfo("EXTRA_INFO").getBytes();
			System.arraycopy(pbyData, 0, pbySfi, 1803, pbyData.length);
			
			pbyData = encFile.getInfo("VERIFICATION_DATA").getBytes();
			System.arraycopy(pbyData, 0, pbySfi, 1803+128, pbyData.length);
			
		} catch(EncFileException efe) {
			return efe.getExceptionNo();
		} catch (Exception e) {
			log.out(e);
			return -1;
		} finally {
			if (encFile != null) {
				encFile.clear();
				encFile = null;
			}
		}

		return 0;
	}
	
	/**
	 * Writes MAC_CATEGORY of entry 0 in list 1030 at offset 0 and MAC_CATEGORY_NAME at offset 20,
	 * which leaves the category 20 bytes before the name begins.
	 */
	public int GetMacOfHeaderV2(String strSrcPathName, byte[] pbyMac) {
		EncFile encFile = null;
		byte[] pbyData = null;
		
		try {
			encFile = new EncFile(strSrcPathName);
			
			pbyData = encFile.getInfo(0, "MAC_CATEGORY", 1030).getBytes();
			System.arraycopy(pbyData, 0, pbyMac, 0, pbyData.length);
			pbyData = encFile.getInfo(0, "MAC_CATEGORY_NAME", 1030).getBytes();
			System.arraycopy(pbyData, 0, pbyMac, 20, pbyData.length);

		} catch(EncFileException efe) {
			return efe.getExceptionNo();
		} catch (Exception e) {
			log.out(e);
			return -1;
		} finally {
			if (encFile != null) {
				encFile.clear();
				encFile = null;
			}
		}

		return 0;
	}
	
	/**
	 * Writes each list-1040 entry as a 4200-byte record in pbyDac, each offset being a running sum
	 * of the field widths. Summed out, the nineteen fields start at 0, 1, 21, 71, 72, 76, 77, 78,
	 * 79, 80, 84, 85, 101, 102, 103, 1127, 2151, 3175 and 4199. DAC_SUBGROUP_EXCLUDE therefore has
	 * one byte before the next record, and entry 1's DAC_GRADE_ACCESS_CLASS_ID begins at 4303.
	 */
	public int GetDacOfHeaderV2(String strSrcPathName, byte[] pbyDac) {
		EncFile encFile = null;
		byte[] pbyData = null;
		int i, nTmpLen;
		
		try {
			encFile = new EncFile(strSrcPathName);

			// As in GetRuiOfHeader, a zero or negative count is returned unchanged before anything
			// is copied.
			if ( (nTmpLen = encFile.getInfoListCount(1040)) <= 0) return nTmpLen;
			
			for (i = 0; i < nTmpLen; i++) {
				
				pbyData = encFile.getInfo(i, "DAC_TYPE", 1040).getBytes();
				System.arraycopy(pbyData, 0, pbyDac, i*4200, pbyData.length);
				pbyData = encFile.getInfo(i, "DAC_TYPE_ID", 1040).getBytes();
				System.arraycopy(pbyData, 0, pbyDac, i*4200+1, pbyData.length);
				pbyData = encFile.getInfo(i, "DAC_TYPE_NAME", 1040).getBytes();
				System.arraycopy(pbyData, 0, pbyDac, i*4200+1+20, pbyData.length);
				pbyData = encFile.getInfo(i, "DAC_READ", 1040).getBytes();
				System.arraycopy(pbyData, 0, pbyDac, i*4200+1+20+50, pbyData.length);
				pbyData = encFile.getInfo(i, "DAC_READ_NUM_LIMIT", 1040).getBytes();
				System.arraycopy(pbyData, 0, pbyDac, i*4200+1+20+50+1, pbyData.length);
				pbyData = encFile.getInfo(i, "DAC_EDIT", 1040).getBytes();
				System.arraycopy(pbyData, 0, pbyDac, i*4200+1+20+50+1+4, pbyData.length);
				pbyData = encFile.getInfo(i, "DAC_DECRYPT", 1040).getBytes();
				System.arraycopy(pbyData, 0, pbyDac, i*4200+1+20+50+1+4+1, pbyData.length);
				pbyData = encFile.getInfo(i, "DAC_SOM", 1040).getBytes();
				System.arraycopy(pbyData, 0, pbyDac, i*4200+1+20+50+1+4+1+1, pbyData.length);
				pbyData = encFile.getInfo(i, "DAC_PRINT", 1040).getBytes();
				System.arraycopy(pbyData, 0, pbyDac, i*4200+1+20+50+1+4+1+1+1, pbyData.length);
				pbyData = encFile.getInfo(i, "DAC_PRINT_NUM_LIMIT", 1040).getBytes();
				System.arraycopy(pbyData, 0, pbyDac, i*4200+1+20+50+1+4+1+1+1+1, pbyData.length);
				pbyData = encFile.getInfo(i, "DAC_PRINT_MARKING", 1040).getBytes();
				System.arraycopy(pbyData, 0, pbyDac, i*4200+1+20+50+1+4+1+1+1+1+4, pbyData.length);
				pbyData = encFile.getInfo(i, "DAC_EXPIRE_DATE", 1040).getBytes();
				System.arraycopy(pbyData, 0, pbyDac, i*4200+1+20+50+1+4+1+1+1+1+4+1, pbyData.length);
				pbyData = encFile.getInfo(i, "DAC_AUTO_DESTROY", 1040).getBytes();
				System.arraycopy(pbyData, 0, pbyDac, i*4200+1+20+50+1+4+1+1+1+1+4+1+16, pbyData.length);
				pbyData = encFile.getInfo(i, "DAC_CHANGE_AUTH", 1040).getBytes();
				System.arraycopy(pbyData, 0, pbyDac, i*4200+1+20+50+1+4+1+1+1+1+4+1+16+1, pbyData.length);
				pbyData = encFile.getInfo(i, "DAC_GRADE_ACCESS_CLASS_ID", 1040).getBytes();
				System.arraycopy(pbyData, 0, pbyDac, i*4200+1+20+50+1+4+1+1+1+1+4+1+16+1+1, pbyData.length);				
				pbyData = encFile.getInfo(i, "DAC_GRADE_ACCESS_GROUP_ID", 1040).getBytes();
				System.arraycopy(pbyData, 0, pbyDac, i*4200+1+20+50+1+4+1+1+1+1+4+1+16+1+1+1024, pbyData.length);
				pbyData = encFile.getInfo(i, "DAC_GRADE_ACCESS_USER_ID_INCLUDE", 1040).getBytes();					
				System.arraycopy(pbyData, 0, pbyDac, i*4200+1+20+50+1+4+1+1+1+1+4+1+16+1+1+1024+1024, pbyData.length);
				pbyData = encFile.getInfo(i, "DAC_GRADE_ACCESS_USER_ID_EXCLUDE", 1040).getBytes();
				System.arraycopy(pbyData, 0, pbyDac, i*4200+1+20+50+1+4+1+1+1+1+4+1+16+1+1+1024+1024+1024, pbyData.length);
				pbyData = encFile.getInfo(i, "DAC_SUBGROUP_EXCLUDE", 1040).getBytes();
				System.arraycopy(pbyData, 0, pbyDac, i*4200+1+20+50+1+4+1+1+1+1+4+1+16+1+1+1024+1024+1024+1024, pbyData.length);
				
			}	

		} catch(EncFileException efe) {
			return efe.getExceptionNo();
		} catch (Exception e) {
			log.out(e);
			return -1;
		} finally {
			if (encFile != null) {
				encFile.clear();
				encFile = null;
			}
		}
		
		return 0;
	}

	/**
	 * Copies the first matching entry's DAC_TYPE followed by its DAC_TYPE_ID into
	 * pbyDocumentGradeDoucument from offset 1, then returns 1; byte 0 is never written. A
	 * non-empty list 1030 and a scan with no "2" or "7" type both return 0, and an empty list 1040
	 * returns -1. Example: type "7" with id "A12" writes "7A12" into bytes 1 to 4.
	 */
	public int DSGetDocuGradeDocument(String strSrcPathName, byte[] pbyDocumentGradeDoucument) {
		EncFile encFile = null;
		int nMacCnt, nDacCnt, i;	
		String dacType;
		byte[] pbyTmpInfo = null;
		String pbyData = null;
		
		try {
			encFile = new EncFile(strSrcPathName);

			// 등급문서 암호화여부 확인
			if ((nMacCnt = encFile.getInfoListCount(1030)) > 0) return 0;

			if ( (nDacCnt = encFile.getInfoListCount(1040)) <= 0) return -1;
			for (i = 0; i < nDacCnt; i++) {
				dacType = encFile.getInfo(i, "DAC_TYPE", 1040);
				if ("2".equals(dacType) || "7".equals(dacType)) {
					pbyData = encFile.getInfo(i, "DAC_TYPE_ID", 1040);
					// The two strings are joined before encoding, so the id directly follows the
					// one-character type with no separator.
					pbyTmpInfo = (dacType + pbyData).getBytes();
					System.arraycopy(pbyTmpInfo, 0, pbyDocumentGradeDoucument, 1, pbyTmpInfo.length);
					return 1;
				}
			}
			
		} catch(EncFileException efe) {
			return efe.getExceptionNo();
		} catch (Exception e) {
			log.out(e);
			return -1;
		} finally {
			if (encFile != null) {
				encFile.clear();
				encFile = null;
			}
		}

		return 0;
	}
	
	/**
	 * Copies one named header value to the start of szHeaderData, but only for the fifteen
	 * accepted keys. Any other key, null included, returns 2001 without opening the file, so the
	 * finally block finds encFile still null.
	 */
	public int dsGetHeaderInfo(String strSrcPathName, String szHeaderInfo, byte[] szHeaderData)
	{
		EncFile encFile = null;
		try {
			if("VERIFICATION_DATA".equals(szHeaderInfo) || "SHIELDEX_FILE_HASH".equals(szHeaderInfo) || "SHIELDEX_ENC_LOCATION".equals(szHeaderInfo) || 
			"PISECU_CHECK_TIME".equals(szHeaderInfo) || "PISECU_FILE_HASH".equals(szHeaderInfo) || "PISECU_RESULT_DATA".equals(szHeaderInfo) || "CUSTOM_DATA_1".equals(szHeaderInfo) || 
			"CUSTOM_DATA_2".equals(szHeaderInfo) || "CUSTOM_DATA_3".equals(szHeaderInfo) || "CUSTOM_DATA_4".equals(szHeaderInfo) || "CUSTOM_DATA_5".equals(szHeaderInfo) || 
			"CUSTOM_DATA_6".equals(szHeaderInfo) || "CUSTOM_DATA_7".equals(szHeaderInfo) || "CUSTOM_DATA_8".equals(szHeaderInfo) || "CUSTOM_DATA_9".equals(szHeaderInfo))
			{ 
				encFile = new EncFile(strSrcPathName);
				byte[] pbyData = encFile.getInfo(szHeaderInfo).getBytes();
				System.arraycopy(pbyData, 0, szHeaderData, 0, pbyData.length);
			}
			else
				return 2001;
		} catch(EncFileException efe) {
			return efe.getExceptionNo();
		} catch (Exception e) {
			log.out(e);
			return -1;
		} finally {
			if (encFile != null) {
				encFile.clear();
				encFile = null;
			}
		}

		return 0;
	}
}
