/*
 * Checked exception with the same layout as CipherException. Hash.getInstance uses code 4010 for
 * an unknown name or a missing engine class.
 */
package com.lantatro.crypto;

public class HashException extends Exception {
	
	private static final long serialVersionUID = 102L;
	int exceptionNo = 0;
	
	/**
	 * 
	 * @param exceptionNo
	 */
	public HashException(int exceptionNo) {
		super("exceptionNo : " + exceptionNo);
		this.exceptionNo = exceptionNo;
	}
	
	/**
	 * 
	 * @param exceptionNo
	 * @param exceptionMsg
	 */
	public HashException(int exceptionNo, String exceptionMsg) {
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
