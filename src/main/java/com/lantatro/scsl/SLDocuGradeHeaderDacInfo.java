/*
 * Holds one DAC entry of a document grade header as byte and char buffers that the setters fill
 * and getAuthHash digests. Fixed-size buffers take their input copied from index 0, so longer
 * input throws IndexOutOfBoundsException and shorter input leaves earlier bytes after it. szKey,
 * onlineEncAuth and offlineEncAuth start empty and are reallocated only when a larger input
 * arrives. getAuthHash reads up to index 75 of a grade auth buffer, so it relies on the 76-byte
 * size those fields are given here.
 */
package com.lantatro.scsl;

import com.lantatro.crypto.Hash;
import com.lantatro.crypto.HashException;
import com.lantatro.util.PropertyManager;

class SLDocuGradeHeaderDacInfo {
	byte[] szId = new byte[20]; // ID
	byte[] szKey = new byte[0]; // 암호화된 문서키
	byte[] szIdName = new byte[50]; // ID 이름
	byte[] szLoginID = new byte[128]; // 로그인 ID
	byte[] szIndexInfo = new byte[128]; // 문서 DAC 항목명
	byte[] szAccessClassList = new byte[1024]; // 허용된 그룹/클래스 명 배열
	byte[] szOnlineGradeAuth = new byte[76]; // 온라인 그레이드 인증 정보
	byte[] szOfflineGradeAuth = new byte[76]; // 오프라인 그레이드 인증 정보
	byte[] szGroupPath = new byte[1024]; // 그룹 경로
	byte[] szRealGroupID = new byte[128]; // 원본 그룹 ID
	byte[] onlineEncAuth = new byte[0]; // 온라인 그레이드 인증 정보 암호화
	byte[] offlineEncAuth = new byte[0]; // 오프라인 그레이드 인증 정보 암호화

	char[] szIdW = new char[20];
	char[] szIdNameW = new char[50];

	/**
	 * 
	 * 그레이드 인증 정보의 해시를 구한다.
	 */
	public byte[] getAuthHash(boolean onlineAuth) {
		Hash has160 = null;

		try {
			// An Algorithm property of "ARIA" picks the "CMVP" hash; any other value, including
			// the "AES" default, picks "HAS160".
			if (PropertyManager.getInstance().readString("Algorithm", "AES").compareTo("ARIA") == 0)
				has160 = Hash.getInstance("CMVP");
			else
				has160 = Hash.getInstance("HAS160");
		} catch (HashException e1) {

		}
		has160.init(5);
		// Bytes go in a fixed interleaved order: byte 2, bytes 68-71, bytes 3-6, bytes 72-75, byte
		// 7, bytes 10-17, then bytes 8 and 9. Bytes 0-1 and 18-67 are never hashed, and any change
		// to this order changes the digest.
		if (onlineAuth) {
			has160.update(szOnlineGradeAuth[2]);
			has160.update(szOnlineGradeAuth, 68, 4);
			has160.update(szOnlineGradeAuth[3]);
			has160.update(szOnlineGradeAuth[4]);
			has160.update(szOnlineGradeAuth[5]);
			has160.update(szOnlineGradeAuth[6]);
			has160.update(szOnlineGradeAuth, 72, 4);
			has160.update(szOnlineGradeAuth[7]);
			has160.update(szOnlineGradeAuth, 10, 8);
			has160.update(szOnlineGradeAuth[8]);
			has160.update(szOnlineGradeAuth[9]);
		} else {
			has160.update(szOfflineGradeAuth[2]);
			has160.update(szOfflineGradeAuth, 68, 4);
			has160.update(szOfflineGradeAuth[3]);
			has160.update(szOfflineGradeAuth[4]);
			has160.update(szOfflineGradeAuth[5]);
			has160.update(szOfflineGradeAuth[6]);
			has160.update(szOfflineGradeAuth, 72, 4);
			has160.update(szOfflineGradeAuth[7]);
			has160.update(szOfflineGradeAuth, 10, 8);
			has160.update(szOfflineGradeAuth[8]);
			has160.update(szOfflineGradeAuth[9]);
		}
		return has160.doFinal();
	}

	public void setOnlineEncAuth(byte[] onlineEncAuth) throws SCSLException {
		if (onlineEncAuth != null) {
			int len = onlineEncAuth.length;
			// The buffer only grows. For example, copying 3 bytes into an 8-byte buffer overwrites
			// bytes 0-2 but keeps bytes 3-7 and the length 8.
			if (len > this.onlineEncAuth.length)
				this.onlineEncAuth = new byte[len];
			System.arraycopy(onlineEncAuth, 0, this.onlineEncAuth, 0, len);
		}
	}

	public void setOfflineEncAuth(byte[] offlineEncAuth) throws SCSLException {
		if (offlineEncAuth != null) {
			int len = offlineEncAuth.length;
			if (len > this.offlineEncAuth.length)
				this.offlineEncAuth = new byte[len];
			System.arraycopy(offlineEncAuth, 0, this.offlineEncAuth, 0, len);
		}
	}

	public void setSzId(byte[] szId) {
		if (szId != null)
			System.arraycopy(szId, 0, this.szId, 0, szId.length);
	}

	public void setSzDacEncDocuKey(byte[] szKey) {
		if (szKey != null) {
			int len = szKey.length;
			if (len > this.szKey.length)
				this.szKey = new byte[len];
			System.arraycopy(szKey, 0, this.szKey, 0, len);
		}
	}

	public void setSzIdName(byte[] szIdName) {
		if (szIdName != null) {
			System.arraycopy(szIdName, 0, this.szIdName, 0, szIdName.length);
		}
	}

	public void setSzIndexInfo(byte[] szIndexInfo) {
		if (szIndexInfo != null)
			System.arraycopy(szIndexInfo, 0, this.szIndexInfo, 0, szIndexInfo.length);
	}

	public void setSzIndexInfoW(char[] szIndexInfo) {
		if (szIndexInfo != null) {
			// Uses the platform default charset, so the number of bytes copied depends on that
			// charset and not on the character count.
			byte[] tBuf = new String(szIndexInfo).getBytes();
			System.arraycopy(tBuf, 0, this.szIndexInfo, 0, tBuf.length);
		}
	}
	

	public void setSzAccessClassList(byte[] szAccessClassList) {
		if (szAccessClassList != null)
			System.arraycopy(szAccessClassList, 0, this.szAccessClassList, 0, szAccessClassList.length);
	}

	public void setSzAccessClassListW(char[] szAccessClassList) {
		if (szAccessClassList != null) {
			byte[] tBuf = new String(szAccessClassList).getBytes();
			System.arraycopy(tBuf, 0, this.szAccessClassList, 0, tBuf.length);
		}
	}

	/**
	 * A null argument throws here, unlike the other setters, and more than 20 chars overflows
	 * szIdW.
	 */
	public void setSzIdW(String szIdW) {
		char[] tChar = szIdW.toCharArray();
		System.arraycopy(tChar, 0, this.szIdW, 0, tChar.length);
	}

	public void setSzIdNameW(char[] szIdNameW) {
		if (szIdNameW != null) {
			System.arraycopy(szIdNameW, 0, this.szIdNameW, 0, szIdNameW.length);
			// Also stores the default-charset bytes in szIdName, cut to its 50 bytes, whereas
			// setSzIdName copies without that limit.
			byte[] tByte = new String(szIdNameW).getBytes();
			int idNameLength = tByte.length;
			if (idNameLength > this.szIdName.length)
				idNameLength = this.szIdName.length;
			System.arraycopy(tByte, 0, this.szIdName, 0, idNameLength);
		}
	}
}
