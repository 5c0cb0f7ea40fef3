package com.lantatro.scsom;

class SLSomModuleEncAria
{
    // 파일 이름
    final String[]	FileName = {
        "XecureCrypto.dll",      		// kcmvp aria crypto module
        "DSPBKDF2.dll",        	  		// kcmvp pkcs#5 crypto module
        ""
    };

    // 파일 설명
    final String[]	Desc = {
        "KCMVP ARIA Crypto Module",		// kcmvp aria crypto module
        "KCMVP PKCS#5 Crypto Module",	// kcmvp pkcs#5 crypto module
        ""
    };

    // Dir Enc
    final int[]		Enc = {
        14,				// 0
        14,				// 1
        -1
    };

    final int[]		DIR = {
        1,				// 0
        1,				// 1
        -1
    };

    final int[]		EXDIR = {
        0,				// 0
        4,				// 1
        -1
    };

    final int[]		LANG = {
        0,				// 0
        0,				// 1
        -1
    };

    final int[]		CHKFLAG = {
        3,				// 0
        3,				// 1
        -1
    };

}
