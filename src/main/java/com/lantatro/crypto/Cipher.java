package com.lantatro.crypto;

import com.lantatro.security.Key;

public class Cipher {
	
	public static final int ENCRYPT_MODE = 0;
	public static final int DECRYPT_MODE = 1;
	
	private CipherSpi cipherSpi = null;
	private String transformation = null;
	
	/**
	 * 
	 * @param cipherSpi
	 * @param transformation
	 */
	protected Cipher(CipherSpi cipherSpi, String transformation){
		this.cipherSpi = cipherSpi;
		this.transformation = transformation;
	}
	
	/**
	 * 
	 * @param opmode
	 * @param key
	 * @throws CipherException
	 */
	public void init(int opmode, byte[] key) throws CipherException {
		cipherSpi.engineInit(opmode, key);
	}
	
	/**
	 * 
	 * @param opmode
	 * @param key
	 * @throws CipherException
	 */
	public void init(int opmode, Key key) throws CipherException {
		cipherSpi.engineInit(opmode, key);
	}
	
	/**
	 * 
	 * @return
	 */
	public byte[] getKey() {
		return cipherSpi.engineGetKey();
	}
	
	/**
	 * 
	 * @return
	 */
	public String getAlgorithm() {
		return this.transformation;
	}
	
	/**
	 * 
	 * @param input
	 * @return
	 * @throws CipherException
	 */
	public byte[] update(byte[] input) throws CipherException {
		return cipherSpi.engineUpdate(input, 0, input.length);
	}
	
	/**
	 * 
	 * @param input
	 * @param inputOffset
	 * @param inputLen
	 * @return
	 * @throws CipherException
	 */
	public byte[] update(byte[] input, int inputOffset, int inputLen) throws CipherException {
		return cipherSpi.engineUpdate(input, inputOffset, inputLen);
	}
	
	/**
	 * 
	 * @param input
	 * @param inputOffset
	 * @param inputLen
	 * @param output
	 * @return
	 * @throws CipherException
	 */
	public int update(byte[] input, int inputOffset, int inputLen, byte[] output) throws CipherException {
		return cipherSpi.engineUpdate(input, inputOffset, inputLen, output, 0);
	}
	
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
	public int update(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws CipherException {
		return cipherSpi.engineUpdate(input, inputOffset, inputLen, output, outputOffset);
	}
	
	/**
	 * 
	 * @param input
	 * @return
	 * @throws CipherException
	 */
	public byte[] doFinal(byte[] input) throws CipherException {
		return cipherSpi.engineDoFinal(input, 0, input.length);
	}
	
	/**
	 * 
	 * @param input
	 * @param inputOffset
	 * @param inputLen
	 * @return
	 * @throws CipherException
	 */
	public byte[] doFinal(byte[] input, int inputOffset, int inputLen) throws CipherException {
		return cipherSpi.engineDoFinal(input, inputOffset, inputLen);
	}
	
	/**
	 * 
	 * @param input
	 * @param inputOffset
	 * @param inputLen
	 * @param output
	 * @return
	 * @throws CipherException
	 */
	public int doFinal(byte[] input, int inputOffset, int inputLen, byte[] output) throws CipherException {
		return cipherSpi.engineDoFinal(input, inputOffset, inputLen, output, 0);
	}
	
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
	public int doFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws CipherException {
		return cipherSpi.engineDoFinal(input, inputOffset, inputLen, output, outputOffset);
	}
	
	public void clear() {
		cipherSpi.engineClear();
	}
	
	/**
	 * 
	 * @param transformation
	 * @return
	 * @throws CipherException
	 */
	public static Cipher getInstance(String transformation) throws CipherException {
		
		if( "AES".equals(transformation) )
		{
			return new Cipher(new RijndaelProvider(), transformation);
		}
		else if("ARIA".equals(transformation) )
		{
			try  {
				Class.forName("com.sf.cmvp.SFCrypto");
			}
			catch  (ClassNotFoundException ex) {
				throw new CipherException(4010, ex.toString());
			}
			return new Cipher(new AriaProvider(), transformation);
		}
		else if("RSA".equals(transformation) )
		{
			try  {
				Class.forName("com.sf.cmvp.SFCrypto");
			}
			catch  (ClassNotFoundException ex) {
				throw new CipherException(4010, ex.toString());
			}
			return new Cipher(new RSAProvider(), transformation);
		}
		
		throw new CipherException(4010, "getInstance() - No Such Algorithm Exception : " + transformation);
	}
	
}
