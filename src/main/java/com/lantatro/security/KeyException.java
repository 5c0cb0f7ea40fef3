/*
 * Checked exception tagged with a numeric code, kept in exceptionNo and also written into the
 * message ahead of any extra text; KeyFactory raises each of its failures with code 4010.
 */
package com.lantatro.security;

public class KeyException extends Exception
{
    private static final long serialVersionUID = 200L;

    int	exceptionNo = 0;

    public KeyException( int exceptionNo )
    {
        super( "exceptionNo : " + exceptionNo );

        this.exceptionNo = exceptionNo;
    }

    public KeyException(int exceptionNo, String exceptionMsg)
    {
        super( "exceptionNo : " + exceptionNo + " :  exceptionMsg : " + exceptionMsg );

        this.exceptionNo = exceptionNo;
    }

    public int getExceptionNo()
    {
        return exceptionNo;
    }
}
