/*
 * Holds one DAC entry: an ID, a name, an encrypted document key, permission flags, usage limits
 * and an expiry string. The setters copy incoming data into fixed-size buffers, except the key
 * buffer, which is resized to fit. setAuthData fills the flag fields from consecutive bytes of one
 * string.
 */
package com.lantatro.scsl;

/**
 * Class Name    : SLDsDacInfo
 * Description   : SL Agent DAC information
 */
class SLDsDacInfo
{
  
  byte cDacType;
  /**
   * The buffer has a fixed 20 bytes. Shorter IDs leave the remaining bytes as they were.
   */
  byte[] szDacID = new byte[20];
  byte[] szDacIDName = new byte[50];
  byte[] szDacEncDocuKey = new byte[0];
  byte cDacRead;
  int  nDacReadNumLimit;
  byte cDacEdit;
  byte cDacDecrypt;
  byte cDacSOM;
  byte cDacPrint;
  int  nDacPrintNumLimit;
  byte cDacPrintMarking;
  String szDacExpireDate = "";
  byte cDacAutoDestroy;
  byte cDacChangeAuth;

  char[] szDacIDW = new char[20];
  char[] szDacIDNameW = new char[50];

  public void setSzDacID(String szDacID) throws SCSLException
  {
  	byte[] tByte = szDacID.getBytes();
  	// IDs longer than 20 bytes in the platform charset are rejected with exception number 2001
  	// before anything is copied.
  	if(tByte.length > this.szDacID.length)throw new SCSLException(2001, szDacID);
  	
  	System.arraycopy(tByte, 0, this.szDacID, 0 , tByte.length); 
  }

  public void setSzDacIDName(byte[] szDacIDName) throws SCSLException
  {	
  	
  	// Names are silently truncated to 50 bytes rather than rejected.
  	System.arraycopy(szDacIDName, 0, this.szDacIDName, 0, Math.min(szDacIDName.length, this.szDacIDName.length));
  }
  
  public void setSzDacEncDocuKey(byte[] szDacEncDocuKey) throws SCSLException
  { 
	  // A null key keeps the previous key unchanged.
	  if(szDacEncDocuKey == null)
		  return;
	  int len = szDacEncDocuKey.length;
	  
  	// The array is replaced whenever the length differs, so the stored key always has exactly the
  	// incoming length.
  	if(len != this.szDacEncDocuKey.length) this.szDacEncDocuKey = new byte[len];

  	System.arraycopy(szDacEncDocuKey, 0, this.szDacEncDocuKey, 0, this.szDacEncDocuKey.length);
  }
  
  public void setSzDacExpireDate(String szDacExpireDate)
  {
  	this.szDacExpireDate = szDacExpireDate;
  }
  
  public void setSzDacIDW(String szDacIDW)
  {
  	char[] tChar = szDacIDW.toCharArray();
	// No length check is made here, so more than 20 characters makes arraycopy throw
	// IndexOutOfBoundsException.
	System.arraycopy(tChar, 0, this.szDacIDW, 0 , tChar.length);
  }
  
  public void setSzDacIDNameW(char[] szDacIDNameW)
  {
	  // A null name is ignored, while a name over 50 chars throws IndexOutOfBoundsException.
	  if(szDacIDNameW != null)
		  System.arraycopy(szDacIDNameW, 0, this.szDacIDNameW, 0 , szDacIDNameW.length);
  }
  
  public void setNDacReadNumLimit(int nDacReadNumLimit)
  {
  	this.nDacReadNumLimit = nDacReadNumLimit;
  }

  public void setNDacPrintNumLimit(int nDacPrintNumLimit)
  {
  	this.nDacPrintNumLimit = nDacPrintNumLimit;
  }
  
  public void setAuthData(String authData)
  {
  	// The string must encode to at least 9 bytes in the platform charset. Each byte maps by
  	// position to one flag field.
  	byte[] authDataByte = authData.getBytes();
  	
  	cDacType = authDataByte[0];           /**< (0x41/0x42) 0x41-'A' 출력권한그룹, 0x42-'B' 출력그룹 */
  	cDacRead = authDataByte[1];           /**< ('1'/'0') 1-읽기 허용, 0-읽기 금지 */
  	cDacEdit = authDataByte[2];           /**< ('1'/'0') 1-편집 허용, 0-편집 금지 */
  	cDacDecrypt = authDataByte[3];        /**< ('1'/'0') 1-해독 허용, 0-해독 금지 */
  	cDacSOM = authDataByte[4];            /**< ('1'/'0') 1-화면저장 허용, 0-화면저장 금지 */
  	cDacPrint = authDataByte[5];          /**< ('1'/'0') 1-출력 허용, 0-출력 금지 */
  	cDacPrintMarking = authDataByte[6];   /**< ('1'/'0') 1-워터마킹 강제, 0-선택 */
  	cDacAutoDestroy = authDataByte[7];
  	cDacChangeAuth = authDataByte[8];     /**< ('1'/'0') 1-기한 연장 허용, 0-기한 연장 금지 */
  	
  }
}
