/*
 * Checked exception that carries a numeric code with its message. Both constructors fold the code
 * into the message text. The providers use 4020 for init failures, 4030 for bad arguments and 4040
 * for processing failures.
 */
package com.lantatro.crypto;

public class CipherException extends Exception {
	
	private static final long serialVersionUID = 101L;
	int exceptionNo = 0;
	
	/**
	 * 
	 * @param exceptionNo
	 */
	public CipherException(int exceptionNo) {
		super("exceptionNo : " + exceptionNo);
		this.exceptionNo = exceptionNo;
	}
	
	/**
	 * 
	 * @param exceptionNo
	 * @param exceptionMsg
	 */
	public CipherException(int exceptionNo, String exceptionMsg) {
		super("exceptionNo : " + exceptionNo + " :  exceptionMsg : " + exceptionMsg);
		this.exceptionNo = exceptionNo;
	}
	
	/**
	 * @return int
	 */
	public int getExceptionNo() {
		return exceptionNo;
	}
}
