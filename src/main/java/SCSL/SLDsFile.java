/*
 * Wraps one library engine object and exposes encryption, decryption, access-list setup,
 * re-encryption and header edits as int-returning calls, forwarding each call to that engine and
 * handing back its return code. Most file-path encrypt and decrypt methods then write one audit
 * record through SLLogManager, picking the log type from whether the engine returned 0. State such
 * as header fields, the extension-check flag and the user entries added by the SLDsAdd methods
 * lives in the shared engine. It is set by earlier calls before an encrypt call runs, so call
 * order on one object matters.
 */
package SCSL;

import com.lantatro.util.Log;

import java.io.InputStream;

public class SLDsFile {
	/**
	 * Used only by SLDsEncFileDACV3 and DSAPIEncFileV2AddExpireDate to write trace lines.
	 */
	Log slLog = Log.getInstance();
	/**
	 * Created when the object is built, so every logging method can write records even before
	 * SettingPathForProperty forwards a property path to it.
	 */
	SLLogManager slDrmLog = new SLLogManager();
	/**
	 * Every method delegates to this single engine, so values set on its header or its user list
	 * stay on it across calls on the same SLDsFile.
	 */
	private com.lantatro.scsl.SLDsFile instance = null;
	
	public SLDsFile() {
		instance = new com.lantatro.scsl.SLDsFile();
	};

	/**
	 * The same path goes both to the engine and to the log manager's environment.
	 */
	public void SettingPathForProperty(String propertyPath) {
		instance.setPropertyPath(propertyPath);
		if(slDrmLog == null) {
			slDrmLog = new SLLogManager();
		} else {
			slDrmLog.setEnv(propertyPath);
		}
	}
	
	public Object setProperty(String key, String value){
		return instance.setProperty(key, value);
	};
	
	/**
	 * The int is sent as its decimal text, e.g. 5 becomes "5", so both overloads reach the same
	 * engine call.
	 */
	public Object setProperty(String key, int value){
		return instance.setProperty(key, String.valueOf(value));
	};
	
	//Mac Create ...
	public int CreateEncryptFile(String keyFileName, String id, String idName, String srcFileName, String dstFileName, int option) {
		// A return of 0 logs type "120" and any other value logs "121". The id is logged as
		// "ENC_MACID:"+id in the reason slot and idName in the category slot, and the engine code
		// is returned unchanged.
		int retVal = instance.createEncryptFile(keyFileName, id, idName, srcFileName, dstFileName, option);

		String logTypeid = null;
		if (retVal == 0){ logTypeid = "120";}
		else{ logTypeid = "121";}

		slDrmLog.makeDSLogEx(logTypeid, null, srcFileName, dstFileName, "ENC_MACID:"+id , null, null, null, null, idName, null, null, null, null);

		return retVal;
	};
	
	public int CreateDecryptFile(String keyFileName, String id, String srcFileName, String dstFileName) {
		// Mode 0 with no auth info. A return of 0 logs "123" and any other value logs "124", and
		// here the id goes into both the reason and the category slots.
		int retVal = instance.decrypt(keyFileName, id, srcFileName, dstFileName, 0, null);
		String logTypeid = null;
		if (retVal == 0){ logTypeid = "123";}
		else{ logTypeid = "124";}

		slDrmLog.makeDSLogEx(logTypeid, null, srcFileName, dstFileName, "DEC_MACID:"+id , null, null, null, null, id, null, null, null, null);

		return retVal;		
	};
	
	public int CreateDecryptFileDAC(String keyFileName, String id, String srcFileName, String dstFileName) {
		String logTypeid = null;
		// Same as the MAC decrypt but with mode 1. The reason prefix becomes "DEC_DACID:" and the
		// category slot is left null.
		int retVal = instance.decrypt(keyFileName, id, srcFileName, dstFileName, 1, null);
		if (retVal == 0){ logTypeid = "123";}
		else{ logTypeid = "124";}

		slDrmLog.makeDSLogEx(logTypeid, null, srcFileName, dstFileName, "DEC_DACID:"+id , null, null, null, null, null, null, null, null, null);
		return  retVal;		
	};

	/**
	 * The stream overloads write no audit record, and the stream is not closed here.
	 */
	public int CreateDecryptFile(String keyFileName, String id, InputStream in, String dstFileName) {
		return instance.decrypt(keyFileName, id, in, dstFileName, 0, null);
	};

	public int CreateDecryptFileDAC(String keyFileName, String id, InputStream in, String dstFileName) {
		return instance.decrypt(keyFileName, id, in, dstFileName, 1, null);
	};
	
