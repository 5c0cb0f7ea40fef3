/*
 * Checked exception carrying an integer code, which also forms the message; for example, 2010
 * gives "Exception : 2010.".
 */
package com.lantatro.file;

public class EncFileException extends Exception {
	private static final long serialVersionUID = 202L;

	int exceptionNo = 0;

	public EncFileException(int a_exceptionNo) {
		super("Exception : " + a_exceptionNo + ".");
		exceptionNo = a_exceptionNo;
	}

	public int getExceptionNo() {
		return exceptionNo;
	}
}
