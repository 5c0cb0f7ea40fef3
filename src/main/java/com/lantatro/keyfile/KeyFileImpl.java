package com.lantatro.keyfile;

import com.lantatro.crypto.Cipher;
import com.lantatro.crypto.CipherException;
import com.lantatro.crypto.SCBase64;
import com.lantatro.util.Log;
import com.lantatro.util.PropertyManager;
import com.lantatro.util.Util;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * KeyFIle 의 ABSTRACT 클래스 - 공통 필드 & 함수 묶음
 */
public abstract class KeyFileImpl implements KeyFile {

    public static final int T_MAC_KEY=0x0001;
    public static final int T_DAC_KEY=0x0006;
    public static final int T_GRADE_KEY=0x0008;
    public static final int T_DUTY_KEY=0x0010;

    public static final int VERSION_3=3;
    public static final int VERSION_4=4;

    protected Util util;

    protected File file;
    protected Hashtable hashtable=null;

    protected byte[] tMasterKey;

    protected int keyBlockCount=1;

    protected char[] tMasterPrivateKey=null;
    protected char[] tMasterPublicKey=null;

    protected String algorithm;

    private long lastModified;

    protected byte[] systemIP;

    private static byte[] headKey=null;

    static {
        // 16바이트 헤더 키 (HEADER_KEY_PLACEHOLDER)
        headKey=new byte[16];
    }

    /**
     * <ul>
     * <li>keyfile 로드 & init 함수
     * </ul>
     * @param fileName void
     * @throws KeyFileException
     */
    public KeyFileImpl(String fileName) throws KeyFileException {
        util=Util.getInstance();
        file=new File(fileName);
        hashtable=new Hashtable();
        parse();
        lastModified=file.lastModified();
    }

    /**
     * @see com.lantatro.keyfile.KeyFile#getKeyList()
     */
    public Hashtable getKeyList() {
        return new Hashtable();
    }

    /**
     * <ul>
     * <li>keyfile 의 file 객체를 가져오는 함수
     * </ul>
     * @return File
     */
    public File getFile() {
        return file;
    }

    /**
     * <ul>
     * <li>keyfile 의 keyList 를 clear 하는 함수
     * </ul>
     * @see com.lantatro.keyfile.KeyFile#clear()
     */
    public void clear() {
        hashtable.clear();
    }

    /**
     * <ul>
     * <li>keyfile 의 keyList 개수를 리턴하는 함수
     * </ul>
     * @see com.lantatro.keyfile.KeyFile#getKeyCount()
     */
    public int getKeyCount() {
        return hashtable.size();
    }

    /**
     * <ul>
     * <li>keyfile 의 keyblock 개수를 리턴하는 함수
     * </ul>
     * @see com.lantatro.keyfile.KeyFile#getKeyBlockCount()
     */
    public int getKeyBlockCount() {
        return keyBlockCount;
    }

    /**
     * <ul>
     * <li>keyfile 의 keyList 개수를 리턴하는 함수
     * </ul>
     * @see com.lantatro.keyfile.KeyFile#getRequestKeyCount()
     */
    public int getRequestKeyCount() {
        return getKeyCount();
    }

