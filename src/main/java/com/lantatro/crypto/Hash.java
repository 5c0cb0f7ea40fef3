/*
 * Forwards each call to the HashSpi chosen by getInstance. "CMVP" selects CmvpHashProvider after a
 * check that the SFCrypto class can be loaded. "HAS160" selects HashProvider. Any other name,
 * including null, raises HashException 4010. The transformation string is accepted but not stored.
 */
package com.lantatro.crypto;

public class Hash {
	
	private HashSpi hashSpi = null;
	
	protected Hash(HashSpi hashSpi, String transformation){
		this.hashSpi = hashSpi;
	}
	
	/**
	 * 
	 * @param hashID
	 */
	public void init(int hashID){
		hashSpi.engineInit(hashID);
	}
	
	/**
	 * 
	 * @param input
	 */
	public void update(byte input){
		hashSpi.engineUpdate(input);
	}	
	
	public void update(byte[] input){
		hashSpi.engineUpdate(input);
	}
	
	/**
	 * 
	 * @param input
	 * @param inputOffset
	 * @param inputLen
	 */
	public void update(byte[] input, int inputOffset, int inputLen){
		hashSpi.engineUpdate(input, inputOffset, inputLen);
	}

	public byte[] doFinal(){
		return hashSpi.engineDoFinal();
	}

	public void clear() {
		hashSpi.engineClear();
	}
	
	/**
	 * 
	 * @param transformation
	 * @return
	 * @throws HashException
	 */
	public static Hash getInstance(String transformation) throws HashException {
		
		if( "CMVP".equals(transformation) )
		{
			try  {
				// The load check makes a missing engine library show up as HashException 4010
				// rather than a class-loading error when the provider is built.
				Class.forName("com.sf.cmvp.SFCrypto");
			}
			catch  (ClassNotFoundException ex) {
				throw new HashException(4010, ex.toString());
			}
			
			return new Hash(new CmvpHashProvider(), transformation);
		}
		else if("HAS160".equals(transformation) )
		{
			return new Hash(new HashProvider(), transformation);
		}
			
		throw new HashException(4010, "getInstance() - No Such Algorithm Exception : " + transformation);
	}
	
}
