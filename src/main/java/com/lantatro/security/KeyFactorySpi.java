/*
 * Provider contract behind KeyFactory, which forwards each generateSecurity call to
 * engineGenerateSecurity.
 */
package com.lantatro.security;

public abstract class KeyFactorySpi
{
    public abstract Key engineGenerateSecurity();
}
