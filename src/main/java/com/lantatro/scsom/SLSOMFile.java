/*
 * Per-file working state: each instance creates its own SLSOMHeader and SLSOMUserInfo, starts
 * every string empty and every flag false, sizes the key and site buffers at 32 and 34 bytes, and
 * starts the document UID array empty.
 */
package com.lantatro.scsom;

/**
 * SOM文件类
 */
public class SLSOMFile
{
	SLSOMHeader	slSomHead = new SLSOMHeader();
    String		m_strFileName = new String();
	String		m_strSomFileName = new String();
	String      m_strCompressFileName = new String();
	String      m_strErrorCode = new String();
	byte[]		m_szEncryptedKey = new byte[32];
	byte[]		m_szDocUID = new byte[0];
    byte[]		m_szSiteValue = new byte[34];
	int			m_nFileSp;
	int			m_nDocFormat;
	int			m_nOleFormat;
	boolean		m_bSuccess;
	boolean		m_bEncyptedFile;
	boolean		m_bOnlyEncDec;
	boolean		m_bViewerVersion;
	boolean		m_bImgViewer;
	boolean		m_bTxtViewer;
	boolean     m_bCompressMode;	
	boolean     m_bSameFileMode;
	String      m_strConfFileName = new String();
	String		m_szFolder  = new String();
	String      m_strMarkText  = new String();
    SLSOMUserInfo slSomUserInfo = new SLSOMUserInfo();
}
