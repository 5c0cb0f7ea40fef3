/*
 * Opens an encrypted file from a path or stream and exposes its header through the inherited
 * EncFileHeader parsing. Path constructors store the file, check that its first 10 bytes form a
 * recognised head string, and only then hand it to parseFromFile with an optional header key.
 * checkAuthInfo then checks a caller's auth block in a fixed order: the stored hash (item 5101),
 * then the DecryptAllowAuth read and edit flags, then, for grade keys, the ExceptDecryptGradeID
 * list. Each failed check throws EncFileException with its own code. The encrypted flag caches a
 * positive signature check.
 */
package com.lantatro.file;

import com.lantatro.util.Log;
import com.lantatro.util.PropertyManager;
import com.lantatro.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class EncFile extends EncFileHeader {

    private File file;
    /**
     * Set only by isEncryptedFile. Once it is true, isEncrypted returns at once and does not
     * reread the file.
     */
    private boolean encrypted;

    /**
     * Passes a null header key on to parseFromFile.
     */
    public EncFile(String a_path) throws EncFileException {
        this(a_path, null);
    }

    /**
     * The file must be assigned before parseHeader runs, because parseHeader reads it. Resetting
     * encrypted forces a fresh signature check.
     */
    public EncFile(String a_path, byte[] a_headKey) throws EncFileException {
        file = new File(a_path);
        encrypted = false;
        parseHeader(a_headKey);
    }

    /**
     * Parses from the stream alone and never assigns file, so getFileName returns "" for such an
     * instance.
     */
    public EncFile(InputStream fis, byte[] in) throws EncFileException {
        parseFromInputStream(fis, null, in);
    }

    public boolean isEncrypted() {
        if (encrypted) {
            return true;
        }
        return isEncryptedFile();
    }

    /**
     * Throws -31 when the path does not exist and -36 when the signature check fails; only a file
     * that passes both is parsed.
     */
    public void parseHeader(byte[] a_headKey) throws EncFileException {
        if (false == file.exists()) {
            throw new EncFileException(-31);
        }
        if (false == isEncrypted()) {
            throw new EncFileException(-36);
        }
        parseFromFile(file, a_headKey);
    }

    public String getFileName() {
        return (file == null) ? ("") : (file.getName());
    }

    public void checkAuthInfo(byte[] a_authInfo) throws EncFileException {
        int idx;
        boolean c_isSameAuthHash;
        byte[] c_authHash = getData(5101);
        byte[] c_decAllowAuth;

        // (1) 복호화 시점 - 전체 VARIABLE 값 체크
        if (a_authInfo == null || c_authHash == null) {
            Log.getInstance().out("ERROR", "checkAuthInfo FAIL - authInfo == null || authHash == null");
            throw new EncFileException(2010);
        }
        // Bytes 0 to 19 hold the hash, byte 20 the read flag and byte 25 the edit flag, and all
        // three are read later.
        if (a_authInfo.length < 48 || c_authHash.length < 20) {
            Log.getInstance().out(
                    "ERROR",
                    "checkAuthInfo FAIL - authInfo.length(" + a_authInfo.length + ") < 48 || authHash.length("
                            + c_authHash.length + ") < 20");
            throw new EncFileException(2010);
        }

        // (2) 복호화 시점 - auth_hash  비교
        c_isSameAuthHash = isCompareAuthHash(a_authInfo);
        if (c_isSameAuthHash == false) {
            throw new EncFileException(2010);
        }

        // (3) 복호화 시점 - 읽기권한 체크
        String tempDecAllow = "00000000";
        // The property must be exactly eight characters of '0' and '1'. Only then does turning
        // every '0' into '1' give "11111111". For example, "10000000" passes, while "1200000"
        // becomes "1211111" and falls back to all zeros, which turns both flag checks off.
        String decAllowAuth = PropertyManager.getInstance().readString("DecryptAllowAuth", "00000000");
        String tempAllow = decAllowAuth.replace('0', '1');
        if (tempAllow.compareTo("11111111") != 0) {
            Log.getInstance().out("ERROR", "Invalid property DecryptAllowAuth : " + decAllowAuth);
            decAllowAuth = tempDecAllow;
        }

        c_decAllowAuth = decAllowAuth.getBytes();

        // A '0' in the first position skips the read check. Any other character must equal
        // authInfo[20] byte for byte, so '1' requires the value 0x31.
        if (c_decAllowAuth[0] != '0') {
            if (c_decAllowAuth[0] != a_authInfo[20]) {
                Log.getInstance().out("ERROR", "checkAuthInfo FAIL - NOT_ALLOW_READ_AUTH: " + a_authInfo[20]);
                throw new EncFileException(6001);
            }
        }

        // (4) 복호화 시점 - 편집권한 체크
        if (c_decAllowAuth[1] != '0') {
            if (c_decAllowAuth[1] != a_authInfo[25]) {
                Log.getInstance().out("ERROR", "checkAuthInfo FAIL - NOT_ALLOW_EDIT_AUTH: " + a_authInfo[25]);
                throw new EncFileException(6003);
            }
        }

        // (5) 복호화 시점 - 예외그룹ID 체크
        String _ExceptDecryptGradeID;
        switch (getKeyType()) {
            case GRADE_KEY:
                _ExceptDecryptGradeID = PropertyManager.getInstance().readString("ExceptDecryptGradeID", "");
                if (_ExceptDecryptGradeID.length() > 0) {
                    String id;
                    // Wrapping the list in ';' and removing whitespace lets each id match only as
                    // a whole token. For example, "A; B" becomes ";A;B;", which matches id "B" but
                    // not "BB".
                    _ExceptDecryptGradeID = ";" + _ExceptDecryptGradeID + ";";
                    _ExceptDecryptGradeID = _ExceptDecryptGradeID.replaceAll("\\p{Space}", "");

                    // Walks every entry of info list 1040 and compares only entries whose DAC_TYPE
                    // is "2" or "7".
                    for (idx = 0; idx < getInfoListCount(1040); ++idx) {
                        String type = getInfo(idx, "DAC_TYPE", 1040);
                        if ("2".equals(type) || "7".equals(type)) {
                            id = getInfo(idx, "DAC_TYPE_ID", 1040);
                            if (_ExceptDecryptGradeID.indexOf(";" + id + ";") != -1) {
                                Log.getInstance().out("INFO", "checkAuthInfo FAIL - id : " + id);
                                throw new EncFileException(6000);
                            }
                        }
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * Reads the first 10 bytes with the platform default charset. A shorter file or any exception
     * leaves the result false.
     */
    private boolean isEncryptedFile() {
        encrypted = false;

        FileInputStream fis = null;
        byte[] head = null;
        String headString = null;

        try {
            fis = new FileInputStream(file);
            int read = 0;

            head = new byte[10];
            read = fis.read(head, 0, head.length);
            if (read == 10) {
                headString = new String(head, 0, 10);
                if (Util.getInstance().isEncHeadString(headString)) {
                    encrypted = true;
                }

                fis.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
        }

        return encrypted;
    }

    /**
     * Compares only the first 20 bytes of each array and returns false if either array is null or
     * shorter than 20.
     */
    private boolean isCompareAuthHash(byte[] authInfo) {
        int idx = 0;
        byte[] c_authHash = null;
        c_authHash = getData(5101);

        if ((authInfo == null) || (authInfo.length < 20) || (c_authHash == null) || (c_authHash.length < 20)) {
            return false;
        }
        Log.getInstance().out("ENCFILE", "authInfo length : " + authInfo.length);
        Log.getInstance().out("ENCFILE", "authHash length : " + c_authHash.length);
        for (idx = 0; idx < 20; idx++) {
            if (authInfo[idx] != c_authHash[idx]) {
                return false;
            }
        }

        return true;
    }

}
