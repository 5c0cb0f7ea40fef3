/*
 * Forwards audit-log calls unchanged to the object returned by SCLogManager.getInstance(), which
 * is fetched once in the constructor. SLDsFile calls setEnv when a property path is set and
 * makeDSLogEx after each logged encrypt or decrypt. Most make methods share the same fourteen
 * positional record fields.
 */
package SCSL;

import com.lantatro.log.SCLogManager;

public class SLLogManager {
	
	/**
	 * Holds the getInstance result, so every method here works on whatever object that call
	 * returned.
	 */
	private SCLogManager instance = null;

	public SLLogManager() {
		instance = SCLogManager.getInstance();
	}

	public void setEnv(String propertyFile) {
		instance.setEnv(propertyFile);
	};

	/**
	 * All arguments are positional Strings, so the caller's order must match exactly. For example,
	 * SLDsFile passes the "ENC_MACID:"+id label fifth (reason) and the system name sixth
	 * (createPlace).
	 */
	public int makeDSLogEx(String logTypeId, String loginId, String srcFileName, String dstFileName,
			String reason, String createPlace, String createPlaceIP, String serverId, String createUserId,
			String categoryName, String docType, String docGrade, String docId, String etcInfo) {

		return instance.makeDSLogEx(logTypeId, loginId, srcFileName, dstFileName, reason, createPlace, createPlaceIP, serverId, createUserId,
				categoryName, docType, docGrade, docId, etcInfo);

	};

	/**
	 * Takes the same fourteen record fields, with a leading logVersion and a trailing logPath.
	 */
	public int makeDSLog_SaveToFile(int logVersion, String logTypeId, String loginId, String srcFileName, String dstFileName,
			String reason, String createPlace, String createPlaceIP, String serverId, String createUserId,
			String categoryName, String docType, String docGrade, String docId, String etcInfo, String logPath) {

		return instance.makeDSLog_SaveToFile(logVersion, logTypeId, loginId, srcFileName, dstFileName, reason, createPlace, createPlaceIP, serverId,
				createUserId, categoryName, docType, docGrade, docId, etcInfo, logPath);

	};

	public int makeDSLog_DirectTransfer(String logTypeId, String loginId, String srcFileName, String dstFileName,
			String reason, String createPlace, String createPlaceIP, String serverId, String createUserId,
			String categoryName, String docType, String docGrade, String docId, String etcInfo) {

		return instance.makeDSLog_DirectTransfer(logTypeId, loginId, srcFileName, dstFileName, reason, createPlace, createPlaceIP, serverId,
				createUserId, categoryName, docType, docGrade, docId, etcInfo);
	}

	public int makeDSLog_SaveToPacket(String logTypeId, String loginId, String srcFileName, String dstFileName, String reason,
			String createPlace, String createPlaceIP, String serverId, String createUserId, String categoryName,
			String docType, String docGrade, String docId, String etcInfo) {

		return instance.makeDSLog_SaveToPacket(logTypeId, loginId, srcFileName, dstFileName, reason, createPlace, createPlaceIP, serverId, createUserId,
				categoryName, docType, docGrade, docId, etcInfo);
	}

	/**
	 * Every argument is forwarded verbatim, and the int result comes straight from the underlying
	 * log manager.
	 */
	public int sendDSLogEx(int logSendType, int logVersion, int dayIdx, String logPath, int countSendLog, int flagDelete) {

		return instance.sendDSLogEx(logSendType, logVersion, dayIdx, logPath, countSendLog, flagDelete);
	};

	
	public int sendDSLog_ReadFromBinaryFile(int logFileFormat, String logFileName, int countSendLog) {

		return instance.sendDSLog_ReadFromBinaryFile(logFileFormat, logFileName, countSendLog);
	}

	public int sendDSLog_ReadFromPacketStorage() {

		return instance.sendDSLog_ReadFromPacketStorage();
	}

	/**
	 * Forwarded unchanged; the return value is whatever the underlying log manager reports.
	 */
	public int makeSCAPIMonEx(int monitorType, int serviceId, int returnValue, String logDirName) {

		return instance.makeSCAPIMonEx(monitorType, serviceId, returnValue, logDirName);
	}
}
