/*
 * Forwards every update to one Has160 instance created in the constructor and returns its digest.
 * engineInit ignores the hash ID and engineClear does nothing, so the provider itself never resets
 * that instance.
 */
package com.lantatro.crypto;

public class HashProvider extends HashSpiImpl {
	
	private Has160 has160 = null;
	
	protected HashProvider(){
		super();
		has160 = new Has160();
	}

	/**
	 * @param hashID
	 */
	public void engineInit(int hashID) {
	}
	
	/**
	 * @param input
	 */
	public void engineUpdate(byte input) {
		has160.update(input);
	}
	
	/** 
	 * @param input
	 */
	public void engineUpdate(byte[] input) {
		// Passes the whole array; a null input fails here with NullPointerException.
		has160.update(input, 0, input.length);
	}
	
	/**
	 * @param input
	 * @param inputOffset
	 * @param inputLen
	 */
	public void engineUpdate(byte[] input, int inputOffset, int inputLen) {
		has160.update(input, inputOffset, inputLen);
	}

	/**
	 * @return
	 */
	public byte[] engineDoFinal(){
		return has160.digest();
	}

	public void engineClear() {
	}
}
