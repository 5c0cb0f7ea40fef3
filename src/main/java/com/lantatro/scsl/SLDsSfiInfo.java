/*
 * Holds one file-information record as fixed-size buffers that the setters fill in place. String
 * setters encode with the platform default charset and throw SCSLException code 2001, carrying the
 * value, when the bytes exceed the buffer; the byte-array and char-array setters copy without that
 * check. Shorter values fill only the start of a buffer and leave its other bytes as they were,
 * zero on a new object. The three UID fields start empty and become 32-byte buffers on their first
 * non-empty value.
 */
package com.lantatro.scsl;

class SLDsSfiInfo {
    byte[] szSfiServertime 		= new byte[16];		//서버 시간
    byte[] szSfiServerPath			= new byte[256];	//서버 경로
    byte[] szSfiWriterID			= new byte[128];	//작성자 ID
    byte[] szSfiWriterName 		= new byte[20];		//작성자 이름(OPTION)
    byte[] szSfiWriterGrpName		= new byte[20];		//그룹 이름(OPTION)
    byte[] szSfiGroupHierachy 		= new byte[2048];	//그룹 계보정보(OPTION)
    byte[] szSfiServerID 			= new byte[28];		//서버 아이디
    byte[] szSfiServerName 		= new byte[256];	//서버 이름
    /**
     * Stays a zero-length array until setSzSfiDocUID receives a non-empty value.
     */
    byte[] szSfiDocUID 			= new byte[0];		//문서 고유아이디
    byte[] srcCreateDate 			= new byte[16];		//파일 생성 날자
    byte[] createPlaceIP 			= new byte[16];		//파일 생성 시 IP
    byte algorithm				= (byte) 0;			//암호화 알고리즘
    int srcFileSize 				= 0;				//헤더붙이기 전 파일 크기
    
    /**
     * These char buffers have the same capacities as the matching byte fields and are filled only
     * by the W setters, independently of the byte setters.
     */
    char[] szSfiServerPathW		= new char[256];	//서버 경로
    char[] szSfiWriterIDW			= new char[128];	//작성자 ID
    char[] szSfiWriterNameW 		= new char[20];		//작성자 이름(OPTION)
    char[] szSfiWriterGrpNameW 	= new char[20];		//그룹 이름(OPTION)
    char[] szSfiServerNameW 		= new char[256];	//서버 이름
    
    byte[] szSfiBranchUID 			= new byte[0];		//브랜치 고유아이디
    byte[] szSfiParentBranchUID 	= new byte[0];		//상위 브랜치 고유아이디
    byte[] szSfiTraceDocPath 		= new byte[256];	//추적 문서 경로
        
	//서버 시간	
    public void setSzSfiServertime(byte[] szSfiServertime) throws SCSLException{
        // Copies the whole argument with no size check, so more than 16 bytes makes arraycopy
        // throw IndexOutOfBoundsException instead of SCSLException.
        System.arraycopy(szSfiServertime, 0, this.szSfiServertime, 0, szSfiServertime.length);
    }
	//서버 경로	
    public void setSzSfiServerPath(String szSfiServerPath)throws SCSLException{
        byte[] tByte=szSfiServerPath.getBytes();
        
        // Example: a 300-byte path exceeds the 256-byte buffer and throws 2001 before anything is
        // copied. A 10-byte path fills bytes 0-9 and leaves 10-255 unchanged, so the tail of an
        // earlier, longer path remains.
        if(tByte.length > this.szSfiServerPath.length)
            throw new SCSLException(2001,szSfiServerPath);
            
        System.arraycopy(tByte, 0, this.szSfiServerPath, 0, tByte.length);
    }
    
	//작성자 아이디	
    public void setSzSfiWriterID(String szSfiWriterID)throws SCSLException{
        byte[] tByte=szSfiWriterID.getBytes();
        
        if(tByte.length > this.szSfiWriterID.length)
            throw new SCSLException(2001,szSfiWriterID);
            
        System.arraycopy(tByte, 0, this.szSfiWriterID, 0, tByte.length);
    }
    	//작성자 이름
    public void setSzSfiWriterName(String szSfiWriterName)throws SCSLException{
        byte[] tByte=szSfiWriterName.getBytes();
        
        if(tByte.length > this.szSfiWriterName.length)
            throw new SCSLException(2001,szSfiWriterName);
            
        System.arraycopy(tByte, 0, this.szSfiWriterName, 0, tByte.length);
    }
    	//그룹 이름
    public void setSzSfiWriterGrpName(String szSfiWriterGrpName)throws SCSLException{
        byte[] tByte=szSfiWriterGrpName.getBytes();
        
        if(tByte.length > this.szSfiWriterGrpName.length)
            throw new SCSLException(2001,szSfiWriterGrpName);
            
        System.arraycopy(tByte, 0, this.szSfiWriterGrpName, 0, tByte.length);
    }
    
    	//그룹 정보
    public void setSzSfiGroupHierachy(String szSfiGroupHierachy)throws SCSLException{
        byte[] tByte=szSfiGroupHierachy.getBytes();
        
        if(tByte.length > this.szSfiGroupHierachy.length)
            throw new SCSLException(2001,szSfiGroupHierachy);
            
        System.arraycopy(tByte, 0, this.szSfiGroupHierachy, 0, tByte.length);
    }
	
