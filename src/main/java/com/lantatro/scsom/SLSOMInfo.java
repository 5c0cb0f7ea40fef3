/*
 * Public document summary read and written directly through its fields. Strings start empty and
 * flags false, while both counters start at -1 with bCheckRead and bCheckPrint false, so an
 * assigned count of 0 differs from the initial value.
 */
package com.lantatro.scsom;

/**
 * SOM文档信息类
 */
public class SLSOMInfo
{
	public String szGuid = new String();
	public String szSiteInfo = new String();
	public String szDocUid = new String();
	public String szVerificationData = new String();
	public String szSpare = new String();
	public String szWriter = new String();
	public String szCreatedData = new String();
	public boolean bSaveAuth = false;
	public boolean bPrintAuth = false;
	public boolean bCheckRead = false;
	public int nReadCount = -1;
	public boolean bCheckPrint = false;
	public int nPrintCount = -1;
	public boolean bCheckExpired = false;
	public String szStartDate = new String();
	public String szEndDate = new String();
	public boolean bDestroy = false;
	public boolean bSupportOle = false;
	public boolean bSupportImgVw = false;
	public boolean bSupportTxtVw = false;
	public boolean bSupportMark = false;
	public boolean bSimpleSom = false;
}
