/*
 * Generates ARIA keys through the SFCrypto library: the constructor fixes the key ID and a key
 * length of 16 in one CIPHER_PARAM, and each engineGenerateSecurity call reuses it.
 */
package com.lantatro.security;

import com.sf.cmvp.CIPHER_PARAM;
import com.sf.cmvp.SFCrypto;

import java.io.ByteArrayOutputStream;

public class AriaKeyProvider extends KeyFactorySpi
{
    private SFCrypto sfcrypt = null;
    private CIPHER_PARAM cpParam = null;

    protected AriaKeyProvider()
    {
        sfcrypt = new SFCrypto();
        cpParam = new CIPHER_PARAM();
        cpParam.setKeyID( 16777228 );
        cpParam.setKeyLength( 16 );
    }

    @Override
    public Key engineGenerateSecurity()
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        sfcrypt.SKEY_generateKey( baos, cpParam );

        // If nothing was written, the key is an empty array.
        return new ByteArrayKey( "ARIA", baos.toByteArray() );
    }
}
