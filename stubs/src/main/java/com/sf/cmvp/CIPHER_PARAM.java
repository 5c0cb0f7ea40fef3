/*
 * Stand-in for the vendor's validated crypto module com.sf.cmvp (not
 * available to us). The real work is done on BouncyCastle and the JDK.
 * Only the members used by the Security library are provided.
 */
package com.sf.cmvp;

/** Parameters for symmetric operations: algorithm, mode, padding, key and IV. */
public class CIPHER_PARAM {

	int cipherID;
	int modeID;
	int paddingID;
	int keyID;
	int keyLength;
	byte[] iv;
	byte[] skey;

	public void setCipherID(int cipherID) {
		this.cipherID = cipherID;
	}

	public void setModeID(int modeID) {
		this.modeID = modeID;
	}

	public void setPaddingID(int paddingID) {
		this.paddingID = paddingID;
	}

	public void setKeyID(int keyID) {
		this.keyID = keyID;
	}

	public void setKeyLength(int keyLength) {
		this.keyLength = keyLength;
	}

	public void setIVec(byte[] iv) {
		this.iv = iv == null ? null : iv.clone();
	}

	public void setSKey(byte[] skey) {
		this.skey = skey == null ? null : skey.clone();
	}
}
