/*
 * Checked exception carrying a numeric error code, which appears in the message and is returned by
 * getExceptionNo.
 */
package com.lantatro.rijndael;

public class AlgorithmException extends Exception {
	private static final long	serialVersionUID	= 100;

	int	exceptionNo	= 0;
	
	public AlgorithmException(int exceptionNo) {
		super("Exception : " + exceptionNo + ".");
		this.exceptionNo = exceptionNo;
	}

	public int	getExceptionNo() {
		return	exceptionNo;
	}
}
