/*
 * Reads an encrypted key file. It decrypts it first with AES and, if anything in that attempt
 * throws, again from the start with ARIA, and it records which algorithm worked. The decrypted
 * stream holds a header, read by KeyFileHeader, followed by fixed-width records whose layout is
 * chosen by the header's key type. The first complete record supplies the master key, and each
 * later one is stored in the inherited table under its lowercased id. The getters read the header
 * that parse() fills in, so parse() must have run before they are called.
 */
package com.lantatro.keyfile;

import com.lantatro.crypto.Cipher;
import com.lantatro.crypto.CipherException;
import com.lantatro.crypto.CipherInputStream;
import com.lantatro.util.Log;
import com.lantatro.util.PropertyManager;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;

public final class KeyFileV3 extends KeyFileImpl
{
    /**
     * These are parallel tables: entry i gives the public record field's name and its width in
     * bytes, in file order. A MAC record uses the first two entries (20+16 = 36 bytes), a DAC
     * record the first three (86 bytes) and a grade record all seven (1390 bytes).
     */
    private static final String[] FIELD_NAME     = { "id", "key", "idName", "indexInfo", "accessClassID", "onlineGradeAuth", "offlineGradeAuth" };
    private static final int[]    FIELD_LENGTH   = { 20, 16, 50, 128, 1024, 76, 76 };
    /**
     * This is null until parse() assigns it, so every header getter throws NullPointerException if
     * it is called earlier; both decryption attempts fill the same instance.
     */
    private KeyFileHeader         keyFileHeader;


    /**
     * KeyFile 클래스 생성자
     */
    public KeyFileV3(String fileName) throws KeyFileException
    {
        super(fileName);
    }

    /**
     * getKeyType
     * return MASTER_KEY::MAC/DAC/GRADE
     */
    public int getKeyType() throws KeyFileException
    {
        return keyFileHeader.getKeyType();
    }

    /**
     * 버전 반환
     */
    public int getVersion()
    {
        return keyFileHeader.getKeyFileVersion();
    }

    /**
     * 서버 아이디 반환
     */
    public String getServerID()
    {
        // The raw header bytes are decoded with the platform default charset, and trim() strips
        // surrounding padding such as spaces or NUL bytes.
        return new String(keyFileHeader.getServerID()).trim();
    }

    /**
     * 서버 이름 반환
     */
    public String getServerName()
    {
        return new String(keyFileHeader.getServerName()).trim();
    }

    /**
     * 서비스 확인 (이 버전에서는 아무 검사도 하지 않음)
     * 
     * @return 아무 값도 return하지 않음
     */
    public void checkService(String serviceID) throws Exception
    {
        return;
    }

    /**
     * 해더 크기 반환
     */
    public int getHeaderSize()
    {
        return keyFileHeader.getHeaderSize();
    }

    /**
     * BigEndian 사용유무
     */
    public boolean isUseBigendian()
    {
        return keyFileHeader.isUseBigendian();
    }

    /**
     * 상태 플래그 반환
     */
    public int getStatusFlag()
    {
        return keyFileHeader.getStatusFlag();
    }

    /**
     * PID 확인
     */
    public int getPID()
    {
        return keyFileHeader.getPID();
    }

    /**
     * 암호해제된 파일의 크기
     */
    public int getDecryptFileSize()
    {
        return keyFileHeader.getDecryptFileSize();
    }

    /**
     * 페이로드 크기
     */
    public int getSizeOfPayload()
    {
        return keyFileHeader.getSizeOfPayload();
    }

    /**
     * 카테고리 키 카운트
     */
    public int getCategoryKeyCount()
    {
        return keyFileHeader.getCategoryKeyCount();
    }

    /**
     * 그룹 카운트
     */
    public int getGroupKeyCount()
    {
        return keyFileHeader.getGroupKeyCount();
    }

    /**
     * 개인키 카운트
     */
    public int getPrivateKeyCount()
    {
        return keyFileHeader.getPrivateKeyCount();
    }

