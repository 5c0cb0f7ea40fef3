/*
 * Wraps an SFCrypto engine as a cipher provider. engineInit stores the mode and a copy of the key.
 * It then fills one CIPHER_PARAM with fixed cipher, mode and padding IDs, using the key bytes as
 * both IV and secret key, and starts the engine for encryption or decryption. engineUpdate and
 * engineDoFinal copy the requested input slice, run it through the engine into a shared
 * ByteArrayOutputStream and take the result from it. A finally block resets that stream after
 * every call, so it carries no bytes between calls. The engine is set up only in engineInit, so
 * init must come before any update or doFinal.
 */
package com.lantatro.crypto;

import com.sf.cmvp.CIPHER_PARAM;
import com.sf.cmvp.SFCrypto;
import com.lantatro.security.ByteArrayKey;
import com.lantatro.security.Key;

import java.io.ByteArrayOutputStream;

public class AriaProvider extends CipherSpiImpl {

	/**
	 * One engine per provider; the state set by engineInit stays in effect for every later update
	 * and doFinal until the next init.
	 */
	private SFCrypto sfcrypt = null;
	private CIPHER_PARAM cpParam = null;
	private ByteArrayOutputStream baos = null;

	protected AriaProvider() {
		super();
		sfcrypt = new SFCrypto();
		cpParam =  new CIPHER_PARAM();
		baos = new ByteArrayOutputStream();
	}

	/**
	 * @param opmode
	 * @param key
	 * @throws CipherException
	 */
	public void engineInit(int opmode, byte[] key) throws CipherException {
		// This check sits outside the try, so the caller gets this message with code 4020 and not
		// a rewrapped one.
		if( key == null)
			throw new CipherException(4020 ,"init() FAIL - key is null" );
		
		try {
			
			// Mode is stored first because engineUpdate and engineDoFinal branch on it; any opmode
			// other than ENCRYPT_MODE leads to decrypt_init.
			engineSetMode(opmode);
			
			// This private copy is what engineGetKey hands out; cpParam is passed the caller's
			// array itself.
			this.key = new byte[key.length];
			System.arraycopy(key, 0, this.key, 0, key.length);
			
			cpParam.setCipherID(12);
			cpParam.setModeID(2);
			cpParam.setPaddingID(4);
			cpParam.setIVec(key);
			cpParam.setSKey(key);
			
			if(opmode == Cipher.ENCRYPT_MODE)
				sfcrypt.encrypt_init(cpParam);
			else
				sfcrypt.decrypt_init(cpParam);
			
		} catch(Exception ex){
			throw new CipherException(4020, ex.toString());
		}

	}

	/**
	 * @param opmode
	 * @param key
	 * @throws CipherException
	 */
	public void engineInit(int opmode, Key key) throws CipherException {
		if( key == null)
			throw new CipherException(4020 ,"init() FAIL - key is null" );
		
		try {
			
			engineSetMode(opmode);
			
			// Any other Key type is skipped without error: the mode is updated, but the engine is
			// not initialized and the stored key keeps its old value.
			if( key instanceof ByteArrayKey ){
				byte[] securityKey = ((ByteArrayKey)key).getKey();
				
				this.key = new byte[securityKey.length];
				System.arraycopy(securityKey, 0, this.key, 0, securityKey.length);
				
				cpParam.setCipherID(12);
				cpParam.setModeID(2);
				cpParam.setPaddingID(4);
				cpParam.setIVec(securityKey);
				cpParam.setSKey(securityKey);
				
				if(opmode == Cipher.ENCRYPT_MODE)
					sfcrypt.encrypt_init(cpParam);
				else
					sfcrypt.decrypt_init(cpParam);
			}
			
		} catch(Exception ex){
			throw new CipherException(4020, ex.toString());
		}
	}

	/**
	 * @return
	 */
	public byte[] engineGetKey() {
		// Returns a copy so callers cannot change the stored key; before any successful init this
		// is an empty array.
		if( key != null ) {
			byte[] _key = new byte[key.length];
			System.arraycopy(key, 0, _key, 0, key.length);
			return _key;
		}
		return new byte[0];
	}

