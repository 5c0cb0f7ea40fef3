package com.lantatro.packet;

import com.lantatro.keyfile.KeyFileException;
import com.lantatro.util.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class Packet
{
	private Util util = Util.getInstance();
	private String version = "SFTCAMP";
	private byte endian[] = new byte[2];

	private int payload;
	private int msgType;
	private PacketDataList packetArrayList = null;

	/**
	 * Packet 생성자 msgType 을 입력받는다.
	 * @param msgType
	 */
    public Packet(int msgType)
    {
    	endian[0] = (byte) 'J';
		this.msgType = msgType;
		packetArrayList = new PacketDataList(PacketDataList.PACKET_DEPTH_ARRAYLIST);
    }
    public Packet(byte[] data) throws KeyFileException
    {
    	this(data, Integer.MAX_VALUE);
    }
	/**파라미터로 들어온 데이터를 패킷 데이터로 간주하고, 그 값을 Parshing한다.*/
	public Packet(byte[] data, int parseCount)  throws KeyFileException
	{
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		try
		{
			String _version;
			_version = util.getString(bais, 7);
			if (_version.equals("SFTCAMP"))
			{
				version = _version;
				endian = util.getByte(bais, 2);
				payload = util.getInt(bais);
				msgType = util.getInt(bais);
			}
			else
			{
				bais.close();
				bais = new ByteArrayInputStream(data);
			}
		}
		catch(Exception ex)
		{
			//최상위 엘리먼트에 버전과 엔디안 정보가 없을 때 예외처리
		}	


		parsing(bais, parseCount);
	}

	/**헤더(버전/엔디안) 없이 스트림을 파싱한다.*/
	public Packet(InputStream is) throws KeyFileException
	{
		this(is, false);
	}
	/**헤더(버전/엔디안) 없이 스트림을 최대 parseCount 개까지 파싱한다.*/
	public Packet(InputStream is, int parseCount) throws KeyFileException
	{
		this(is, false, parseCount);
	}
	/**패킷구조를 따르는 스트림을 입력으로 받아서 Packet으로 만들어 주는 함수*/
	public Packet(InputStream is, boolean trans) throws KeyFileException
	{
		this(is, trans, Integer.MAX_VALUE);
	}
	public Packet(InputStream is, boolean trans, int parseCount) throws KeyFileException
	{
		if (trans)
		{
			version   = util.getString(is, 7);
			endian    = util.getByte(is, 2);
			payload   = util.getInt(is);
			msgType   = util.getInt(is);
		}
		parsing(is, parseCount);
	}
    private void parsing(InputStream is, int parseCount) throws KeyFileException{
    	packetArrayList = new PacketDataList(is, parseCount);
    }


	/**PacketDataList의 clear를 호출한다.*/
	public void clear()
	{
		if(packetArrayList != null)
		{
			packetArrayList.clear();
			packetArrayList = null;
		}
	}

	/**인자로 들어온 PacketData를 packetArrayList에 추가한다.*/
	public void add(PacketData packetData)
	{
		packetArrayList.add(packetData);
	}
	public void add(PacketDataList packetDataList)
	{
		packetArrayList.add(packetDataList);
	}
	public void add(int idx, PacketDataList packetDataList)
	{
		packetArrayList.add(idx, packetDataList);
	}

	/**idx 위치의 PacketDataList를 제거한다.*/
	public void remove(int idx)
	{
		packetArrayList.remove(idx);
	}

	/**인자로 들어온 type 의 PacketData값을 return 한다.*/
	public byte[] getValue(int type)
	{
		return packetArrayList.getValue(type);
	}
	/**인자로 들어온 차수 및 type 의 PacketData값을 return 한다.*/
	public byte[] getValue(int idx, int type)
	{
		return packetArrayList.getValue(idx, type);
	}

	public byte[] getStream() throws Exception
	{
	    ByteArrayOutputStream baos = new ByteArrayOutputStream(17 + packetArrayList.length());
	    baos.write(version.getBytes(), 0, version.getBytes().length);
	    baos.write(endian, 0, endian.length);
	    baos.write(util.intsToBytes(4 + packetArrayList.length()));
	    baos.write(util.intsToBytes(msgType));
		packetArrayList.makeStream(baos);
	    return baos.toByteArray();
	}

	//KeyFile은 버전 및 엔디안 및 페이로드 정보를 가지고 있지 않으므로, 다른 형식으로 생성한다.
	public byte[] getKeyFileStream() throws Exception
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		packetArrayList.makeStream(baos);
	    return baos.toByteArray();
	}

	/**PacketDataList의 arraylist사이즈를 반환한다.*/
	public int getCount()
	{
		return packetArrayList.getCount();
	}

	/**헤더를 포함하여 패킷을 스트림으로 변환했을 때의 길이를 반환한다.*/
	public int length()
	{
		return 17 + packetArrayList.length();
	}

	//필요에 의해서 정보를 직접 파싱해야 할 필요가 있을경우..
	public PacketDataList getPacketDataList(int idx)
	{
		return packetArrayList.getPacketDataList(idx);
	}
	
	/**패킷 내용을 문자열로 반환한다.*/
	public String toString()
	{
	    return packetArrayList.toString();
	}
}
