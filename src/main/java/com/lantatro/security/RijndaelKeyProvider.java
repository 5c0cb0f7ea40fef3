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
        int     randInt = 0;
        byte[]  key = new byte[16];

        for ( int i = 0; i < key.length; i ++ )
        {
            randInt = random.nextInt( 256 );
            key[i] = (byte)randInt;
        }

        return key;
    }
}
