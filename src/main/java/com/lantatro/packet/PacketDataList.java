/*
 * Builds, parses and serializes a three-level tree of typed fields. Depths 0 and 1 hold ordered
 * lists of child lists, and depth 2 holds PacketData entries keyed by their type as a decimal
 * string. The stream form is a 4-byte count followed, for each child or entry, by a 4-byte length
 * and that item's own stream, and the parsing constructors read back what makeStream writes.
 * length() must match the bytes makeStream emits, because each parent writes a child's length()
 * before the child itself. Lookups by type search the tree depth first.
 */
package com.lantatro.packet;

import com.lantatro.keyfile.KeyFileException;
import com.lantatro.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class PacketDataList
{
	/**
	 * Only PACKET_DEPTH_DATALIST changes behaviour: that depth uses the hashtable, and every other
	 * depth uses the list of children.
	 */
	public final static int PACKET_DEPTH_ARRAYLIST = 0;//패킷 depth
	public final static int PACKET_DEPTH_INFOLIST = 1;
	public final static int PACKET_DEPTH_DATALIST = 2;

	private Util util = Util.getInstance();
	private ArrayList<PacketDataList> arrayList = null;
	/**
	 * Exactly one of arrayList and hashtable is non-null, chosen by depth, and most methods branch
	 * on which one is set.
	 */
	private Hashtable<String, PacketData> hashtable = null;

	private int depth = 0;

	public PacketDataList(int depth)
	{
		this.depth     = depth;
		if (depth == PACKET_DEPTH_DATALIST)//depth가 Data 인경우 Hashtable을 사용한다.
			hashtable  = new Hashtable<String, PacketData>();
		else
			//아닌 경우 ArrayList를 사용한다.
			arrayList  = new ArrayList<PacketDataList>();
		this.depth = depth;
	}
	/**스트림을 파싱하여 PacketDataList를 생성한다.*/
	public PacketDataList(InputStream is) throws KeyFileException
	{
		this(is, Integer.MAX_VALUE);
	}

	public PacketDataList(InputStream is, int parseCount) throws KeyFileException
	{

		// Parsing from a bare stream starts at the top depth, and parseCount caps how many
		// top-level children are read.
		this(0, is, parseCount, Integer.MAX_VALUE);
	}

	/**주어진 depth 에서 스트림을 파싱하여 PacketDataList를 생성한다.*/
	public PacketDataList(int depth, InputStream is) throws KeyFileException
	{
		this(depth, is, Integer.MAX_VALUE, Integer.MAX_VALUE);
	}
    	/**
    	 * streamSize is the byte length a parent read for this item; only the data depth uses it,
    	 * to stop early.
    	 */
    	public PacketDataList(int depth, InputStream is, int parseCount, int streamSize) throws KeyFileException
	{
		this.depth = depth;
		try{
			parsing(is, parseCount, streamSize);
		}catch(KeyFileException kfe){
			throw kfe;
		}
	}

        private void parsing(InputStream is, int parseCount, int streamSize) throws KeyFileException
		{
		int count = 0;
		int length = 0;
		int sumOfLength = 0;

		if (depth == PacketDataList.PACKET_DEPTH_DATALIST)
			hashtable  = new Hashtable<String, PacketData>();
		else
			arrayList  = new ArrayList<PacketDataList>();

		if (depth == PacketDataList.PACKET_DEPTH_DATALIST)
		{
			// At the data depth the stream holds the entry count, then for each entry its length
			// (8 plus the value size), its type, its value length and its value bytes.
			count = util.getInt(is);		
			try {
				// Throws KeyFileException 3020 when the stream reports fewer available bytes than
				// the count; an IOException from available() is only printed.
				if(is.available() < count)
				{
					throw new KeyFileException(3020,"parse count is bigger than is.available()");
				}
			} catch (IOException e2) {
				
				e2.printStackTrace();
			}
			
			PacketData packetData;
			int type = 0;
			int _length = 0;
			// sumOfLength starts at 4 for the count word and grows by each entry length plus that
			// entry's own 4-byte length word. For one entry with a 2-byte value this gives 4 + 10
			// + 4 = 18, which equals the streamSize written by the parent, so the loop ends.
			sumOfLength = 4;
			for (int i = 0 ; i < count ; i++)
			{
				// 항목 길이, type, 값 길이 순서로 읽는다.
				length = util.getInt(is);
				type = util.getInt(is);
				_length = util.getInt(is);
				
				try {
					if(is.available() < _length)
					{
						throw new KeyFileException(3020,"prase length is bigger than is.available()");
					}
				} catch (IOException e1) {
					
					e1.printStackTrace();
				}
				
				byte[] tByte = util.getByte(is, _length);
				packetData = new PacketData(type, tByte);
				// A repeated type replaces the earlier entry.
				hashtable.put(String.valueOf(type), packetData);
                sumOfLength += length + 4;
				if (sumOfLength >= streamSize)
					break;
			}
		}
		else
		{
			count = util.getInt(is);
			// Counts above parseCount are cut down, so the remaining children stay unread in the
			// stream.
			if (count > parseCount)
				count = parseCount;
			
			try {
				if(is.available() < count)
				{
					throw new KeyFileException(3020,"prase else count is bigger than is.available()");
				}
			} catch (IOException e1) {
				
				e1.printStackTrace();
			}
			
			for (int i = 0 ; i < count ; i++)
			{
				length = util.getInt(is);
				
				try {
					if(is.available() < length)
					{
						throw new KeyFileException(3020,"parse else length is bigger than is.available()");
					}
				} catch (IOException e1) {
					
					e1.printStackTrace();
				}
				// Each child gets its own framed length as streamSize and is parsed one depth
				// deeper.
				arrayList.add(new PacketDataList(depth + 1, is, Integer.MAX_VALUE, length));
			}
		}

	}

	/**arraylist 의 전체 크기를 확인한다.*/
	public int getCount()
	{
		// Only meaningful at list depths, because at the data depth arrayList is null.
		return arrayList.size();
	}
	/**PacketDataList 의 depth를 return 한다.*/
	public int getDepth()
	{
		return depth;
	}
	/**PacketDataList 의 데이터리스트부분 중 idx에 해당하는 데이터를 return 한다.*/
	public PacketDataList getPacketDataList(int idx)
	{
		return arrayList.get(idx);
	}

	/**PacketDataList 의 정보리스트부분을 return 한다.*/
	public ArrayList<PacketDataList> getArrayList()
	{
		return arrayList;
	}

	public PacketData getPacketData(int dataType)
    {
		// Only for the data depth; it returns the stored PacketData itself, or null when the type
		// is absent.
		return hashtable.get(String.valueOf(dataType));
    }
	/**전체 array list 안에서 type에 해당하는 데이터를 return 한다.*/
	public byte[] getValue(int dataType)
	{

		if (hashtable != null)
		{
			// At the data depth this returns a copy of the value. At list depths the children are
			// searched in order and the first non-null match wins, so when the same type appears
			// in several children, the earliest child decides.
			if (hashtable.containsKey(Integer.toString(dataType)))
				return hashtable.get(Integer.toString(dataType)).getValue();
		}
		else if (arrayList != null && arrayList.size() != 0)
		{
			Iterator<PacketDataList> itr = arrayList.iterator();
			byte[] tBuf = null;
			while(itr.hasNext())
			{
				tBuf = itr.next().getValue(dataType);
				if (tBuf != null)
					return tBuf;
			}
		}
	    return null;
	}
	/**이차원 array list 안에서 전체 array list의 idx번째 리스트와 전체 array list 안에서의 type을 받아서 데이터를 return 한다.*/
	public byte[] getValue(int arrayIdx, int dataType)
	{
		// Negative or out-of-range indexes, and calls at the data depth, give null rather than an
		// exception.
		if(arrayList !=null && arrayIdx >= 0 && arrayList.size()>arrayIdx) {
			return arrayList.get(arrayIdx).getValue(dataType);
		}
		return null;
	}
	/**배열을 스트림으로 변경 했을 때의 크기를 구한다. 전체 배열 리스트의 크기 4byte 와 각각의 type, 크기, 값 의 크기를 4+4+value.length 로 구한다.*/
	public int length()
	{
		Iterator itr = null;
		int length = 0;
		if (arrayList != null)
		{
			itr = arrayList.iterator();
			PacketDataList packetDataList = null;
			// The 4 counts the count word, and each child adds its own 4-byte length word, so the
			// total matches makeStream byte for byte.
			length += 4;
		    while(itr.hasNext())
		    {
		    	packetDataList = (PacketDataList)itr.next();
		        length += 4;
		        length += packetDataList.length();
		    }
		}
		else if (hashtable != null)
		{
			Enumeration<String> enums = hashtable.keys();
		    PacketData packetData = null;
		    String id = null;
		    length += 4;
		    while(enums.hasMoreElements())
		    {
		        id = enums.nextElement();
		        packetData = hashtable.get(id);
		        length += 4;
		        length += packetData.length();
		    }
		}

		return length;
	}
	/**어레이 리스트 초기화*/
	public void clear(){
		// Clears every child recursively before emptying this level.
		if(arrayList !=null){
			Iterator<PacketDataList> itr = arrayList.iterator();
			while(itr.hasNext()){
				itr.next().clear();
			}
			arrayList.clear();

		}
		if(hashtable!=null){
			hashtable.clear();
		}
	}

	/**전달받은 바이트 스트림 배열에 값을 쓴다.*/
	public void makeStream(ByteArrayOutputStream baos) throws Exception
	{
		Iterator<PacketDataList> itr = null;
		PacketDataList packetDataList = null;
		Enumeration<String> enums = null;
		PacketData packetData = null;
		String id = null;
		if (arrayList != null)
		{
			itr = arrayList.iterator();
		    baos.write(util.intsToBytes(arrayList.size()));
		    while(itr.hasNext())
		    {
		        packetDataList = itr.next();
				baos.write(util.intsToBytes(packetDataList.length()));
		        packetDataList.makeStream(baos);
		    }
		}
		else if (hashtable != null)
		{
		    // Entries are written in Hashtable key order, which need not be the order in which
		    // they were added.
		    enums = hashtable.keys();
		    packetData = null;
		    id = null;
		    baos.write(util.intsToBytes(hashtable.size()));
		    while(enums.hasMoreElements())
		    {
		        id = enums.nextElement();
		        packetData = hashtable.get(id);
		        baos.write(util.intsToBytes(packetData.length()));
		        packetData.makeStream(baos);
		    }

		}
	}

	//array list 에 데이터를 추가한다.
	public void add(PacketData packetData)
	{
		if (arrayList != null)
	        {
		        PacketDataList dataList = null;
		        // At a list depth the field goes into the last child, and a child at depth + 1 is
		        // created when none exists. The call recurses until it reaches the data depth, so
		        // adding to an empty depth 0 list builds a depth 1 child and a depth 2 child.
		        if (arrayList.isEmpty())
		        {
				dataList = new PacketDataList(depth + 1);
				arrayList.add(dataList);
		        }
		        else
		        {
		            dataList = arrayList.get(arrayList.size() - 1);
		        }
		        dataList.add(packetData);
	        }
		if (hashtable != null)
        {
            hashtable.put(String.valueOf(packetData.getType()), packetData);
        }
	}

	//array list 에 배열을 추가한다.
	public void add(PacketDataList packetDataList)
	{
		this.add(-1, packetDataList);
	}

	//array list 의 idx 위치에 배열을 추가한다.
	public void add(int idx, PacketDataList packetDataList)
	{
		// Nothing happens at the data depth, or when the given list is not deeper than this one.
		if (arrayList != null)
		{
			PacketDataList dataList = null;
		    // A list more than one level deeper is handed to the last child, creating one if
		    // needed, and idx is not passed on. For example, depth 0 receiving a depth 2 list
		    // places it under the last depth 1 child.
		    if (depth < packetDataList.getDepth() - 1)
		    {
		        if (arrayList.isEmpty())
		        {
		            dataList = new PacketDataList(depth + 1);
					dataList.add(packetDataList );
					arrayList.add(dataList);
				}
				else
				{
				    dataList = arrayList.get(arrayList.size() - 1);
					dataList.add(packetDataList );
				}
			}
			else if (depth == packetDataList.getDepth() - 1)
			{
				// idx -1 appends; other indexes follow ArrayList.add and throw when out of range.
				if(idx == -1){
					arrayList.add(packetDataList);
				}else{
					arrayList.add(idx, packetDataList);
				}
				
			}
		}
	}


	//array list 에서 idx 위치의 정보를 삭제한다.
	public void remove(int idx)
	{
		if( arrayList != null){
			// ArrayList.remove throws IndexOutOfBoundsException for an invalid idx.
			arrayList.remove(idx);
		}
	}

    public String toString()
    {
    	StringBuffer sb = new StringBuffer();

        PacketDataList packetDataList = null;
        Enumeration<String> enums = null;
        Iterator<PacketDataList> itr = null;
        String id = null;
        PacketData packetData = null;
        if(arrayList !=null){
			itr = arrayList.iterator();
			while(itr.hasNext())
			{
				packetDataList = itr.next();
				if (packetDataList.getArrayList() != null)
				{
					// Child lists that hold lists are prefixed with their serialized length in
					// parentheses.
					sb.append("\t(" + packetDataList.length() + ")\n");
				}
				sb.append(packetDataList.toString());
			}
		}else if(hashtable !=null){
		    enums = hashtable.keys();
		    packetData = null;
		    id = null;
		    while(enums.hasMoreElements())
		    {
		        id = enums.nextElement();
		        packetData = hashtable.get(id);
		        sb.append("\t\t");
		        sb.append(packetData.toString());
		    }
		    sb.append("\n");
		}
        return sb.toString();
    }
}
