package com.lantatro.crypto;

import com.sf.cmvp.PKEY_PARAM;
import com.sf.cmvp.SFCrypto;
import com.lantatro.security.ByteArrayKey;
import com.lantatro.security.Key;

import java.io.ByteArrayOutputStream;

/**
 * 공개키 방식의 RSA 클래스<br><br>
 * 대칭키 방식으로는 <code>com.lantatro.crypto.RijndaelProvider</code> 클래스를 사용한다.
 * 
 * @see RijndaelProvider
 */
public class RSAProvider extends CipherSpiImpl {

    private SFCrypto                sfcrypt = null;

    private PKEY_PARAM              pKeyParam = null;

    private ByteArrayOutputStream   baos = null;


    /** Constructor */
    protected RSAProvider() {
        sfcrypt = new SFCrypto();
        pKeyParam = new PKEY_PARAM();
        baos = new ByteArrayOutputStream();
    }


    /**
     * Encryption/Decryption을 수행하는 Engine을 초기화한다.
     * <br><br><code>engineInit(int, byte[])</code> 메소드로 초기화한후
     * <code>engineUpdate()</code>, <code>engineDoFinal()</code> 메소드로
     * Encryption/Decryption을 수행할 수 있다.
     * 
     * @param   opmode, key
     * 
     * @see     CipherException
     * @see     #engineGetKey
     * @see     #engineUpdate
     * @see     #engineDoFinal
     * @see     #engineClear
     * 
     * @throws  CipherException
     */
    public void engineInit(int opmode, byte[] key) throws CipherException {
        if(key == null) {
            throw new CipherException(4020, "init() FAIL - key is null");
        }
        
        try {   
            engineSetMode(opmode);

            //key
            this.key = new byte[key.length];
            System.arraycopy(key, 0, this.key, 0, key.length);

            //모듈의 초기화에 필요한 공용 인수  
            pKeyParam.setPkeyID(1);
            pKeyParam.setRsaKeyBit(256);
            pKeyParam.setEncID(3);
            pKeyParam.setHashID(4);

           if(this.mode == Cipher.ENCRYPT_MODE)             //공개키 설정  : 암호화
                pKeyParam.setPubkey(this.key);
            else                                           //개인키 설정  : 복호화
                pKeyParam.setPrivkey(this.key);

        }
        catch(Exception e){
            throw new CipherException(4020, e.toString());
        }
    }



    /**
     * <code>Key</code>로 Encryption/Decryption을 수행하는 Engine을 초기화한다.
     * <br><br><code>ByteArrayKey</code>인 경우에만 Key가 설정된다.
     * 
     * @param   opmode, key
     * 
     * @see     CipherException
     * @see     com.lantatro.security.Key
     * @see     #engineGetKey
     * @see     #engineUpdate
     * @see     #engineDoFinal
     * @see     #engineClear
     * 
     * @throws  CipherException
     */
    public void engineInit(int opmode, Key key) throws CipherException {
        if(key == null) {
            throw new CipherException(4020, "init() FAIL - key is null");
        }
        
        try {   
            engineSetMode(opmode);

            //key
            if(key instanceof ByteArrayKey) {
                byte[] securityKey = ( (ByteArrayKey) key).getKey();
                this.key = new byte[securityKey.length];
                System.arraycopy(securityKey, 0, this.key, 0, securityKey.length);

                //모듈의 초기화에 필요한 공용 인수  
                pKeyParam.setPkeyID(1);
                pKeyParam.setRsaKeyBit(256);
                pKeyParam.setEncID(3);
                pKeyParam.setHashID(4);

                if(this.mode == Cipher.ENCRYPT_MODE)           //공개키 설정  : 암호화
                    pKeyParam.setPubkey(this.key);
                else                                           //개인키 설정  : 복호화
                    pKeyParam.setPrivkey(this.key);
            }
        }
        catch(Exception e){
            throw new CipherException(4020, e.toString());
        }
    }



    /**
     * 초기화에 사용된 Key 배열의 복사본을 반환한다.
     * <br><br>Key가 없으면 길이 0인 배열을 반환한다.
     * 
     * @return  key
     * 
     * @see #engineInit
     */
    public byte[] engineGetKey() {
        if(this.key != null) {
            byte[] _key = new byte[this.key.length];
            System.arraycopy(this.key, 0, _key, 0, this.key.length);
            return _key;
        }
        
        return new byte[0];
    }



