/*
 * Keeps one loaded key file in a single shared viewer and exposes its header fields for reading.
 * load fetches the file through KeyFileManager and stores it. Each getter except getPacket
 * forwards to the stored file, so it throws a NullPointerException until a load succeeds.
 */
package com.lantatro.scsl;

import com.lantatro.keyfile.KeyFile;
import com.lantatro.keyfile.KeyFileException;
import com.lantatro.keyfile.KeyFileManager;
import com.lantatro.keyfile.KeyFileOffsetV4;
import com.lantatro.keyfile.KeyFileV4;
import com.lantatro.packet.Packet;

import java.io.File;

/**
 * 受保护密钥文件查看器。
 */
public class WrappedKeyFileViewer
{
	/**
	 * Shared by every caller of getInstance; each successful load replaces it.
	 */
	private KeyFile keyFile = null;

	private static class Holder
	{
		/**
		 * The JVM creates this on the first getInstance call and locks class initialisation, so
		 * only one viewer exists.
		 */
		public static WrappedKeyFileViewer instance = new WrappedKeyFileViewer();
	}

	private WrappedKeyFileViewer()
	{
	}

	/**
	 * 获取密钥文件查看器的实例。
	 * @return 返回密钥文件查看器的实例
	 */
	public static WrappedKeyFileViewer getInstance()
	{
		return Holder.instance;
	}

	/**
	 * 加载密钥文件
	 * @param filename	密钥文件名
	 * @throws Exception 抛出密钥文件加载失败异常
	 */
	public void load(String filename) throws Exception
	{
		// If getKeyFile throws, the assignment is skipped and the previously loaded file stays in
		// place.
		this.keyFile = KeyFileManager.getInstance().getKeyFile(new File(filename));
	}

	/**
	 * 获取密钥文件格式的类型。
	 * @return 返回密钥文件格式的类型
	 */
	public int getKeyType() throws KeyFileException
	{
		return this.keyFile.getKeyType();
	}

	/**
	 * 获取密钥文件的版本
	 * @return 版本
	 */
	public int getVersion()
	{
		return this.keyFile.getVersion();
	}

	/**
	 * 获取密钥数量
	 * @return 密钥数量
	 */
	public int getKeyCount()
	{
		return this.keyFile.getKeyCount();
	}

	/**
	 * 获取密钥块总数
	 * @return 密钥块数量
	 */
	public int getKeyBlockCount()
	{
		return this.keyFile.getKeyBlockCount();
	}

	/**
	 * 获取密钥请求次数
	 * @return 密钥请求次数
	 */
	public int getRequestKeyCount()
	{
		return this.keyFile.getRequestKeyCount();
	}

	/**
	 * 获取密钥文件修改的最近日期。
	 * @return 最近修改日期
	 */
	public long getLastModified()
	{
		return this.keyFile.getLastModified();
	}

	/**
	 * 获取加密算法。
	 * @return 加密方式
	 */
	public String getAlgorithm()
	{
		return this.keyFile.getAlgorithm();
	}

	/**
	 * 获取服务器ID。
	 * @return 返回密钥文件中的服务器ID
	 */
	public String getServerID()
	{
		return this.keyFile.getServerID();
	}

	/**
	 * 获取服务器名称。
	 * @return 返回密钥文件中的服务器名
	 */
	public String getServerName()
	{
		return this.keyFile.getServerName();
	}

	/**
	 * 获取密钥文件的数据封包Packet。
	 * 只有KeyFileV4、KeyFileOffsetV4类型返回数据，其他类型返回空的Packet。
	 * @return 返回密钥文件数据
	 */
	public Packet getPacket()
	{
		if(this.keyFile instanceof KeyFileV4) {
			return ((KeyFileV4)this.keyFile).getPacket();
		} else if(this.keyFile instanceof KeyFileOffsetV4) {
			return ((KeyFileOffsetV4)this.keyFile).getPacket();
		} else {
			// This branch also runs before any load, because instanceof is false for null.
			return new Packet(0);
		}
	}
}
