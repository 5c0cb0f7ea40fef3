/*
 * Adapts an SFCrypto engine to the hash provider interface. engineInit passes the hash ID to
 * hash_init. Every update form ends in hash_update with a whole array. engineDoFinal collects
 * hash_final's output through a new ByteArrayOutputStream. engineInit must be called before any
 * update.
 */
package com.lantatro.crypto;

import com.sf.cmvp.SFCrypto;

import java.io.ByteArrayOutputStream;

public class CmvpHashProvider extends HashSpiImpl {
	
	private SFCrypto sfcrypt = null;
	
	protected CmvpHashProvider(){
		super();
		sfcrypt = new SFCrypto();
	}

	/**
	 * @param hashID
	 */
	public void engineInit(int hashID) {
		sfcrypt.hash_init(hashID);
	}
	
	/**
	 * @param input
	 */
	public void engineUpdate(byte input) {
		byte[] data = { input };
		sfcrypt.hash_update(data);
		
	}
	
	/**
	 * @param input
	 */
	public void engineUpdate(byte[] input) {
		sfcrypt.hash_update(input);
	}
	
	/**
	 * @param input
	 * @param inputOffset
	 * @param inputLen
	 */
	public void engineUpdate(byte[] input, int inputOffset, int inputLen) {
		// The slice is copied into an array of exact size because hash_update is called with a
		// whole array.
		byte[] tmp = new byte[inputLen];
		System.arraycopy(input, inputOffset, tmp, 0, inputLen);
		this.engineUpdate(tmp);
		
	}

	/**
	 * @return
	 */
	public byte[] engineDoFinal(){

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		sfcrypt.hash_final(baos);
		
		return baos.toByteArray();
	}

	/**
	 * Does nothing; the engine keeps its state until the next engineInit.
	 */
	public void engineClear() {
	}
}
