/*
 * Forwards each call unchanged to the com.lantatro.scsl.SLBsUtil object got from getInstance in
 * the constructor, passing its return values straight back.
 */
package SCSL;

public class SLBsUtil {
	private com.lantatro.scsl.SLBsUtil instance = null;
	
	public SLBsUtil()
	{
		instance = com.lantatro.scsl.SLBsUtil.getInstance();
	}
	
	public int isEncryptFile(String srcFileName)
	{
		return instance.isEncryptFile(srcFileName);
	}
	
	/**
	 * SKSLDsFile treats a 0 result here as an unsupported extension and copies instead of
	 * encrypting.
	 */
	public int CheckExtensionSupportFile(String srcFileName)
	{
		return instance.CheckExtensionSupportFile(srcFileName);
	}
	
	public int CopyFile(String srcFileName, String dstFileName)
	{
		return instance.CopyFile(srcFileName, dstFileName);
	}
	
	public boolean isSOMFile(String srcFileName)
	{
		return instance.isSOMFile(srcFileName);
	}
	
	public int getSOMFileType(String filepath)
	{
		return instance.getSOMFileType(filepath);
	}
}