    /**
     * 파싱을 시작한다.
     * 
     * @throws KeyFileException
     */
    protected void parse() throws KeyFileException
    {
        // A fresh header is made on each call, so values from any earlier parse are dropped.
        keyFileHeader = new KeyFileHeader();
        // A missing file fails with code -31 before any stream is opened.
        if (false == file.exists())
        {
            throw new KeyFileException(-31, "parse() FAIL - file = " + file);
        }
        // The decrypted size starts as the raw length of the encrypted file on disk.
        keyFileHeader.setDecryptFileSize((int)file.length());
        BufferedInputStream bis = null;
        try
        {
        	Cipher cipher = null;
        	// AES 로 먼저 시도하고, 실패하면 ARIA 로 다시 시도한다.
        	try
        	{
        		// ##### AES try #####
        		cipher = Cipher.getInstance("AES");
                // The raw read buffer size comes from the FileBufferSize property, or 65536 when
                // it is unset; the decrypted bytes then pass through a further 1024-byte buffer.
                BufferedInputStream is = new BufferedInputStream(new FileInputStream(file), PropertyManager.getInstance().readInteger("FileBufferSize", 65536));
                bis = new BufferedInputStream(new CipherInputStream(is, cipher), 1024);
                keyFileHeader.parseFromStream(bis);
                parseBody(bis);
                // This is reached only after both header and body parsed, so algorithm names the
                // cipher that produced a readable file.
                algorithm = "AES";
        	}
        	catch(Exception common)
        	{
        		// Any exception in the AES attempt lands here. The AES stream is closed and the
        		// file is reopened from its first byte, because the failed attempt has already
        		// consumed part of it.
        		if (null != bis)
        		{
        			try
        			{
        				bis.close();
        			}
        			catch (Exception e)
        			{
        				e.printStackTrace();
        			}
        			bis = null;
        		}
        		// ##### ARIA try #####
        		cipher = Cipher.getInstance("ARIA");
                BufferedInputStream is = new BufferedInputStream(new FileInputStream(file), PropertyManager.getInstance().readInteger("FileBufferSize", 65536));
                bis = new BufferedInputStream(new CipherInputStream(is, cipher), 1024);
                keyFileHeader.parseFromStream(bis);
                parseBody(bis);
                algorithm = "ARIA";
        	}
        }
        catch (CipherException e)
        {
            // A CipherException keeps its own error number; any other exception, from either the
            // ARIA attempt or setting it up, is reported as code 3020.
            Log.getInstance().out(e);
            throw new KeyFileException(e.getExceptionNo());
        }
        catch (Exception e)
        {
            Log.getInstance().out(e);
            throw new KeyFileException(3020);
        }
        finally
        {
            try
            {
                // This closes whichever stream is still open after success or failure; close
                // errors are only printed, so they never replace the result or the exception
                // already under way.
                if (null != bis)
                {
                    bis.close();
                    bis = null;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    private void parseBody(InputStream is) throws KeyFileException
    {
        // Records are read one after another until the stream ends; the record class and its width
        // come from the header's key type.
        Class cls = null;
        Field[] fields = null;

        switch (keyFileHeader.getKeyType())
        {
        case MAC_KEY:
            cls = PayloadInfoMAC.class;
            break;
        case DAC_KEY:
            cls = PayloadInfoDAC.class;
            break;
        case GRADE_KEY:
            cls = PayloadInfoGrade.class;
            break;
        default:
            break;
        }

        // Only the count of public fields is used here, to decide how many table slots each record
        // spans: 2 for MAC, 3 for DAC and 7 for grade. Each slot's field is then looked up by its
        // FIELD_NAME entry.
        fields = cls.getFields();
        hashtable.clear();

        // loop turns false at end of data, and first marks the master-key record.
        boolean loop = true, first = true;
        int i = 0;
        // tmp grows to the widest slot seen and is reused; every setField copies out of it, so
        // records never share its bytes.
        byte[] tmp = new byte[0];
        String id = null;
        while (loop)
        {
            PayLoadInfo plInfo = null;
            switch (keyFileHeader.getKeyType())
            {
            case MAC_KEY:
                plInfo = new PayloadInfoMAC();
                break;
            case DAC_KEY:
                plInfo = new PayloadInfoDAC();
                break;
            case GRADE_KEY:
                plInfo = new PayloadInfoGrade();
                break;
            default:
                break;
            }

            try
            {
                for (i = 0; i < fields.length; i++)
                {
                    int length = plInfo.getFieldLength(i);

                    if (tmp.length < length)
                    {
                        tmp = new byte[length];
                    }

                    // readNBytes returns fewer than length bytes only when the stream ends. An
                    // incomplete trailing record is therefore dropped and reading stops.
                    if (is.readNBytes(tmp, 0, length) < length)
                    {
                        loop = false;
                        break;
                    }
                    
                    // The id is the bytes of the 20-byte slot up to the first NUL, decoded and
                    // lowercased. For example, "User01" followed by NULs gives "user01"; with no
                    // NUL, all 20 bytes are used.
                    if (i == 0)
                    {
                    	int size = plInfo.getFieldLength(0);
                    	int ii = 0;
                    	for(ii = 0; ii < size; ++ii)
                    	{
                    		if(tmp[ii] == 0x00)
                    			break;
                    	}
                    	id = new String(tmp,0,ii).toLowerCase();
                    }

                    plInfo.setField(cls.getField(plInfo.getFieldName(i)), tmp, length);
                }

                // Only a record whose slots were all read is kept.
                if (loop)
                {
                    // 첫 번째 레코드는 마스터 키
                    if (first)
                    {
                        // The master key is the first record's 16-byte key field; that record is
                        // not put in the table.
                        tMasterKey = (byte[])cls.getField(FIELD_NAME[1]).get(plInfo);
                        first = false;
                    } else
                    {
                        hashtable.put(id, plInfo);
                    }
                }
            }
            catch (Exception e)
            {
                // Read and reflection failures map to code 3020. During the AES attempt this makes
                // parse() retry with ARIA.
                Log.getInstance().out(e);
                throw new KeyFileException(3020);
            }
        }
    }

    /**
     * An implementation maps a slot index to its field name and byte width, and stores a slot's
     * bytes into the named field.
     */
    public interface PayLoadInfo
    {
        public String getFieldName(int index);

        public int getFieldLength(int index);

        public void setField(Field field, byte[] value, int length) throws Exception;
    }

    /**
     * An out-of-range index yields an empty name and a width of 0.
     */
    public abstract class PayLoadInfoImpl implements PayLoadInfo
    {
        public String getFieldName(int index)
        {
            if (index >= 0 && index < FIELD_NAME.length)
            {
                return FIELD_NAME[index];
            }
            return "";
        }

        public int getFieldLength(int index)
        {
            if (index >= 0 && index < FIELD_LENGTH.length)
            {
                return FIELD_LENGTH[index];
            }
            return 0;
        }

        public abstract void setField(Field field, byte[] value, int length) throws Exception;
    }

    /**
     * In a MAC record the key slot is copied as raw bytes. The id slot is never stored on the
     * object; its value serves only as the table key.
     */
    public class PayloadInfoMAC extends PayLoadInfoImpl
    {
        public byte[] id = new byte[0];
        public byte[] key = new byte[0];

        public void setField(Field field, byte[] value, int length) throws Exception
        {
            String fieldname = field.getName();

            if (fieldname.compareTo(FIELD_NAME[1]) == 0)
            {
                byte[] tBuf = new byte[length];
                System.arraycopy(value, 0, tBuf, 0, tBuf.length);
                field.set(this, tBuf);
            } else
            {
                if (fieldname.compareTo(FIELD_NAME[0]) != 0)
                {
                    // Text slots are decoded, trimmed of surrounding whitespace and control
                    // characters such as NUL padding, and re-encoded. A 50-byte slot holding
                    // "Name" plus NULs becomes 4 bytes.
                    byte[] buf = new String(value, 0, length).trim().getBytes();
                    field.set(this, buf);
                }
            }
        }
    }

    /**
     * A DAC record handles slots as MAC does, adding the trimmed idName text.
     */
    public class PayloadInfoDAC extends PayLoadInfoImpl
    {
        public byte[] id = new byte[0];
        public byte[] key = new byte[0];
        public byte[] idName = new byte[0];

        public void setField(Field field, byte[] value, int length) throws Exception
        {
            String fieldname = field.getName();

            if (fieldname.compareTo(FIELD_NAME[1]) == 0)
            {
                byte[] tBuf = new byte[length];
                System.arraycopy(value, 0, tBuf, 0, tBuf.length);
                field.set(this, tBuf);
            } else
            {
                if (fieldname.compareTo(FIELD_NAME[0]) != 0)
                {
                    byte[] buf = new String(value, 0, length).trim().getBytes();
                    field.set(this, buf);
                }
            }
        }
    }

    /**
     * A grade record copies its four wide slots into preallocated arrays whose sizes match
     * FIELD_LENGTH, so their padding bytes are kept untrimmed.
     */
    public class PayloadInfoGrade extends PayLoadInfoImpl
    {
        public byte[] id = new byte[0];
        public byte[] key = new byte[0];
        public byte[] idName = new byte[0];
        
        public byte[] indexInfo       = new byte[128];
        public byte[] accessClassID   = new byte[1024];
        public byte[] onlineGradeAuth = new byte[76];
        public byte[] offlineGradeAuth= new byte[76];
      

        public void setField(Field field, byte[] value, int length) throws Exception
        {
            String fieldname = field.getName();

            if (fieldname.compareTo(FIELD_NAME[1]) == 0)
            {
                byte[] tBuf = new byte[length];
                System.arraycopy(value, 0, tBuf, 0, tBuf.length);
                field.set(this, tBuf);
            } else
            {
                if (fieldname.compareTo(FIELD_NAME[0]) != 0)
                {
                    if (fieldname.compareTo(FIELD_NAME[3]) == 0)
                    {
                        // Here length is FIELD_LENGTH[3], 128, which exactly fills indexInfo; the
                        // three copies below likewise fill 1024, 76 and 76 bytes.
                        System.arraycopy(value, 0, indexInfo, 0, length);
                    }else if (fieldname.compareTo(FIELD_NAME[4]) == 0)
                    {
                        System.arraycopy(value, 0, accessClassID, 0, length);
                    }else if (fieldname.compareTo(FIELD_NAME[5]) == 0)
                    {
                        System.arraycopy(value, 0, onlineGradeAuth, 0, length);
                    }else if (fieldname.compareTo(FIELD_NAME[6]) == 0)
                    {
                        System.arraycopy(value, 0, offlineGradeAuth, 0, length);
                    } else
                    {
                        // Only idName reaches this branch in a grade record, and it is stored as
                        // trimmed text.
                        byte[] buf = new String(value, 0, length).trim().getBytes();
                        field.set(this, buf);
                    }
                }
            }
        }
    }
}