	public int CreateDecryptFile(String keyFileName, String id, String srcFileName, String dstFileName, String authInfo) {
		// authInfo is passed to the engine and also recorded in the log's last (etcInfo) slot.
		int retVal = instance.decrypt(keyFileName, id, srcFileName, dstFileName, 0, authInfo);
		String logTypeid = null;
		if (retVal == 0){ logTypeid = "123";}
		else{ logTypeid = "124";}

		slDrmLog.makeDSLogEx(logTypeid, null, srcFileName, dstFileName, "DEC_MACID:"+id , null, null, null, null, id, null, null, null, authInfo);
		return  retVal;
		
	};

	public int CreateDecryptFileDAC(String keyFileName, String id, String srcFileName, String dstFileName, String authInfo) {
		String logTypeid = null;
		// Mode 1 variant of the auth-info decrypt. authInfo again ends up in etcInfo.
		int retVal = instance.decrypt(keyFileName, id, srcFileName, dstFileName, 1, authInfo);
		if (retVal == 0){ logTypeid = "123";}
		else{ logTypeid = "124";}

		slDrmLog.makeDSLogEx(logTypeid, null, srcFileName, dstFileName, "DEC_DACID:"+id , null, null, null, null, null, null, null, null, authInfo);
		return  retVal;		
	};

	//Grade Create ...
	public void SLDsInitDAC() {
		// Both init calls reach initDAC and differ only in the flag: true here, false in
		// SLDsInitGrade.
		instance.initDAC(true);
	};
	public void SLDsInitGrade() {
		instance.initDAC(false);
	};
	/**
	 * The DAC and group adders pass true as the last flag, while the Grade adders pass false. Only
	 * the CL variants pass a serverID; the rest pass null. The group adders forward exactly what
	 * the user DAC adders do.
	 */
	public int SLDsAddUserDAC(String id, String auth, String expireDate, int nReadLimit, int nPrintLimit) {
		return instance.addUserDAC(null, id, auth, expireDate, nReadLimit, nPrintLimit, true);
	}
	public int SLDsAddUserDAC(String id, String auth, int nExpireDate, int nReadLimit, int nPrintLimit) {
		return instance.addUserDAC(null, id, auth, nExpireDate, nReadLimit, nPrintLimit, true);
	}
	public int SLDsAddUserDACCL(String serverID, String id, String auth, String expireDate, int nReadLimit, int nPrintLimit) {
		return instance.addUserDAC(serverID, id, auth, expireDate, nReadLimit, nPrintLimit, true);
	}
	public int SLDsAddUserDACCL(String serverID, String id, String auth, int nExpireDate, int nReadLimit, int nPrintLimit) {
		return instance.addUserDAC(serverID, id, auth, nExpireDate, nReadLimit, nPrintLimit, true);
	}
	public int SLDsAddGroupDAC(String strID, String strAuth, String expireDate, int nReadLimit, int nPrintLimit) {
		return instance.addUserDAC(null, strID, strAuth, expireDate, nReadLimit, nPrintLimit, true);
	}
	public int SLDsAddGroupDAC(String strID, String strAuth, int nExpireDate, int nReadLimit, int nPrintLimit) {
		return instance.addUserDAC(null, strID, strAuth, nExpireDate, nReadLimit, nPrintLimit, true);
	}
	public int SLDsAddUserGrade(String id, String auth, String expireDate, int readNumLimit, int printNumLimit) {
		return instance.addUserDAC(null, id, auth, expireDate, readNumLimit, printNumLimit, false);
	}
	public int SLDsAddUserGrade(String id, String auth, int expireDate, int readNumLimit, int printNumLimit) {
		return instance.addUserDAC(null, id, auth, expireDate, readNumLimit, printNumLimit, false);
	}
	public int SLDsEncFileDAC(String keyFileName, String srcFileName, String dstFileName, int option) {
		// Uses the fixed system name "Server", mode 0, empty creator and hierarchy strings and
		// flag 0. The log records only the two file names.
		int retVal = instance.encryptDAC(keyFileName, "Server", srcFileName, dstFileName, 0, option, "", "", 0);
		String logTypeid = null;
		if (retVal == 0){ logTypeid = "120";}
		else{ logTypeid = "121";}

		slDrmLog.makeDSLogEx(logTypeid, null, srcFileName, dstFileName, null , null, null, null, null, null, null, null, null, null);

		return  retVal;
	};
	
