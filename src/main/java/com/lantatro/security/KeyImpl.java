/*
 * Base key holding the algorithm name; a null argument keeps the empty-string default.
 */
package com.lantatro.security;

public class KeyImpl implements Key
{
    protected String algorithm = "";

    protected KeyImpl( String algorithm )
    {
        if ( algorithm != null )
        {
            this.algorithm = algorithm;
        }
    }

    public String getAlgorithm()
    {
        return this.algorithm;
    }
}
