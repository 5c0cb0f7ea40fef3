/*
 * Maps an algorithm name to a key provider and hands out keys from it: getInstance picks the
 * provider, and each generateSecurity call delegates to that provider's engineGenerateSecurity.
 * Matching is exact and case-sensitive, and a null or unknown name falls through to KeyException
 * 4010.
 */
package com.lantatro.security;

public class KeyFactory
{
    private String algorithm;
    private KeyFactorySpi keyFactorySpi;

    protected KeyFactory( KeyFactorySpi keyFactorySpi, String algorithm )
    {
        this.keyFactorySpi = keyFactorySpi;
        this.algorithm = algorithm;
    }

    /**
     * This method returns the name of the algorithm this KeyFactory implements.
     * @return String
     */
    public final String getAlgorithm()
    {
        return algorithm;
    }

    public final Key generateSecurity()
    {
        return keyFactorySpi.engineGenerateSecurity();
    }

    public static KeyFactory getInstance( String algorithm ) throws KeyException
    {
        if ( "AES".equals( algorithm ) )
        {
            return new KeyFactory( new RijndaelKeyProvider(), algorithm );
        }
        else if ( "ARIA".equals( algorithm ) )
        {
            try
            {
                // Probing the class first turns an absent SFCrypto library into a KeyException
                // carrying the ClassNotFoundException text, before the provider constructor would
                // need the class.
                Class.forName( "com.sf.cmvp.SFCrypto" );
            }
            catch ( ClassNotFoundException e )
            {
                throw new KeyException( 4010, e.toString() );
            }
            return new KeyFactory( new AriaKeyProvider(), algorithm );
        }
        else if ( "RSA".equals( algorithm ) )
        {
            try
            {
                Class.forName( "com.sf.cmvp.SFCrypto" );
            }
            catch ( ClassNotFoundException e )
            {
                throw new KeyException( 4010, e.toString() );
            }
            return new KeyFactory( new RSAKeyProvider(), algorithm );
        }

        // For a null name the message ends in null.
        throw new KeyException( 4010, "getInstance() - No Such Algorithm Exception : " + algorithm );
    }
}
