/*
 * Contract for a loaded key file, covering header metadata, the header key used to open EncFile
 * headers, and key lookups by id, cipher mode and algorithm.
 */
package com.lantatro.keyfile;

import java.io.File;
import java.util.Hashtable;

public interface KeyFile {
	/**
	 * These key type codes match the KeyFileHeader constants that its getKeyType returns.
	 */
	public static final int MAC_KEY = 0;
	public static final int DAC_KEY = 1;
	public static final int GRADE_KEY = 2;
	public static final int DUTY_KEY = 3;

	public Hashtable getKeyList();

	public File getFile();

	/**
	 * EncFileHelper passes this value to the EncFile constructor to parse encrypted headers.
	 */
	public byte[] getHeaderKey();

	public byte[] getMasterKey(int a_opmode, String algorithm)
			throws KeyFileException;

	public byte[] getKey(int a_opmode, String algorithm, String a_id)
			throws KeyFileException;

	public byte[] getValue(String a_id, String a_key) throws KeyFileException;

	public char[] getValueCharArray(String a_id, String a_key)
			throws KeyFileException;

	public byte[] getDocuEncKey(String a_id, byte[] a_masterEncKey,
			byte[] a_categoryEncKey, String algorithm)
			throws KeyFileException;

	public int getKeyType() throws KeyFileException;

	public int getVersion();

	public int getKeyCount();

	public int getKeyBlockCount();

	public int getRequestKeyCount();

	public long getLastModified();

	public String getRandomID();

	public String getAlgorithm();

	public String getServerID();

	public String getServerName();

	public boolean containsKey(String a_id);

	public void checkService(String sessionServiceName) throws Exception;

	public void clear();

	public boolean isUpdate();

	public boolean compareMasterKey(byte[] in, String algorithm)
			throws KeyFileException;
}