	public int SLDsEncFileDACV2(String keyFileName, String systemName, String srcFileName, String dstFileName, int option) {
		// Same as SLDsEncFileDAC except that the caller's systemName goes both to the engine and
		// into the log's createPlace slot.
		int retVal = instance.encryptDAC(keyFileName, systemName, srcFileName, dstFileName, 0, option, "", "", 0);
		String logTypeid = null;
		if (retVal == 0){ logTypeid = "120";}
		else{ logTypeid = "121";}

		slDrmLog.makeDSLogEx(logTypeid, null, srcFileName, dstFileName, null , systemName, null, null, null, null, null, null, null, null);
		return  retVal;
	};
	
	public int SLDsEncFileDACV2AddCreator(String keyFileName, String creatorID, String systemName, String hierarchy, String srcFileName, String dstFileName, int option) {
		// The creator variant passes creatorID and hierarchy with flag 1. The log puts creatorID
		// in both the loginId and createUserId slots and the hierarchy in etcInfo.
		int retVal = instance.encryptDAC(keyFileName, systemName, srcFileName, dstFileName, 0, option, creatorID, hierarchy, 1);
		String logTypeid = null;
		if (retVal == 0){ logTypeid = "120";}
		else{ logTypeid = "121";}

		slDrmLog.makeDSLogEx(logTypeid, creatorID, srcFileName, dstFileName, null , systemName, null, null, creatorID, null, null, null, null, hierarchy);
		return  retVal;
	};
	
	public int SLDsEncFileDACV3(String keyFileName, String systemName, String docuKind, String docuGrade, String extraInfo,
			String srcFileName, String dstFileName, int simple, int option) {
		
		slLog.out("SLDsEncFileDACV3()");
		// Values are joined with colons, e.g. ":k.key:Sys:A:B:x:", so empty values show up as
		// adjacent colons.
		slLog.out("INFO", ":"+keyFileName+":"+systemName+":"+docuKind+":"+docuGrade+":"+extraInfo+":");
		slLog.out("INFO", ":"+srcFileName+":"+dstFileName+":"+simple+":"+option+":");
		
		// The header fields must be set before encryptDAC so the engine can use them. This class
		// never resets them, so they stay on the engine for later calls.
		instance.getSLDsHeader().setSystemName(systemName);
		instance.getSLDsHeader().setDocuKind(docuKind);
		instance.getSLDsHeader().setDocuGrade(docuGrade);
		instance.getSLDsHeader().setStrCustom(extraInfo);
		
		// Unlike the other DAC encrypt methods, the caller's simple value is passed through
		// instead of a fixed 0 or 1.
		int retVal = instance.encryptDAC(keyFileName, systemName, srcFileName, dstFileName, simple, option, "", "", 0);
		

		String logTypeid = null;
		if (retVal == 0){ logTypeid = "120";}
		else{ logTypeid = "121";}

		slDrmLog.makeDSLogEx(logTypeid, null, srcFileName, dstFileName, null , systemName, null, null, null, null, docuKind, docuGrade, null, extraInfo);
		return  retVal;
	};
	
	//Simple Create ....
	public void SLDsEnvSet(int checkExt) {
		// 0 turns extension checking off; any other value, including negatives, turns it on.
		if(checkExt == 0) instance.setCheckExt(false); 
		else instance.setCheckExt(true); 
	}
	
	public int DSSimpleEncFileDAC(String keyFileName, String srcFileName, String dstFileName, int option) {
		// Mode 1 is the simple path.
		int retVal = instance.encryptDAC(keyFileName, "Server", srcFileName, dstFileName, 1, option, "", "", 0);
		
		String logTypeid = null;
		if (retVal == 0){ logTypeid = "120";}
		else{ logTypeid = "121";}

		slDrmLog.makeDSLogEx(logTypeid, null, srcFileName, dstFileName, null , null, null, null, null, null, null, null, null, null);
		
		// The log type was already chosen from the raw code, so -71 is logged as "121" but
		// reported to the caller as 0.
		if (retVal == -71) return 0; 
		else return retVal;
	};
	
	public int DSSimpleEncFileDACV2(String keyFileName, String systemName, String srcFileName, String dstFileName, int option) {
		// Same flow as DSSimpleEncFileDAC with a caller-supplied system name. The log still
		// records only the file names, and -71 again becomes 0.
		int retVal = instance.encryptDAC(keyFileName, systemName, srcFileName, dstFileName, 1, option, "", "", 0);
		
		String logTypeid = null;
		if (retVal == 0){ logTypeid = "120";}
		else{ logTypeid = "121";}

		slDrmLog.makeDSLogEx(logTypeid, null, srcFileName, dstFileName, null , null, null, null, null, null, null, null, null, null);
		
		if (retVal == -71) return 0; 
		else return retVal;
		
	};
	
