/*
 * Holds one user's access entry for a protected document: fixed-size byte and char buffers for ids
 * and names, byte arrays for key material that grow to fit, one-byte permission flags and two int
 * limits. The string setters encode with the platform default charset and reject anything longer
 * than its buffer with SCSLException code 2001, while setIDName and setIDNameW truncate instead.
 * setAuth and the limit and date setters fill the fields that getAuthHash digests in a fixed
 * order, so they must run before the hash is taken.
 */
package com.lantatro.scsl;

import com.lantatro.crypto.Hash;
import com.lantatro.crypto.HashException;
import com.lantatro.util.PropertyManager;
import com.lantatro.util.Util;

/**
 * 文档的信息设置tag类
 */
class UserDACInfo
{
	/**
	 * Fixed-width buffers whose bytes start as zero; setters write from offset 0, and trim() in
	 * getID and getServerID strips the zero padding because it removes every char at or below
	 * U+0020.
	 */
	byte[] id = new byte[128];
	byte[] idName = new byte[50];
	/**
	 * These arrays start empty and the setters here replace one only with a longer array, so its
	 * length is the largest value stored so far.
	 */
	byte[] keyData = new byte[0];
	byte[] encDocuKey = new byte[0];
	byte[] serverID = new byte[28];
	byte[] serverName = new byte[256];
	byte[] encMasterKey = new byte[0];
	byte[] encAuth = new byte[0];
	String expireDate = new String();
	/**
	 * Filled from bytes 0 to 8 of the string passed to setAuth, in declaration order; getAuthHash
	 * digests every one of them except typeAuth.
	 */
	byte typeAuth;
	byte readAuth;
	byte editAuth;
	byte decryptAuth;
	byte somAuth;
	byte printAuth;
	byte printMarkingAuth;
	byte autoDestroyAuth;
	byte changeAuth;
	int readNumLimit;
	int printNumLimit;
	/**
	 * Char counterparts of id, idName and serverName with the same lengths, but counted in UTF-16
	 * units, so the W setters accept text whose byte form would not fit.
	 */
	char[] idW = new char[128];
	char[] idNameW = new char[50];
	char[] serverNameW = new char[256];

	/**
	 * 是否设置了服务端ID
	 * @return 已设置返回true，未设置返回false
	 */
	public boolean isServerID()
	{
		// A buffer still holding only zeros decodes and trims to an empty string, so this returns
		// false until setServerID stores at least one non-space character.
		return (getServerID().equals("")) == false;
	}

	/**
	 * 获取用户id
	 * @return 返回用户id
	 */
	public String getID()
	{
		return new String(this.id).trim();
	}

	/**
	 * 获取服务端ID
	 * @return 返回服务端ID
	 */
	public String getServerID()
	{
		return new String(this.serverID).trim();
	}

	/**
	 * 获取文档权限
	 * @return 返回哈希格式的权限。
	 */
	public byte[] getAuthHash()
	{
		Hash has160 = null;
		try
		{
			// The config key Algorithm defaults to AES; only the exact value ARIA selects the CMVP
			// hash, and any other value, including the default, selects HAS160.
			if (PropertyManager.getInstance().readString("Algorithm", "AES").compareTo("ARIA") == 0)
				has160 = Hash.getInstance("CMVP");
			else
			{
				has160 = Hash.getInstance("HAS160");
			}
		}
		catch (HashException e)
		{
		}

		has160.init(5);
		// Update order and widths define the digest: one byte per flag, four bytes per limit, the
		// expiry date, then autoDestroyAuth and changeAuth; reordering any step changes every
		// resulting hash.
		has160.update(this.readAuth);
		has160.update(Util.getInstance().intsToBytes(this.readNumLimit), 0, 4);
		has160.update(this.editAuth);
		has160.update(this.decryptAuth);
		has160.update(this.somAuth);
		has160.update(this.printAuth);
		has160.update(Util.getInstance().intsToBytes(this.printNumLimit), 0, 4);
		has160.update(this.printMarkingAuth);
		// An unset date still contributes a fixed eight bytes; a set date contributes its
		// default-charset bytes, whatever their length.
		if (this.expireDate.length() == 0)
			has160.update(new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 });
		else {
			has160.update(this.expireDate.getBytes());
		}
		has160.update(this.autoDestroyAuth);
		has160.update(this.changeAuth);

