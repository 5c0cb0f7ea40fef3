/*
 * Holds a master key, a 16-byte rights list and a hash of that list. The two byte-array setters
 * ignore null and grow their buffer to fit a longer input.
 */
package com.lantatro.scsl;

class SLDsVfiInfo {
    byte[] szVfiMasterKey 		= new byte[0];		//Master Key
    byte[] szVfiPdirection 		= new byte[16];		//권한 리스트
    byte[] szVfiHashValue 		= new byte[20];		//권한 리스트에 대한 HASH

	//Master Key
    public void setSzVfiMasterKey(byte[] szVfiMasterKey)throws SCSLException{
    	if(szVfiMasterKey!=null){
    	    int len=szVfiMasterKey.length;
    	    if(len>this.szVfiMasterKey.length){
                this.szVfiMasterKey=new byte[len];
    	    }
	        // Copies as many bytes as the buffer holds, so the input must be at least that long. A
	        // first key of n bytes grows the empty buffer to n, but a later, shorter key makes
	        // arraycopy throw IndexOutOfBoundsException.
	        System.arraycopy(szVfiMasterKey, 0, this.szVfiMasterKey, 0, this.szVfiMasterKey.length);
    	}
    }
    
    //권한 리스트
    public void setSzVfiPdirection(String szVfiPdirection)throws SCSLException{
        byte[] tByte=szVfiPdirection.getBytes();
        
        if(tByte.length > this.szVfiPdirection.length)
            throw new SCSLException(2001,szVfiPdirection);
            
        System.arraycopy(tByte, 0, this.szVfiPdirection, 0, tByte.length);
    }
    
    // 권한 리스트에 대한 해쉬값
    public void setSzVfiHashValue(byte[] szVfiHashValue)throws SCSLException{
    	if(szVfiHashValue!=null){
    	    int len=szVfiHashValue.length;
    	    if(len>this.szVfiHashValue.length){
                this.szVfiHashValue=new byte[len];
    	    }
	        // With the 20-byte default, a 20-byte input fills it exactly, while a shorter one
	        // makes arraycopy throw.
	        System.arraycopy(szVfiHashValue, 0, this.szVfiHashValue, 0, this.szVfiHashValue.length);
    	}
    }
    
}
