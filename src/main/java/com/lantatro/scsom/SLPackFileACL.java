/*
 * Package ACL record of fixed-size byte buffers plus an SLSOMHeader reference that starts null;
 * OutDigest's 20 bytes equal DSHASH_DIGEST_VALUELEN.
 */
package com.lantatro.scsom;

/**
 * 压缩文件ACL信息类
 */
class SLPackFileACL
{
	byte[] szDocEncKey = new byte[16];
	byte[] szAuthKey = new byte[32];
	byte[] szMasterAuthKey = new byte[32];
	int nEncedVersion;
	SLSOMHeader sSomAcl;
	byte[] szGuid = new byte[48];
    byte[] szSiteInfo = new byte[48];
	byte[] OutDigest = new byte[20];
	byte bShowInfo;
	byte nLimitPwdFail;
    byte[] szDocUid = new byte[32];
    byte[] szSpare = new byte[38];
}
