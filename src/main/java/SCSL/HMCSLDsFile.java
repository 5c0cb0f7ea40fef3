package SCSL;

import com.lantatro.util.Log;
import com.lantatro.util.PropertyManager;
import com.lantatro.util.Util;

/**
 * <p/>
 * Title: KeyFile Management for Documents Security
 * </p>
 * <p>
 * Description: KeyFile Management for Mobile Documents Security
 * </p>
 * <p/>
 */

public class HMCSLDsFile {
	Log slLog = Log.getInstance();
	Util util = Util.getInstance();
	PropertyManager pManager = PropertyManager.getInstance();
	SLLogManager logManager = new SLLogManager();
	private com.lantatro.scsl.SLDsFile instance = null;
	
	public HMCSLDsFile() {
		instance = new com.lantatro.scsl.SLDsFile();
	}

	public void SettingPathForProperty(String propertyPath) {
		instance.setPropertyPath(propertyPath);
		if (logManager == null)
			logManager = new SLLogManager();
		else
			logManager.setEnv(propertyPath);
	}

	/*
	 * Function : 파일 복호화 Param :(String)keyFileName : 키파일 경로 (String)id : ID
	 * (String)srcFileName : 원본 파일이 있는 경로
	 * (String)dstFileName : 복호화된 파일이 생성될 경로
	 * (String)createPlace : 파일 생성 장소(로그작성시 사용) (String)loginId : 로그인 ID(로그작성시 사용)
	 * 
	 * Return : (int)res => 0:success, error code:fail
	 */
	public int CreateDecryptFile(String keyFileName, String id, String srcFileName, String dstFileName, String createPlace, String loginId) {
        int ret = instance.decrypt(keyFileName, id, srcFileName, dstFileName, 0, null);

        String logTypeId = 0 == ret ? "123" : "124";
        
        if (createPlace == null || loginId == null) return ret;
        logManager.makeDSLog_SaveToFile(1, logTypeId, loginId, srcFileName, dstFileName, Integer.toString(ret), createPlace, null, null, null, id, null, null, null, null, null);
		return ret;
	}

	
	public int CreateDecryptFileDAC(String keyFileName, String id, String srcFileName, String dstFileName, String createPlace, String loginId) {
        int ret = instance.decrypt(keyFileName, id, srcFileName, dstFileName, 1, null);

        String logTypeId = 0 == ret ? "123" : "124";
        
        if (createPlace == null || loginId == null) return ret;
        logManager.makeDSLog_SaveToFile(1, logTypeId, loginId, srcFileName, dstFileName, Integer.toString(ret), createPlace, null, null, null, id, null, null, null, null, null);
		return ret;
	}	
	
}