	/**
	 * @param input
	 * @param inputOffset
	 * @param inputLen
	 * @return
	 * @throws CipherException
	 */
	public byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) throws CipherException {
		try {
			// An empty slice is thrown as 4030, but the catch below rewraps it as 4040 with the
			// original text inside.
			if( inputLen <= 0 || inputOffset < 0)
				throw new CipherException(4030 ,"update() FAIL - inputLen(" + inputLen+ ") <= 0 or inputOffset(" +inputOffset+")  < 0" );			

			// Example: input length 10, offset 4, len 8 gives 6 < 8, so it is rejected; a null
			// input fails here with NullPointerException, which also becomes 4040.
			if( (input.length - inputOffset) < inputLen)
				throw new CipherException(4030 ,"update() FAIL - ( " +input.length + " - " + inputOffset + " < " + inputLen + " )" );
			
			byte[] inBuf = new byte[inputLen];
			System.arraycopy(input, inputOffset, inBuf, 0, inputLen);
			
			byte[] output = null;
			// The output is captured after encrypt_update and before encrypt_final; anything
			// encrypt_final writes to baos is dropped by the reset in finally.
			if(mode == Cipher.ENCRYPT_MODE){
				sfcrypt.encrypt_update(baos, inBuf);
				output = baos.toByteArray();
				sfcrypt.encrypt_final(baos);
					
			}
			else{
				sfcrypt.decrypt_update(baos, inBuf);			
				output = baos.toByteArray();
				// The return value of decrypt_final is not used on this path.
				sfcrypt.decrypt_final(12);
			}
			
			return output;
			
		} catch(Exception ex){
			throw new CipherException(4040, ex.toString());
		} finally {
			// Resetting even on failure keeps a failed call from leaking bytes into the next one.
			baos.reset();
		}
	}

	/**
	 * @param input
	 * @param inputOffset
	 * @param inputLen
	 * @param output
	 * @param outputOffset
	 * @return
	 * @throws CipherException
	 */
	public int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)	throws CipherException {
		// Only outputOffset is checked here; the input is checked by the inner call, and a
		// too-small output array makes arraycopy throw an unchecked IndexOutOfBoundsException.
		if(outputOffset < 0 )
			throw new CipherException(4030 ,"update() FAIL - outputOffset < 0" );
		
		byte[] outBuf = engineUpdate(input, inputOffset, inputLen);
		System.arraycopy(outBuf, 0, output, outputOffset, outBuf.length );
		
		return outBuf.length;
	}

	/**
	 * @param input
	 * @param inputOffset
	 * @param inputLen
	 * @return
	 * @throws CipherException
	 */
	public byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen) throws CipherException {
		
		try {
			
			if( inputLen <= 0 || inputOffset < 0)
				throw new CipherException(4030 ,"doFinal() FAIL - inputLen(" + inputLen+ ") <= 0 or inputOffset(" +inputOffset+")  < 0" );			

			if( (input.length - inputOffset) < inputLen){
				throw new CipherException(4030 ,"doFinal() FAIL - ( " +input.length + " - " + inputOffset + " < " + inputLen + " )" );
			}
			
			byte[] inBuf = new byte[inputLen];
			System.arraycopy(input, inputOffset, inBuf, 0, inputLen);
			
			byte[] output = null;
			if(mode == Cipher.ENCRYPT_MODE)
			{
				// Both update and final write into baos, so the returned ciphertext includes
				// whatever final emits.
				sfcrypt.encrypt_update(baos, inBuf);
				sfcrypt.encrypt_final(baos);
				output = baos.toByteArray();
			
			}
			else
			{
				sfcrypt.decrypt_update(baos, inBuf);
				// The value returned is taken as the number of trailing padding bytes to strip,
				// and a negative value is treated as failure.
				int paddingLength = sfcrypt.decrypt_final(12);
				
				if(paddingLength < 0)
					throw new CipherException(4040 ,"doFinal() FAIL - decrypt_final : " + paddingLength);
				
				// Example: if baos holds 32 bytes and paddingLength is 5, the first 27 bytes are
				// returned as plaintext.
				int plainLength = baos.size() - paddingLength;
						
				output = new byte[plainLength];

				System.arraycopy(baos.toByteArray(), 0, output, 0, plainLength);
			}

			 return output;
			
		} catch(Exception ex) {
			throw new CipherException(4040, ex.toString());
		} finally {
			baos.reset();
		}
	}

	/**
	 * @param input
	 * @param inputOffset
	 * @param inputLen
	 * @param output
	 * @param outputOffset
	 * @return
	 * @throws CipherException
	 */
	public int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws CipherException {
		if(outputOffset < 0 )
			throw new CipherException(4030 ,"doFinal() FAIL - outputOffset < 0" );
		
		byte[] outBuf = engineDoFinal(input, inputOffset, inputLen);
		System.arraycopy(outBuf, 0, output, outputOffset, outBuf.length );
		return outBuf.length;
	}

	/**
	 * Does nothing; the engine state and stored key remain after a clear.
	 */
	public void engineClear() {
	}
}
