/*
 * Key carrying raw bytes; the constructor stores the caller's array and getKey returns that same
 * array.
 */
package com.lantatro.security;

public class ByteArrayKey extends KeyImpl
{
    private byte[] key = null;

    public ByteArrayKey (String algorithm, byte[] key)
    {
        super( algorithm );
        this.key = key;
    }

    public byte[] getKey()
    {
        return key;
    }
}
