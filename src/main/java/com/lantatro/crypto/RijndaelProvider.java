package com.lantatro.crypto;

import com.lantatro.rijndael.Rijndael_Algorithm;
import com.lantatro.security.ByteArrayKey;
import com.lantatro.security.Key;

import java.security.InvalidKeyException;

/**
 * Rijndael 블록 암호를 사용하는 대칭키 방식의 암/복호화 클래스
 */
public class RijndaelProvider extends CipherSpiImpl {

    private Object sessionKey = null;
    
    private byte[] inBuf = new byte[0];

    private byte[] outBuf = new byte[0];


    /** Constructor */
    protected RijndaelProvider() {
        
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

            //Rijndael Engine Init.
            this.key = new byte[key.length];
            System.arraycopy(key, 0, this.key, 0, key.length);
            sessionKey = Rijndael_Algorithm.makeKey(key, key.length);  //sessionKey
        }
        catch(InvalidKeyException e){
            throw new CipherException(4020);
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
        
        try{
            engineSetMode(opmode);

            //Rijndael Engine Init.
            if(key instanceof ByteArrayKey) {
                byte[] securityKey = ( (ByteArrayKey) key).getKey();
                this.key = new byte[securityKey.length];
                System.arraycopy(securityKey, 0, this.key, 0, securityKey.length);
                sessionKey = Rijndael_Algorithm.makeKey(securityKey, securityKey.length);  //sessionKey     
            }
        }
        catch(InvalidKeyException e){
            throw new CipherException(4020);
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
     * Padding 없이 블록 단위로 Encryption/Decryption을 수행한다.
     * <br><br>출력 Data 길이는 입력된 Data 길이와 같다.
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
        byte[] output = new byte[inputLen];
        engineUpdate(input, inputOffset, inputLen, output, 0);
        return output;
    }



    /**
     * Padding 없이 블록 단위로 Encryption/Decryption을 수행하고 결과를
     * <code>output</code>의 <code>outputOffset</code>부터 <code>inputLen</code>만큼 복사한다.
     * 
     * @param   input, inputOffset, inputLen, output, outputOffset
     * @return  inputLen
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
    public int engineUpdate( byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset ) throws CipherException {
        if(inputLen <= 0 || inputOffset < 0 || outputOffset < 0) {
            throw new CipherException(4030, "update() FAIL - inputLen <= 0 or inputOffset < 0 or or outputOffset < 0");
        } else if(input.length - inputOffset < inputLen) {
            throw new CipherException(4030, "update() FAIL - ( " + input.length + " - " + inputOffset + " < " + inputLen + " )");
        } else if(inBuf.length < inputLen) {
            inBuf = new byte[inputLen];
            outBuf = new byte[inputLen + 16];
        }

        System.arraycopy(input, inputOffset, inBuf, 0, inputLen);
        
        if(mode == Cipher.ENCRYPT_MODE) {   //Encryption
            int ret = Rijndael_Algorithm.blockEncrypt(inBuf, inputLen*8, outBuf, sessionKey);
            if(ret != 1) {
                throw new CipherException(4040, "update() FAIL - blockEncrypt() = " + ret);
            }
        }
        else {  // Decryption
            int ret = Rijndael_Algorithm.blockDecrypt(inBuf, inputLen*8, outBuf, sessionKey);
            if(ret != 1) {
                throw new CipherException(4040, "update() FAIL - blockDecrypt() = " + ret);
            }
        }
        
        System.arraycopy(outBuf, 0, output, outputOffset, inputLen);
        return inputLen;
    }



    /**
     * 마지막으로 호출시 입력된 데이터를 Padding 처리하여 암/복호를 수행한다.
     * <br><br>암호화시 출력 Data 길이는 Padding Length + Original Data Length가 된다.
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
    public byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen) throws CipherException {
        byte[] tempBuf = new byte[inputLen + 16];
        int len = engineDoFinal(input, inputOffset, inputLen, tempBuf, 0);
        byte[] output = new byte[len];
        System.arraycopy(tempBuf, 0, output, 0, output.length);
        return output;
    }



    /**
     * 마지막으로 호출시 입력된 데이터를 Padding 처리하여 암/복호를 수행하고 결과를
     * <code>output</code>의 <code>outputOffset</code>부터 복사한다.
     * <br><br>암호화시 <code>output</code>에는 <code>inputLen</code> + <code>padding_length</code> 만큼의 공간이 필요하다.
     * 
     * @param   input, inputOffset, inputLen, output, outputOffset
     * @return  출력된 Data 길이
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
        if(inputLen <= 0 || inputOffset < 0 || outputOffset < 0) {
            throw new CipherException(4030, "doFinal() FAIL - inputLen <= 0 or inputOffset < 0 or outputOffset < 0");
        } else if(input.length - inputOffset < inputLen) {
            throw new CipherException(4030, "doFinal() FAIL - ( " + input.length + " - " + inputOffset + " < " + inputLen + " )");
        } else if(inBuf.length < inputLen) {
            inBuf = new byte[inputLen];
            outBuf = new byte[inputLen + 16];
        }
        
        System.arraycopy(input, inputOffset, inBuf, 0, inputLen);
        
        int ret;

        if(mode == Cipher.ENCRYPT_MODE) {   //Encryption
            ret = Rijndael_Algorithm.padEncrypt(inBuf, inputLen, outBuf, sessionKey);
            if(ret < 0) {
                throw new CipherException(4040, "doFinal() FAIL - padEncrypt() = " + ret);
            }
        }
        else { // Decryption
            ret = Rijndael_Algorithm.padDecrypt(inBuf, inputLen, outBuf, sessionKey);
            if(ret < 0) {
                throw new CipherException(4040, "doFinal() FAIL - padDecrypt() = " + ret);
            }
        }
        
        System.arraycopy(outBuf, 0, output, outputOffset, ret);
        return ret;
    }



    public void engineClear() {
    }
}
