/*
 * Forwards decryption checks to a com.lantatro.scsl.SLDsCheckForFile created for each wrapper.
 */
package SCSL;

public class SLDsCheckForFile {
	private com.lantatro.scsl.SLDsCheckForFile instance = null;
	
	public SLDsCheckForFile()
	{
		this.instance = new com.lantatro.scsl.SLDsCheckForFile();
	}
	
	public int DSCheckDecryptFile(String keyFileName, String id, String srcFileName)
	{
		return instance.DSCheckDecryptFile(keyFileName, id, srcFileName);
	}
	
	/**
	 * Alias of DSCheckDecryptFile; it calls the same library method.
	 */
	public int CheckDecryptFile(String keyFileName, String id, String srcFileName)
	{
		return instance.DSCheckDecryptFile(keyFileName, id, srcFileName);
	}
}