    /**
     * Encryption/Decryption을 수행한다.
     * 
     * @param   input, inputOffset, inputLen
     * @return  output
     * 
     * @see     #engineInit
     * @see     #engineDoFinal
     * @see     #engineGetKey
     * @see     #engineClear
     * @see     CipherException
     * 
     * @throws  CipherException
     */
    public byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) throws CipherException {
        try {
            if(inputLen <= 0 || inputOffset < 0) {
                throw new CipherException(4030, "update() FAIL - inputLen(" + inputLen + ") <= 0 or inputOffset(" + inputOffset + ")  < 0");
            } else if(input.length - inputOffset < inputLen) {
                throw new CipherException(4030, "update() FAIL - ( " + input.length + " - " + inputOffset + " < " + inputLen + " )");
            }

            byte[] inBuf = new byte[inputLen];
            System.arraycopy(input, inputOffset, inBuf, 0, inputLen);
    
            //Encryption/Decryption
            int encRet = 0;
            byte[] output = null;
            if(this.mode == Cipher.ENCRYPT_MODE) {// Encryption
                encRet = sfcrypt.RSA_encrypt(baos, inBuf ,pKeyParam);
                if(encRet != 0) {
                    throw new CipherException(4040, "update() FAIL - RSA_encrypt : " + encRet);
                }
                output = baos.toByteArray();
            } else {// Decryption
                encRet = sfcrypt.RSA_decrypt(baos, inBuf, pKeyParam);
                if(encRet != 0) {
                    throw new CipherException(4040, "update() FAIL - RSA_decrypt : " + encRet);
                }
                output = baos.toByteArray();
            }
            
            return output;
        }
        catch(Exception e){
            throw new CipherException(4040, e.toString());
        }
        finally {
            baos.reset();
        }
    }



    /**
     * Encryption/Decryption을 수행하고 결과를 <code>output</code>의 <code>outputOffset</code>부터 복사한다.
     * 
     * @param   input, inputOffset, inputLen, output, outputOffset
     * @return  outBuf.length
     * 
     * @see     #engineInit
     * @see     #engineUpdate
     * @see     #engineDoFinal
     * @see     #engineGetKey
     * @see     #engineClear
     * @see     CipherException
     * 
     * @throws  CipherException
     */
    public int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws CipherException{
        if(outputOffset < 0)
            throw new CipherException(4030, "update() FAIL - outputOffset < 0");
        
        byte[] outBuf = engineUpdate(input, inputOffset, inputLen);
        System.arraycopy(outBuf, 0, output, outputOffset, outBuf.length);
        return outBuf.length;
    }



    /**
     * 마지막으로 호출시 입력된 데이터를 처리하고 암/복호를 수행한다.
     * 
     * @param   input, inputOffset, inputLen
     * @return  output
     * 
     * @see     #engineInit
     * @see     #engineUpdate
     * @see     #engineGetKey
     * @see     #engineClear
     * @see     CipherException
     * 
     * @throws  CipherException
     */
    public byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen) throws CipherException{
        try{
            if(inputLen <= 0 || inputOffset < 0) {
                throw new CipherException(4030, "doFinal() FAIL - inputLen(" + inputLen + ") <= 0 or inputOffset(" + inputOffset + ")  < 0");
            } else if(input.length - inputOffset < inputLen) {
                throw new CipherException(4030, "doFinal() FAIL - ( " + input.length + " - " + inputOffset + " < " + inputLen + " )");
            }

            byte[] inBuf = new byte[inputLen];
            System.arraycopy(input, inputOffset, inBuf, 0, inputLen);

            //Encrypt or Decrypt
            int encRet = 0;
            byte[] output = null;
            if(this.mode == Cipher.ENCRYPT_MODE) {// Encryption
                encRet = sfcrypt.RSA_encrypt(baos, inBuf ,pKeyParam);
                if(encRet != 0) {
                    throw new CipherException(4040, "doFinal() FAIL - RSA_encrypt : " + encRet);
                }
                output = baos.toByteArray();
            } else {// Decryption
                encRet = sfcrypt.RSA_decrypt(baos, inBuf, pKeyParam);
                if(encRet != 0) {
                    throw new CipherException(4040, "doFinal() FAIL - RSA_decrypt : " + encRet);
                }
                output = baos.toByteArray();
            }

            return output;
        }
        catch(Exception e){
            throw new CipherException(4040, e.toString());
        }
        finally {
            baos.reset();
        }
    }



    /**
     * 마지막으로 호출시 입력된 데이터를 처리하고 암/복호를 수행한 결과를
     * <code>output</code>의 <code>outputOffset</code>부터 복사한다.
     * 
     * @param   input, inputOffset, inputLen, output, outputOffset
     * @return  outBuf.length
     * 
     * @see     #engineInit
     * @see     #engineUpdate
     * @see     #engineDoFinal
     * @see     #engineGetKey
     * @see     #engineClear
     * @see     CipherException
     * 
     * @throws  CipherException
     */
    public int engineDoFinal( byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset ) throws CipherException {
        if(outputOffset < 0)
            throw new CipherException(4030, "doFinal() FAIL - outputOffset < 0");
        
        byte[] outBuf = engineDoFinal(input, inputOffset, inputLen);
        System.arraycopy(outBuf, 0, output, outputOffset, outBuf.length);
        return outBuf.length;
    }



    public void engineClear() {
    }

}
