/*
 * Key contract: the only thing every key exposes is its algorithm name.
 */
package com.lantatro.security;

/*************************************************************
  Key interface
 *************************************************************/
public interface Key
{

    public String getAlgorithm();

}
