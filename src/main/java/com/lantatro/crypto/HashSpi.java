package com.lantatro.crypto;

public interface HashSpi {
	
	/**
	 * 
	 * @param HashID
	 */
	public void engineInit(int HashID);
	
	/**
	 * 
	 * @param input
	 */
	public void engineUpdate(byte input);
	
	/**
	 * 
	 * @param input
	 */	
	public void engineUpdate(byte[] input);
	
	/**
	 * 
	 * @param input
	 * @param inputOffset
	 * @param inputLen
	 */
	public void engineUpdate(byte[] input, int inputOffset, int inputLen);

	/**
	 * 
	 * @return
	 */
	public byte[] engineDoFinal();
	
	public void engineClear();
}