	//서버 아이디
    public void setSzSfiServerID(String szSfiServerID)throws SCSLException{
        byte[] tByte=szSfiServerID.getBytes();
        
        // Same rule for the 28-byte server ID: more than 28 bytes throws 2001.
        if(tByte.length > this.szSfiServerID.length)
            throw new SCSLException(2001,szSfiServerID);
            
        System.arraycopy(tByte, 0, this.szSfiServerID, 0, tByte.length);
    }
    	//서버 이름
    public void setSzSfiServerName(String szSfiServerName)throws SCSLException{
        byte[] tByte=szSfiServerName.getBytes();
        
        if(tByte.length > this.szSfiServerName.length)
            throw new SCSLException(2001,szSfiServerName);
            
        System.arraycopy(tByte, 0, this.szSfiServerName, 0, tByte.length);
    }
    
    //파일 생성 날자
    public void setSrcCreateDate(byte[] srcCreateDate)throws SCSLException{
        // Same unchecked copy as the server time: input longer than 16 bytes throws
        // IndexOutOfBoundsException.
        System.arraycopy(srcCreateDate, 0, this.srcCreateDate, 0, srcCreateDate.length);
    }
    
    //파일 생성시 IP
    public void setCreatePlaceIP(byte[] createPlaceIP)throws SCSLException{
        System.arraycopy(createPlaceIP, 0, this.createPlaceIP, 0, createPlaceIP.length);
    }
    
    //알고리즘 선택
    public void setAlgorithm(byte algorithm){
        this.algorithm=algorithm;
    }
    
    //헤더 붙이기 전 파일 크기
    public void setSrcFileSize(int srcFileSize){
        this.srcFileSize=srcFileSize;
    }
    
    //문서 고유아이디
    public void setSzSfiDocUID(String szSfiDocUID)throws SCSLException{
        byte[] tByte=szSfiDocUID.getBytes();
        // Each non-empty value gets a fresh zero-filled 32-byte array, so no bytes from an earlier
        // UID survive. An empty value leaves the current array, whatever its length, untouched.
        if(tByte.length>0) this.szSfiDocUID=new byte[32];
        
        // The array is replaced before this check, so a 33-byte value throws 2001 but still leaves
        // a zero-filled 32-byte buffer behind.
        if(tByte.length > this.szSfiDocUID.length)
            throw new SCSLException(2001,szSfiDocUID);
            
        System.arraycopy(tByte, 0, this.szSfiDocUID, 0, tByte.length);
    }
    public void setSzSfiServerPathW(String szSfiServerPathW){
    	char[] tChar=szSfiServerPathW.toCharArray();
        
        // There is no capacity check here: more than 256 chars makes arraycopy throw
        // IndexOutOfBoundsException. The other W setters behave the same with their own
        // capacities.
        System.arraycopy(tChar, 0, this.szSfiServerPathW, 0, tChar.length);
    }
    public void setSzSfiWriterIDW(String szSfiWriterIDW){
    	char[] tChar=szSfiWriterIDW.toCharArray();
        
        System.arraycopy(tChar, 0, this.szSfiWriterIDW, 0, tChar.length);
    }
    public void setSzSfiWriterNameW(String szSfiWriterNameW){
    	char[] tChar=szSfiWriterNameW.toCharArray();
        
        System.arraycopy(tChar, 0, this.szSfiWriterNameW, 0, tChar.length);
    }
    public void setSzSfiWriterGrpNameW(String szSfiWriterGrpNameW){
    	char[] tChar=szSfiWriterGrpNameW.toCharArray();
        
        System.arraycopy(tChar, 0, this.szSfiWriterGrpNameW, 0, tChar.length);
    }
    public void setSzSfiServerNameW(String szSfiServerNameW){
    	char[] tChar=szSfiServerNameW.toCharArray();
        
        System.arraycopy(tChar, 0, this.szSfiServerNameW, 0, tChar.length);
    }
    public void setSzSfiBranchUID(String szSfiBranchUID)throws SCSLException{
        byte[] tByte=szSfiBranchUID.getBytes();
        // Same replace-then-check rule as setSzSfiDocUID, with the same 32-byte limit.
        if(tByte.length>0) this.szSfiBranchUID=new byte[32];
        
        if(tByte.length > this.szSfiBranchUID.length)
            throw new SCSLException(2001,szSfiBranchUID);
            
        System.arraycopy(tByte, 0, this.szSfiBranchUID, 0, tByte.length);
    }
    public void setSzSfiParentBranchUID(String szSfiParentBranchUID)throws SCSLException{
        byte[] tByte=szSfiParentBranchUID.getBytes();
        // Same replace-then-check rule and 32-byte limit as the branch UID.
        if(tByte.length>0) this.szSfiParentBranchUID=new byte[32];
        
        if(tByte.length > this.szSfiParentBranchUID.length)
            throw new SCSLException(2001,szSfiParentBranchUID);
            
        System.arraycopy(tByte, 0, this.szSfiParentBranchUID, 0, tByte.length);
    }
    public void setSzSfiTraceDocPath(String szSfiTraceDocPath)throws SCSLException{
        byte[] tByte=szSfiTraceDocPath.getBytes();
        
        // The limit here is the 256-byte buffer.
        if(tByte.length > this.szSfiTraceDocPath.length)
            throw new SCSLException(2001,szSfiTraceDocPath);
            
        System.arraycopy(tByte, 0, this.szSfiTraceDocPath, 0, tByte.length);
    }
}
