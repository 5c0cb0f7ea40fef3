/*
 * Stand-in for the vendor's validated crypto module com.sf.cmvp (not
 * available to us). The real work is done on BouncyCastle and the JDK.
 * Only the members used by the Security library are provided.
 */
package com.sf.cmvp;

/**
 * Parameters for public-key operations. The keys are DER encoded:
 * X.509 SubjectPublicKeyInfo for the public key, PKCS#8 for the private key.
 */
public class PKEY_PARAM {

	int pkeyID;
	int rsaKeyBit;
	int encID;
	int hashID;
	byte[] pubkey;
	byte[] privkey;

	public void setPkeyID(int pkeyID) {
		this.pkeyID = pkeyID;
	}

	public void setRsaKeyBit(int rsaKeyBit) {
		this.rsaKeyBit = rsaKeyBit;
	}

	public void setEncID(int encID) {
		this.encID = encID;
	}

	public void setHashID(int hashID) {
		this.hashID = hashID;
	}

	public void setPubkey(byte[] pubkey) {
		this.pubkey = pubkey == null ? null : pubkey.clone();
	}

	public void setPrivkey(byte[] privkey) {
		this.privkey = privkey == null ? null : privkey.clone();
	}
}
