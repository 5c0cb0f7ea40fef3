package com.lantatro.util;

import com.lantatro.crypto.Cipher;
import com.lantatro.crypto.CipherException;
import com.lantatro.crypto.CipherUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class PropertyManager{

  private Properties properties = null;

  // 설정파일명
  private String propertyFile = null;

  private String disc = null;

  private boolean setProperty = false;

  private static class Holder{
    public static PropertyManager instance = new PropertyManager();
  }


  private PropertyManager() {
    clear();
  }

  /**
   * @return PropertyManager
   */
  public static PropertyManager getInstance() {
    return Holder.instance;
  }


  public void clear(){
    properties = new Properties();
  }


  /**
  * 설정파일의 저장 메소드 (암호 설정파일은 같은 식별자와 알고리즘으로 암호화해서 저장)
  */
  public void store() throws Exception {

    FileOutputStream fos = null;
    try {
      fos = new FileOutputStream(propertyFile);
      if (isSecureProperty()) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        properties.store(baos, null);
        Cipher cipher = Cipher.getInstance("SCSPR00400".equals(disc) ? "AES" : "SCSPA00400".equals(disc) ? "ARIA" : "");
        cipher.init(Cipher.ENCRYPT_MODE, Util.getInstance().getSystemIP());
        fos.write(disc.getBytes());
        fos.write(cipher.doFinal(baos.toByteArray()));
      } else {
        properties.store(fos, null);
      }
    } finally {
      if (fos != null) {
        fos.close();
        fos = null;
      }
    }
  }


  /**
  * 설정파일 설정할 메소드
  *
  * @param inPropertyFile
  */
  public void setPropertyFile(String inPropertyFile) throws Exception {
    propertyFile = inPropertyFile;
    loadPropertyFile();
    setProperty = true;
  }


  /**
  * 설정파일 로드 메소드
  */
  private void loadPropertyFile() throws Exception {
    FileInputStream fis = new FileInputStream(propertyFile);
    byte[] _disc = new byte[10]; // 설정파일의 식별정보가 기록된 Property 앞의 10byte를 저장.

    try {
      if (fis.read(_disc) != -1) {
        disc = new String(_disc);
        // 설정파일의 식별자를 체크하여 평문파일인지 암호 설정파일인지 확인한다.
        if ("SCSPR00400".equals(disc)) {
          loadPropertyFile("AES");
        } else if ("SCSPA00400".equals(disc)) {
          loadPropertyFile("ARIA");
        } else if ("".equals(disc)) {
          loadPropertyFile("");
        } else {
          fis.close();
          fis = new FileInputStream(propertyFile);
          properties.load(fis);
        }
      }
    } catch (CipherException ce) {
      throw new CipherException(ReturnValue.PROPERTY_FILE_DECRYPT_FAIL);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    } finally {
      try {
        if (fis != null) {
          fis.close();
          fis = null;
        }
      } catch (Exception ie) {
      }
    }
  }

  /**
  * 암호화된 설정파일 로드 메소드
  *
  * @param algorithm
  */
  private void loadPropertyFile(String algorithm) throws Exception {

    Cipher cipher = Cipher.getInstance(algorithm);
    cipher.init(1, Util.getInstance().getSystemIP());
    byte[] decryptBuf = CipherUtil.decryptFileToStream(cipher, new File(propertyFile), 10);
    properties.load(new ByteArrayInputStream(decryptBuf));

  }


  /**
  * 프로퍼티를 세팅하는 메소드
  *
  * @param key
  * @param value
  * @return Object
  */
  public Object setProperty(String key, String value) {
    return properties.setProperty(key, value);
  }


  /**
  * 프로퍼티를 세팅하기 위한 메소드
  *
  * @param key
  * @param value
  * @return Object
  */
  public Object setProperty(String key, int value) {
    return properties.setProperty(key, String.valueOf(value));
  }


  /**
  * 문자 프로퍼티를 추출하기 위한 메소드
  *
  * @param propertyName
  * @param defaultValue
  * @return String
  */
  public String readString(String propertyName, String defaultValue) {
    String prop = properties.getProperty(propertyName, defaultValue);
    return prop;
  }


  /**
  * 정수형 프로퍼티를 추출하기 위한 메소드
  *
  * @param propertyName
  * @param defaultValue
  * @return int
  */
  public int readInteger(String propertyName, int defaultValue) {
    String prop = properties.getProperty(propertyName);
    if (prop == null)
      return defaultValue;
    return Integer.parseInt(prop);
  }



  /**
  * 설정파일이 암호화 포맷인지 평문인지 체크하는 메소드
  *
  * @return boolean
  */
  public boolean isSecureProperty() {
      if (disc == null)
          return false;
      else if (     "SCSPR00400".equals(disc)
                   || "SCSPA00400".equals(disc)
                   || "".equals(disc)) {
          return true;
      } else {
          return false;
      }
  }

  public boolean isSetPropertyFile() {
      return setProperty;
  }

}
