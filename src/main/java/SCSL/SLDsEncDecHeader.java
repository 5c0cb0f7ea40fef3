/*
 * Reads header data of encrypted files by forwarding each call unchanged to a
 * com.lantatro.scsl.SLDsEncDecHeader created for each wrapper. Methods taking a byte array pass
 * the caller's buffer straight through and return the library's int code, and each V2 method calls
 * the library's matching V2 variant.
 */
package SCSL;

public class SLDsEncDecHeader {
	private com.lantatro.scsl.SLDsEncDecHeader instance = null;
	
	public SLDsEncDecHeader()
	{
		this.instance = new com.lantatro.scsl.SLDsEncDecHeader();
	}
	
	public int DSEncMethod(String srcFileName)
	{
		return instance.DSEncMethod(srcFileName);
	}

	public int GetFileInfoOfHeader(String srcFileName, byte[] fileInfo)
	{
		return instance.GetFileInfoOfHeader(srcFileName, fileInfo);
	}
	
	public int GetFileInfoOfHeaderV2(String srcFileName, byte[] fileInfo)
	{
		return instance.GetFileInfoOfHeaderV2(srcFileName, fileInfo);
	}
	
	public int GetMacOfHeader(String srcFileName, byte[] fileInfo)
	{
		return instance.GetMacOfHeader(srcFileName, fileInfo);
	}
	
	public int GetMacOfHeaderV2(String srcFileName, byte[] fileInfo)
	{
		return instance.GetMacOfHeaderV2(srcFileName, fileInfo);
	}
	
	/**
	 * Count methods take only the file name and return the library's int directly.
	 */
	public int GetDacCountOfHeader(String srcFileName)
	{
		return instance.GetDacCountOfHeader(srcFileName);
	}
	
	public int GetDacOfHeaderV2(String srcFileName, byte[] fileInfo)
	{
		return instance.GetDacOfHeaderV2(srcFileName, fileInfo);
	}
	
	public int GetRuiCountOfHeader(String srcFileName)
	{
		return instance.GetRuiCountOfHeader(srcFileName);
	}
	
	public int GetRuiOfHeader(String srcFileName, byte[] fileInfo)
	{
		return instance.GetRuiOfHeader(srcFileName, fileInfo);
	}
	
	public int DSGetDocuGradeDocument(String srcFileName, byte[] fileInfo)
	{
		return instance.DSGetDocuGradeDocument(srcFileName, fileInfo);
	}
	
	/**
	 * The library method here is dsGetHeaderInfo, with a lower-case d; dataType and the dataValue
	 * buffer pass through unchanged.
	 */
	public int DSGetHeaderInfo(String fileName, String dataType, byte[] dataValue)
	{
		return instance.dsGetHeaderInfo(fileName, dataType, dataValue);
	}
}
