/*
 * Wraps one com.lantatro.file.EncFile for a given file and exposes its header data. The MAC, DAC
 * and RUI accessors differ only in the fixed code they pass (1030, 1040, 1050) to the shared
 * getInfo, getInfoInt and getInfoListCount calls.
 */
package SCSL;

import com.lantatro.file.EncFile;
import com.lantatro.file.EncFileException;
import com.lantatro.file.EncFileHelper;

public class SLDsEncFile {
	private EncFile instance = null;
	
	public SLDsEncFile(String fileName)
	{
		// Any failure opening the file is rethrown as an unchecked IllegalArgumentException whose
		// message is the file name.
		try{
			this.instance = new EncFile(fileName);
		}catch(Exception e){ throw new IllegalArgumentException(fileName, e); }
	}
	
	public SLDsEncFile(String fileName, String keyfileName)
	{
		try{
			// Builds the instance through EncFileHelper with the key file instead of the EncFile
			// constructor.
			this.instance = EncFileHelper.getInstance(fileName, keyfileName);
		}catch(Exception e){ throw new IllegalArgumentException(fileName, e); }
	}
	
	public void clear()
	{
		instance.clear();
	}
	
	public boolean isEncrypted()
	{
		return instance.isEncrypted();
	}                         
	
	public int getKeyType()
	{
		// An EncFileException is not thrown on; its exception number is returned instead, so
		// callers see key types and error numbers through the same return value.
		try{
			return instance.getKeyType();
		}catch(EncFileException e){
			return e.getExceptionNo();
		}
	}

	public String getIdentifier()
	{
		return new String(instance.getIdentifier());
	}
	
	public int getHeaderSize()
	{
		return instance.getHeaderSize();
	}
	
	public String getInfo(String type)
	{
		return instance.getInfo(type);
	}
	
	public String getInfoMAC(int index, String type)
	{
		return instance.getInfo(index, type, 1030);
	}
	
	public String getInfoDAC(int index, String type)
	{
		return instance.getInfo(index, type, 1040);
	}
	
	public String getInfoRUI(int index, String type)
	{
		return instance.getInfo(index, type, 1050);
	}
	
	public int getInfoInt(String type)
	{
		return instance.getInfoInt(type);
	}
	
	public int getInfoMACInt(int index, String type)
	{
		return instance.getInfoInt(index, type, 1030);
	}
	
	public int getInfoDACInt(int index, String type)
	{
		return instance.getInfoInt(index, type, 1040);
	}
	
	public int getInfoRUIInt(int index, String type)
	{
		return instance.getInfoInt(index, type, 1050);
	}
	
	public int getInfoMACCount()
	{
		return instance.getInfoListCount(1030);
	}
	
	public int getInfoDACCount()
	{
		return instance.getInfoListCount(1040);
	}
	
	public int getInfoRUICount()
	{
		return instance.getInfoListCount(1050);
	}

}