		return has160.doFinal();
	}

	/**
	 * 设置用户id
	 * @param id 用户id
	 * @throws SCSLException 用户id大于规定长度会抛出异常
	 */
	public void setID(String id) throws SCSLException
	{
		// Length is checked in encoded bytes, not chars: with a three-byte-per-char charset, 43
		// chars give 129 bytes and exceed the 128-byte buffer, so the call throws before copying.
		byte[] tByte = id.getBytes();
		if(tByte.length > this.id.length) {
			throw new SCSLException(2001, id);
		}
		System.arraycopy(tByte, 0, this.id, 0, tByte.length);
	}

	/**
	 * 设置ID名
	 * @param idName ID名的字节数组
	 * @throws SCSLException 抛出异常
	 */
	public void setIDName(byte[] idName) throws SCSLException
	{
		if (idName == null)
			return;
			System.arraycopy(idName, 0, this.idName, 0, Math.min(idName.length, this.idName.length));
	}

	/**
	 * 设置数据密钥
	 * @param keyData 用于保存数据密钥的字节数组
	 * @throws SCSLException 抛出异常
	 */
	public void setKeyData(byte[] keyData) throws SCSLException
	{
		if (keyData == null)
			return;

		// The buffer is replaced by a new array of the input's length when the input is longer,
		// then that buffer's length is copied; a 16-byte key on the initial empty array yields a
		// new 16-byte array holding all 16 bytes.
		int len = keyData.length;
		if (len > this.keyData.length) {
			this.keyData = new byte[len];
		}

		System.arraycopy(keyData, 0, this.keyData, 0, this.keyData.length);
	}

	/**
	 * 设置加密文档密钥
	 * @param encDocuKey 用于保存加密文档密钥的字节数组
	 * @throws SCSLException 抛出异常
	 */
	public void setEncDocuKey(byte[] encDocuKey) throws SCSLException
	{
		if (encDocuKey == null)
			return;

		int len = encDocuKey.length;
		if (len > this.encDocuKey.length) {
			this.encDocuKey = new byte[len];
		}

		System.arraycopy(encDocuKey, 0, this.encDocuKey, 0, this.encDocuKey.length);
	}

	/**
	 * 设置服务端ID
	 * @param serverID 接收的服务端ID字符串
	 * @throws SCSLException 服务端ID大于规定长度会抛出异常
	 */
	public void setServerID(String serverID) throws SCSLException
	{
		if (serverID == null) {
			return;
		}
		byte[] tByte = serverID.getBytes();
		if(tByte.length > this.serverID.length) {
			throw new SCSLException(2001, serverID);
		}
		System.arraycopy(tByte, 0, this.serverID, 0, tByte.length);
	}

	/**
	 * 设置服务端名
	 * @param serverName 接收的服务端名字符串
	 * @throws SCSLException 服务端名大于规定长度会抛出异常
	 */
	public void setServerName(String serverName) throws SCSLException
	{
		byte[] tByte = serverName.getBytes();
		if(tByte.length > this.serverName.length) {
			throw new SCSLException(2001, serverName);
		}
		System.arraycopy(tByte, 0, this.serverName, 0, tByte.length);
	}

	/**
	 * 设置加密主秘钥
	 * @param encMasterKey 接收主秘钥的字节数组
	 * @throws SCSLException 抛出异常
	 */
	public void setEncMasterKey(byte[] encMasterKey) throws SCSLException
	{
		if (encMasterKey == null)
			return;

		int len = encMasterKey.length;
		if (len > this.encMasterKey.length) {
			this.encMasterKey = new byte[len];
		}

		System.arraycopy(encMasterKey, 0, this.encMasterKey, 0, this.encMasterKey.length);
	}

	/**
	 * 设置加密权限
	 * @param encAuth 接收权限的字节数组
	 * @throws SCSLException 抛出异常
	 */
	public void setEncAuth(byte[] encAuth) throws SCSLException
	{
		if (encAuth == null) {
			return;
		}

		int len = encAuth.length;
		if (len > this.encAuth.length) {
			this.encAuth = new byte[len];
		}

		System.arraycopy(encAuth, 0, this.encAuth, 0, this.encAuth.length);
	}

	/**
	 * 设置过期时间
	 * @param expireDate 接收过期时间的字符串
	 */
	public void setExpireDate(String expireDate)
	{
		this.expireDate = expireDate;
	}

	/**
	 * 设置读取数量上限
	 * @param readNumLimit 接收上限数量的数字
	 */
	public void setReadNumLimit(int readNumLimit)
	{
		this.readNumLimit = readNumLimit;
	}

	/**
	 * 设置打印数量上限
	 * @param printNumLimit 接收上限数量的数字
	 */
	public void setPrintNumLimit(int printNumLimit)
	{
		this.printNumLimit = printNumLimit;
	}

	/**
	 * 设置权限
	 * @param auth 接收权限的字符串
	 */
	public void setAuth(String auth)
	{
		// The string must encode to at least nine bytes or indexing throws
		// ArrayIndexOutOfBoundsException; byte 0 goes to typeAuth, byte 8 to changeAuth, and later
		// bytes are ignored.
		byte[] byteAuth = auth.getBytes();
		this.typeAuth = byteAuth[0];
		this.readAuth = byteAuth[1];
		this.editAuth = byteAuth[2];
		this.decryptAuth = byteAuth[3];
		this.somAuth = byteAuth[4];
		this.printAuth = byteAuth[5];
		this.printMarkingAuth = byteAuth[6];
		this.autoDestroyAuth = byteAuth[7];
		this.changeAuth = byteAuth[8];
	}

	/**
	 * 设置id
	 * @param idW 接收id的字符串
	 * @throws SCSLException 用户id大于规定长度会抛出异常
	 */
	public void setIDW(String idW) throws SCSLException
	{
		char[] tChar = idW.toCharArray();
		if(tChar.length > this.idW.length) {
			throw new SCSLException(2001, idW);
		}
		System.arraycopy(tChar, 0, this.idW, 0, tChar.length);
	}

	/**
	 * 设置id名
	 * @param idNameW 接收id名的字符数组
	 */
	public void setIDNameW(char[] idNameW)
	{
		if (idNameW == null) {
			return;
		}

		// Updates both forms of the name: idNameW gets up to 50 chars, and idName gets the
		// default-charset bytes of the whole input, cut to 50 bytes.
		System.arraycopy(idNameW, 0, this.idNameW, 0, Math.min(idNameW.length, this.idNameW.length));

		byte[] tByte = new String(idNameW).getBytes();
		int idNameLength = tByte.length;

		if (idNameLength > this.idName.length) {
			idNameLength = this.idName.length;
		}

		System.arraycopy(tByte, 0, this.idName, 0, idNameLength);
	}

	/**
	 * 设置服务端名
	 * @param serverNameW 接收服务端名的字符串
	 * @throws SCSLException 服务端名大于规定长度会抛出异常
	 */
	public void setServerNameW(String serverNameW) throws SCSLException
	{
		char[] tChar = serverNameW.toCharArray();
		if(tChar.length > this.serverNameW.length) {
			throw new SCSLException(2001, serverNameW);
		}
		System.arraycopy(tChar, 0, this.serverNameW, 0, tChar.length);
	}
}
