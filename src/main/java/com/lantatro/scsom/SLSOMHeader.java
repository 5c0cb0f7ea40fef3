/*
 * Header of eight byte buffers totalling 128 bytes; the two counts and two dates take four bytes
 * each.
 */
package com.lantatro.scsom;

/**
 * SOM头信息类
 */
class SLSOMHeader
{
	byte[] ACL = new byte[16];
	byte[] szWriter = new byte[20];
	byte[] szCreatedData = new byte[16];
	byte[] AccessCount = new byte[4];
	byte[] PrintCount = new byte[4];
	byte[] StartDate = new byte[4];
	byte[] EndDate = new byte[4];
	byte[] Reserved = new byte[60];
}