    /**
     * <ul>
     * <li>keyfile 의 최근 수정일을 리턴하는 함수
     * </ul>
     * @see com.lantatro.keyfile.KeyFile#getLastModified()
     */
    public long getLastModified() {
        return lastModified;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    /**
     * <ul>
     * <li>keyfile 에 존재하는 특정 ID 의 키값을 리턴하는 함수
     * </ul>
     * @param a_opmode
     * @param algorithm
     * @param a_id
     * @return byte[]
     * @throws KeyFileException
     * @see com.lantatro.keyfile.KeyFile#getKey(int, java.lang.String, java.lang.String)
     */
    public byte[] getKey(int a_opmode, String algorithm, String a_id) throws KeyFileException {
        Cipher cipher;

        try {
            if ("RSA".compareTo(algorithm) == 0) {
                if (getVersion() < VERSION_4) {
                    throw new KeyFileException(3050, "NOT_SUPPORT_ALGORITHM : " + algorithm);
                }

                char[] tKey=null;

                if (a_opmode == KeyFile.MAC_KEY) {
                    tKey=getValueCharArray(a_id, "publicKey");
                } else {
                    tKey=getValueCharArray(a_id, "privateKey");
                }

                return SCBase64.decode(tKey);
            } else {
                byte[] tKey=getValue(a_id, "key");

                cipher=Cipher.getInstance(algorithm);
                cipher.init(Cipher.DECRYPT_MODE, headKey);

                return cipher.update(tKey);
            }
        } catch (CipherException e) {
            Log.getInstance().out(e);
            throw new KeyFileException(e.getExceptionNo());
        }
    }

    /**
     * <ul>
     * <li>keyfile 의 keyList 해쉬에 특정 ID 에 매핑된 객체중 설정된 필드의 값을 byte[] 형태로 리턴
     * <li>만약 설정된 필드가 존재하지 않거나, datatype 이 byte[] type 이 아니면 null 리턴
     * </ul>
     * @param a_id
     * @param a_key
     * @return byte[]
     * @throws KeyFileException
     * @see com.lantatro.keyfile.KeyFile#getValue(java.lang.String, java.lang.String)
     */
    public byte[] getValue(String a_id, String a_key) throws KeyFileException {
        if (containsKey(a_id) == false) {
            throw new KeyFileException(3001, "getValue(" + a_id + ", " + a_key + ")");
        }

        if ("id".compareTo(a_key) == 0) {
            return a_id.getBytes();
        }

        Object obj=null;
        Class cls=null;
        Field field=null;
        byte[] tmp=null;

        try {
            obj=hashtable.get(new String(a_id).toLowerCase()); // KEYFILE 항목에 대소문자 구별(X)
            cls=obj.getClass();
            field=cls.getField(a_key);

            if (field.get(obj) instanceof char[]) {
                return null;
            } else {
                tmp=(byte[]) field.get(obj);
            }

            return tmp;
        } catch (NoSuchFieldException e) {
            return null;
        } catch (Exception e) {
            Log.getInstance().out(e);
            throw new KeyFileException(-61);
        }
    }

    /**
     * <ul>
     * <li>keyfile 의 keyList 해쉬에 특정 ID 에 매핑된 객체중 설정된 필드의 값을 char[] 형태로 리턴
     * <li>만약 설정된 필드가 존재하지 않거나, datatype 이 char[] type 이 아니면 null 리턴
     * </ul>
     * @param a_id
     * @param a_key
     * @return char[]
     * @throws KeyFileException
     * @see com.lantatro.keyfile.KeyFile#getValueCharArray(java.lang.String, java.lang.String)
     */
    public char[] getValueCharArray(String a_id, String a_key) throws KeyFileException {
        if (containsKey(a_id) == false) {
            throw new KeyFileException(3001, "getValueCharArray(" + a_id + ", " + a_key + ")");
        }

        Object obj=null;
        Class cls=null;
        Field field=null;
        char[] tmp=null;

        try {
            obj=hashtable.get(new String(a_id).toLowerCase()); // KEYFILE 항목에 대소문자 구별(X)
            cls=obj.getClass();
            field=cls.getField(a_key);

            if (field.get(obj) instanceof byte[]) {
                return null;
            } else {
                tmp=(char[]) field.get(obj);
            }

            return tmp;
        } catch (NoSuchFieldException e) {
            return null;
        } catch (Exception e) {
            Log.getInstance().out(e);
            throw new KeyFileException(-61);
        }
    }

    /**
     * <ul>
     * <li>keyfile 의 keyList 에 특정 ID 가 존재하는지 확인하는 함수
     * </ul>
     * @param a_id
     * @return boolean
     * @see com.lantatro.keyfile.KeyFile#containsKey(java.lang.String)
     */
    public boolean containsKey(String a_id) {
        return hashtable.containsKey(new String(a_id).toLowerCase());
    }

    public byte[] getHeaderKey() {
        return headKey;
    }

    /**
     * <ul>
     * <li>keyfile 의 초기 Master key 값을 리턴하는 함수
     * </ul>
     * @return byte[]
     * @throws KeyFileException
     * @see com.lantatro.keyfile.KeyFile#getMasterKey(int, java.lang.String)
     */
    public byte[] getMasterKey(int a_opmode, String algorithm) throws KeyFileException {
        try {
            if ("RSA".compareTo(algorithm) == 0) {
                if ((tMasterPrivateKey == null) || (tMasterPublicKey == null)) {
                    throw new KeyFileException(3050, "NOT_SUPPORT_ALGORITHM : " + algorithm);
                }

                if (a_opmode == KeyFile.MAC_KEY) {
                    return SCBase64.decode(tMasterPublicKey);
                } else {
                    return SCBase64.decode(tMasterPrivateKey);
                }
            } else {
                Cipher cipher=Cipher.getInstance(algorithm);
                cipher.init(Cipher.DECRYPT_MODE, headKey);

                return cipher.update(tMasterKey);
            }
        } catch (CipherException e) {
            Log.getInstance().out(e);
            throw new KeyFileException(e.getExceptionNo());
        }
    }

    /**
     * <ul>
     * <li>대미문서 암호화 키에 대해, 초기 Master Key 사용연부
     * </ul>
     * @param in
     * @param algorithm
     * @return boolean
     * @throws KeyFileException
     * @see com.lantatro.keyfile.KeyFile#compareMasterKey(byte[], java.lang.String)
     */
    public boolean compareMasterKey(byte[] in, String algorithm) throws KeyFileException {
        String tKeyHead=null;

        if (tMasterKey == null) {
            return false;
        }

        if (in == null) {
            return false;
        }

        try {
            byte[] tBuf=null;

            Cipher cipher=Cipher.getInstance(algorithm);
            byte[] masterKey=getMasterKey(KeyFile.DAC_KEY, algorithm);
            cipher.init(Cipher.DECRYPT_MODE, masterKey);
            tBuf=cipher.update(in);
            tKeyHead=new String(tBuf, 0, 16);

            return ("ENCDOCUMENTKEY02".compareTo(tKeyHead) == 0);
        } catch (Exception e) {
            Log.getInstance().out(e);
            throw new KeyFileException(1);
        }
    }

    /**
     * <ul>
     * <li>keyfile 의 keyList 해쉬의 항목을 테스트시 이용하기 위한 함수
     * </ul>
     * void
     */
    protected void printKeys() {
        Enumeration enums=hashtable.keys();

        while (enums.hasMoreElements()) {
            System.out.println(":" + (String) enums.nextElement() + ":");
        }
    }

    /**
     * <ul>
     * <li>대미문서 암호화 키를 복호화하여 문서 암호화 키를 리턴하는 함수
     * </ul>
     * @param a_id
     * @param a_masterEncKey
     * @param a_categoryEncKey
     * @param algorithm
     * @return byte[]
     * @throws KeyFileException
     * @see com.lantatro.keyfile.KeyFile#getDocuEncKey(java.lang.String, byte[], byte[],
     *      java.lang.String)
     */
    public byte[] getDocuEncKey(String a_id, byte[] a_masterEncKey, byte[] a_categoryEncKey, String algorithm)
            throws KeyFileException {
        byte[] tBuf=null;
        byte[] encKey=new byte[16];

        try {
            String tKeyHead=null;
            Cipher cipher=Cipher.getInstance(algorithm);

            // MASTER키 검증
            if (PropertyManager.getInstance().readInteger("UseMasterKey", 0) != 0) {
                Log.getInstance().out("keyfile", "KeyFileImpl.getDocuEncKey() - UseMasterKey");
                if (KeyFileManager.getInstance().isUseMasterKey(tMasterKey) == true) {
                    byte[] masterKey=getMasterKey(KeyFile.DAC_KEY, algorithm);
                    cipher.init(Cipher.DECRYPT_MODE, masterKey);
                    tBuf=cipher.update(a_masterEncKey);
                    tKeyHead=new String(tBuf, 0, 16);

                    if ("ENCDOCUMENTKEY02".compareTo(tKeyHead) == 0) {
                        System.arraycopy(tBuf, 16, encKey, 0, 16);
                        return encKey;
                    }
                }
            }

            byte[] categoryKey=getKey(KeyFile.DAC_KEY, algorithm, a_id);
            cipher.init(Cipher.DECRYPT_MODE, categoryKey);
            tBuf=cipher.update(a_categoryEncKey);
            tKeyHead=new String(tBuf, 0, 16);

            if ("ENCDOCUMENTKEY02".compareTo(tKeyHead) == 0) {
                System.arraycopy(tBuf, 16, encKey, 0, 16);
                return encKey;
            }
        } catch (KeyFileException e) {
            throw e;
        } catch (Exception e) {
            Log.getInstance().out(e);
            throw new KeyFileException(1);
        }

        throw new KeyFileException(3002, "getDocuEncKey(" + a_id + ", " + algorithm + ")");
    }

    /**
     * @see com.lantatro.keyfile.KeyFile#isUpdate()
     */
    public boolean isUpdate() {
        return (lastModified != file.lastModified());
    }

    /**
     * <ul>
     * <li>keyList 에서 임의의 ID 하나를 리턴하는 함수
     * </ul>
     * @return String
     * @see com.lantatro.keyfile.KeyFile#getRandomID()
     */
    public String getRandomID() {
        int keyCount=hashtable.size();
        String randomID="";

        if (keyCount > 0) {
            int randx=(int) (Math.random() * keyCount) % keyCount;
            Enumeration enums=hashtable.keys();
            for (int i=0; i < randx; i++) {
                if (enums.hasMoreElements()) {
                    enums.nextElement();
                }
            }

            if (enums.hasMoreElements()) {
                randomID=(String) enums.nextElement();
            }
        }

        return randomID;
    }

    /**
     * <ul>
     * <li>keyfile 의 keyBlock 의 keyType 을 리턴하는 함수(3 type)
     * </ul>
     * @return int
     * @throws KeyFileException
     * @see com.lantatro.keyfile.KeyFile#getKeyType()
     */
    public abstract int getKeyType() throws KeyFileException;

    /**
     * <ul>
     * <li>keyfile 의 버전을 리턴하는 함수
     * </ul>
     * @see com.lantatro.keyfile.KeyFile#getVersion()
     */
    public abstract int getVersion();

    public abstract String getServerID();

    public abstract String getServerName();

    public abstract void checkService(String sessionServiceName) throws Exception;

    /**
     * <ul>
     * <li>키파일 & mac/dac 테이블 복호화 한 결과로 keyList 파싱하는 함수
     * </ul>
     * @throws KeyFileException void
     */
    protected abstract void parse() throws KeyFileException;

}
