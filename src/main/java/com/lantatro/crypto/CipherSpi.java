package com.lantatro.crypto;

import com.lantatro.security.Key;

public interface CipherSpi {

	/**
	 * 
	 * @param opmode
	 * @param key
	 * @throws CipherException
	 */
	public void engineInit(int opmode, byte[] key) throws CipherException;
	
	/**
	 * 
	 * @param opmode
	 * @param key
	 * @throws CipherException
	 */
	public void engineInit(int opmode, Key key) throws CipherException;
	
	/**
	 * 
	 * @param mode
	 */
	public void engineSetMode(int mode);
	
	/**
	 * 
	 * @return
	 */
	public byte[] engineGetKey();
	
	/**
	 * 
	 * @param input
	 * @param inputOffset
	 * @param inputLen
	 * @return
	 * @throws CipherException
	 */
	public byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) throws CipherException;
	
	/**
	 * 
	 * @param input
	 * @param inputOffset
	 * @param inputLen
	 * @param output
	 * @param outputOffset
	 * @return
	 * @throws CipherException
	 */
	public int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)	throws CipherException;
	
	/**
	 * 
	 * @param input
	 * @param inputOffset
	 * @param inputLen
	 * @return
	 * @throws CipherException
	 */
	public byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen) throws CipherException;
	
	/**
	 * 
	 * @param input
	 * @param inputOffset
	 * @param inputLen
	 * @param output
	 * @param outputOffset
	 * @return
	 * @throws CipherException
	 */
	public int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws CipherException;
	
	public void engineClear();
}