	public int DSSimpleEncFile(String keyFileName, String id, String IDname, String srcFileName, String dstFileName, int option) {
		// MAC simple encrypt with the fixed system name "Server". Here -71 is returned as is, not
		// mapped to 0.
		int retVal = instance.encryptMAC(keyFileName, id, IDname, "Server", srcFileName, dstFileName, 1, option);
		
		String logTypeid = null;
		if (retVal == 0){ logTypeid = "120";}
		else{ logTypeid = "121";}

		slDrmLog.makeDSLogEx(logTypeid, null, srcFileName, dstFileName, "ENC_MACID:"+id , null, null, null, null, IDname, null, null, null, null);
		return  retVal;
	};
	
	
	public int DSAPIEncFileV2(String keyFileName, String id, String IDname, String systemName, String srcFileName, String dstFileName, int option) {
		// Mode 0 MAC encryption. The system name is also logged in the createPlace slot.
		int retVal = instance.encryptMAC(keyFileName, id, IDname, systemName, srcFileName, dstFileName, 0, option);
		String logTypeid = null;
		if (retVal == 0){ logTypeid = "120";}
		else{ logTypeid = "121";}

		slDrmLog.makeDSLogEx(logTypeid, null, srcFileName, dstFileName, "ENC_MACID:"+id , systemName, null, null, null, IDname, null, null, null, null);
		return retVal;
	};
	
	public int DSSimpleEncFileV2(String keyFileName, String id, String idName, String systemName, String srcFileName, String dstFileName, int option) {
		int retVal = instance.encryptMAC(keyFileName, id, idName, systemName, srcFileName, dstFileName, 1, option);
		String logTypeid = null;
		if (retVal == 0){ logTypeid = "120";}
		else{ logTypeid = "121";}

		slDrmLog.makeDSLogEx(logTypeid, null, srcFileName, dstFileName, "ENC_MACID:"+id , systemName, null, null, null, idName, null, null, null, null);
		// As in the DAC simple methods, -71 is logged as a failure type but returned as 0.
		if (retVal == -71) return 0; 
		else return retVal;
		
	};
	//mac
	public int DSAPIEncFileV2AddExpireDate(String keyFileName, String id, String idName, String systemName, String srcFileName, String dstFileName, String expireDate, String autoDestroy, int option) {
		
		slLog.out("DSAPIEncFileV2AddExpireDate()");
		slLog.out("INFO", ":"+expireDate+":"+autoDestroy+":");
		
		// The expiry and destroy option are placed on the shared header before encryptMAC so the
		// engine can read them. The log's etcInfo joins them as
		// "ExpireDate:<value>,AutoDestory:<value>".
		instance.getSLDsHeader().setStrMacExpireDate(expireDate);
		instance.getSLDsHeader().setStrDestroyOption(autoDestroy);
		
		
		int retVal = instance.encryptMAC(keyFileName, id, idName, systemName, srcFileName, dstFileName, 0, option);
		

		String logTypeid = null;
		if (retVal == 0){ logTypeid = "120";}
		else{ logTypeid = "121";}

		slDrmLog.makeDSLogEx(logTypeid, null, srcFileName, dstFileName, "ENC_MACID:"+id , systemName, null, null, null, idName, null, null, null, "ExpireDate:"+expireDate+","+"AutoDestory:"+autoDestroy);
		
		return retVal;

		
		
	};
	
	public int DSSLDocuGradeEnc(String keyFileName, String systemName, String docuKind, String docuID, String loginID, String loginHierarchy,
			String extraInfo, String srcFileName, String dstFileName, int simple, int option) {
		// The creator fields go in as null. In the log, docuKind fills the docType slot and docuID
		// fills the docGrade slot, while docId stays null.
		int retVal = instance.encryptGrade(keyFileName, systemName, docuKind, docuID, loginID, loginHierarchy, extraInfo, srcFileName, dstFileName, null, null, null, simple, option);

		String logTypeid = null;
		if (retVal == 0){ logTypeid = "120";}
		else{ logTypeid = "121";}

		slDrmLog.makeDSLogEx(logTypeid, loginID, srcFileName, dstFileName, null , systemName, null, null, null, null, docuKind, docuID, null, extraInfo);
		return  retVal;
		
	}
	
