/*
 * Checked exception carrying a numeric code. Its message always starts with the code and adds the
 * optional text, and getExceptionNo returns the code.
 */
package com.lantatro.packet;

public class PacketException extends Exception
{
	private static final long serialVersionUID = 103L;
	int exceptionNo = 0;
	public PacketException(int exceptionNo)
	{
		super("exceptionNo : " + exceptionNo);
		this.exceptionNo = exceptionNo;
	}
	public PacketException(int exceptionNo, String exceptionMsg)
	{
		super("exceptionNo : " + exceptionNo + " :  exceptionMsg : "+exceptionMsg);
		this.exceptionNo = exceptionNo;
	}
	public int getExceptionNo()
	{
		return exceptionNo;
	}
}
