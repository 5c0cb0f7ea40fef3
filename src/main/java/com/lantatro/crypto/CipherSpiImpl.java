/*
 * Base for cipher providers, holding the mode, which defaults to encryption, and the key bytes
 * that subclasses set and read.
 */
package com.lantatro.crypto;

public abstract class CipherSpiImpl implements CipherSpi {

	protected int mode = Cipher.ENCRYPT_MODE;
	protected byte[] key;
	
	protected CipherSpiImpl()
	{
	}
	
	public void engineSetMode(int mode)
	{
		this.mode = mode;
	}
}
