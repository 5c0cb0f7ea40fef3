/*
 * Checked exception with an integer code. The second constructor adds free text to the message, as
 * KeyFileHeader.getKeyType does for codes 3021 and 3014.
 */
package com.lantatro.keyfile;

public class KeyFileException extends Exception {
    private static final long serialVersionUID = 201L;

    int exceptionNo = 0;

    public KeyFileException(int a_exceptionNo) {
        super("Exception : " + a_exceptionNo + ".");
        exceptionNo = a_exceptionNo;
    }

    public KeyFileException(int a_exceptionNo, String a_exceptionMsg) {
        super( "exceptionNo : " + a_exceptionNo + " :  exceptionMsg : " + a_exceptionMsg);
        exceptionNo = a_exceptionNo;
    }

    public int getExceptionNo() {
        return exceptionNo;
    }
}
