/*
 * Produces 16-byte AES keys, each call filling a new array from the provider's one SecureRandom.
 */
package com.lantatro.security;

import java.security.SecureRandom;

public class RijndaelKeyProvider extends KeyFactorySpi
{
    // key material must come from a cryptographically strong source
    private final SecureRandom random = new SecureRandom();

    protected RijndaelKeyProvider()
    {
    }

    @Override
    public Key engineGenerateSecurity()
    {
        return new ByteArrayKey( "AES", generateRandomKey() );
    }

    private byte[] generateRandomKey()
    {
        byte[]  key = new byte[16];

        for ( int i = 0; i < key.length; i ++ )
        {
            // nextInt(256) yields 0 to 255; the cast keeps the low eight bits, so 200 becomes -56.
            key[i] = (byte)random.nextInt( 256 );
        }

        return key;
    }
}
