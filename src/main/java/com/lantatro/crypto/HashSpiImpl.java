/*
 * Empty abstract base for hash providers, adding only a protected constructor.
 */
package com.lantatro.crypto;

public abstract class HashSpiImpl implements HashSpi{

	protected HashSpiImpl()
	{
	}
}