	public int DSSLDocuGradeEncAddCreator(String keyFileName, String systemName, String docuKind, String docuID, String loginID, String loginHierarchy,
			String extraInfo, String srcFileName, String dstFileName, String creatorID, String creatorHierarchy, String keyFileDACName, int simple, int option) {
		// Same as DSSLDocuGradeEnc but forwards creator data to the engine and logs creatorID as
		// createUserId.
		int retVal = instance.encryptGrade(keyFileName, systemName, docuKind, docuID, loginID, loginHierarchy, extraInfo, srcFileName, dstFileName, creatorID, creatorHierarchy, keyFileDACName, simple, option);

		String logTypeid = null;
		if (retVal == 0){ logTypeid = "120";}
		else{ logTypeid = "121";}

		slDrmLog.makeDSLogEx(logTypeid, loginID, srcFileName, dstFileName, null , systemName, null, null, creatorID, null, docuKind, docuID, null, extraInfo);
		return  retVal;
		
	}
	
	public int DSSLDocuGradeEncAddCreator(String keyFileName, String systemName, String docuKind, String docuID, String loginID, String loginHierarchy,
			String extraInfo, String srcFileName, String dstFileName, String creatorID, String creatorHierarchy, String keyFileDACName,
			String onlineAuth, String offlineAuth, int expireDate, int readLimit, int printLimit, int offlineExpireDate, int offlineReadLimit, int offlinePrintLimit, int simple, int option) {
		// The creator is added twice with the grade flag: first with the online rights and limits,
		// then with the offline ones.
		instance.addUserDAC(null, creatorID, onlineAuth, expireDate, readLimit, printLimit, false);
		
		// offline rights are marked by a leading "5"/"6" in place of "0"/"1"
		String _offlineAuth = offlineAuth;
		// For example, "0110" becomes "5110" and "1110" becomes "6110". Any other first character,
		// or an empty string, is passed on unchanged, while a null offlineAuth throws at
		// startsWith.
		if(offlineAuth.startsWith("0")) { 
			_offlineAuth = "5" + offlineAuth.substring(1);
		} else if(offlineAuth.startsWith("1")) {
			_offlineAuth = "6" + offlineAuth.substring(1);
		}
		instance.addUserDAC(null, creatorID, _offlineAuth, offlineExpireDate, offlineReadLimit, offlinePrintLimit, false);

		// Runs after both entries are added so the encryption sees them.
		int retVal = instance.encryptGrade(keyFileName, systemName, docuKind, docuID, loginID, loginHierarchy, extraInfo, srcFileName, dstFileName, creatorID, creatorHierarchy, keyFileDACName, simple, option);

		String logTypeid = null;
		if (retVal == 0){ logTypeid = "120";}
		else{ logTypeid = "121";}

		slDrmLog.makeDSLogEx(logTypeid, loginID, srcFileName, dstFileName, null , systemName, null, null, creatorID, null, docuKind, docuID, null, extraInfo);
		// Calls initDAC(false), the same call SLDsInitGrade makes, whatever encryptGrade returned.
		// It is skipped only if an earlier call throws.
		instance.initDAC(false);

		return  retVal;
		
	}
	
	public int DSIsSupportFile(String fileName) {
		// A fresh SLBsUtil is built on each call and its result is returned unchanged.
		int ret = new SLBsUtil().CheckExtensionSupportFile(fileName);
		return ret;
	}


	//ReEnc...
	public int DSReEncFileDAC(String keyFileName, String srcFileName, String dstFileName) {
		// reEncFile takes the MAC pair (id, idName) and then the grade triple (docuID, loginID,
		// loginHierarchy). The DAC variant passes all five as null, and no re-encryption method
		// writes an audit record.
		int retVal = instance.reEncFile(keyFileName, srcFileName, dstFileName, null, null, null, null, null);
		
		return  retVal;
		
	}
	
	public int DSReEncFileMAC(String keyFileName, String srcFileName, String dstFileName, String id, String idName) {
		
		// Fills only the MAC pair; the grade triple stays null.
		return instance.reEncFile(keyFileName, srcFileName, dstFileName, id, idName, null, null, null);
		
	}
	
	public int DSReEncFileGrade(String keyFileName, String srcFileName, String dstFileName, String docuID, String loginID, String loginHierarchy) {
		// Fills only the grade triple; the MAC pair stays null.
		return instance.reEncFile(keyFileName, srcFileName, dstFileName, null, null, docuID, loginID, loginHierarchy);
		
	}
	
	public int DSSetHeaderInfo(String keyFileName, String fileName, String dataType, String dataValue) {
	
		// Forwarded unchanged, with no audit record.
		return instance.dsSetHeaderInfo(keyFileName, fileName, dataType, dataValue);
		
	}
	public int CheckKeyFile(String keyFileName, int keyVersion, String serverID) {
		
		// Forwarded unchanged, with no audit record.
		return instance.checkKeyFile(keyFileName, keyVersion, serverID);
		
	}
}
