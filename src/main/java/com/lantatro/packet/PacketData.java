/*
 * Holds one typed field whose value is kept as a private byte array copy, both on the way in
 * through the constructor and on the way out through getValue. makeStream writes the field as the
 * 4-byte type, then the 4-byte value length, then the value bytes. length() therefore reports 8
 * plus the value size, and PacketDataList relies on that figure when it frames entries.
 */
package com.lantatro.packet;

import com.lantatro.util.Util;

import java.io.ByteArrayOutputStream;

public class PacketData
{
	private Util util = Util.getInstance();
	
	private int type;
	private byte[] value;
	
    public PacketData(int type, byte[] value) 
    {
    	this.type = type;
    	if(value != null){
    		this.value = new byte[value.length];
    		System.arraycopy(value, 0, this.value, 0, value.length);
    	}else{
    		this.value=null;
    	}
    }
    public PacketData(int type, int value) 
    {
    	this.type = type;
    	this.value = util.intsToBytes(value);
    }
    public int getType()
    {
    	return type;
    }
    
    public byte[] getValue()
    {
    	if(value!=null){
	    	byte[] _value = new byte[value.length];
	    	System.arraycopy(value, 0, _value, 0, value.length);
	    	return _value;
    	}else{
    		// An absent value reads as an empty array, never as null.
    		return (new byte[0]);
    	}
    }
    
    /**미리 값을 설정했다고 가정하고, byte[] 의 크기를 가져오는 함수*/
    public int length()
    {
    	// Requires a non-null value; the 8 covers the type and length words that makeStream writes
    	// ahead of the value.
    	return 8 + value.length;
    }

	/**미리 만들어진 스트림에 값을 쓴다.*/
	public void makeStream(ByteArrayOutputStream baos) throws Exception
	{
		baos.write(util.intsToBytes(type));
		baos.write(util.intsToBytes(value.length));
	    baos.write(value, 0, value.length);
	}

    public String toString()
    {
        String string = "";
        try
        {
            // A 4-byte value is also shown as an int, and every value is shown as UTF-16LE text
            // and through util.toString.
            if (value.length == 4)
                string += "[ " + util.byteArrayToInt(value) + " ]";
            string += "[ " + new String(value , "UTF-16LE").trim() + " ]";
            string += "[ " + util.toString(value) + " ]";
        }
        catch (Exception e)
        {
        }
        return "\ufffd\ufffd\ufffd\ufffd [ " + type + " ]" + string + "\n";
    }    
}
