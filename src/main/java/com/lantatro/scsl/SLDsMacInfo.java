package com.lantatro.scsl;

class SLDsMacInfo {
    byte[] szMacCategoryID		= new byte[20];		//select 유저 or 그룹 ID
    byte[] szMacCategoryKey	    = new byte[0];		//select 유저 or 그룹 암호
    byte[] szMacCategoryName 	= new byte[32];		//select 유저 or 그룹 이름
    
    char[] szMacCategoryIDW		= new char[20];		//select 유저 or 그룹 ID
    char[] szMacCategoryNameW 	= new char[32];		//select 유저 or 그룹 이름

    //Mac 카테고리 키(selet 유저 or 그룹 등록시 쓰인 password)
    public void setSzMacCategoryKey(byte[] szMacCategoryKey) throws SCSLException {
    	if(szMacCategoryKey!=null){
    	    int len=szMacCategoryKey.length;
    	    if(len!=this.szMacCategoryKey.length){
                this.szMacCategoryKey=new byte[len];
    	    }
	        System.arraycopy(szMacCategoryKey, 0, this.szMacCategoryKey, 0, this.szMacCategoryKey.length);
    	}
    }
	//Mac 카테고리 ID(셀렉트 유저ID or 셀렉트 그룹ID)
    public void setSzMacCategoryID(String szMacCategoryID) throws SCSLException {
        byte[] tByte=szMacCategoryID.getBytes();
        
        if(tByte.length > this.szMacCategoryID.length)
            throw new SCSLException(2001,szMacCategoryID);
            
        System.arraycopy(tByte, 0, this.szMacCategoryID, 0, tByte.length);
    }
    //Mac 카테고리  이름(selet 유저 or 그룹 등록시 쓰인 이름)
    public void setSzMacCategoryName(String szMacCategoryName) throws SCSLException{
        byte[] tByte=szMacCategoryName.getBytes();
        
        if(tByte.length > this.szMacCategoryName.length)
            throw new SCSLException(2001,szMacCategoryName);
            
        System.arraycopy(tByte, 0, this.szMacCategoryName, 0, tByte.length);
    }
	//Mac 카테고리 ID(셀렉트 유저ID or 셀렉트 그룹ID)
    public void setSzMacCategoryIDW(String szMacCategoryIDW){
        char[] tChar=szMacCategoryIDW.toCharArray();
        
        System.arraycopy(tChar, 0, this.szMacCategoryIDW, 0, tChar.length);
    }
    //Mac 카테고리  이름(selet 유저 or 그룹 등록시 쓰인 이름)
    public void setSzMacCategoryNameW(String szMacCategoryNameW){
        char[] tChar=szMacCategoryNameW.toCharArray();
        
        System.arraycopy(tChar, 0, this.szMacCategoryNameW, 0, tChar.length);
    }
	
}
