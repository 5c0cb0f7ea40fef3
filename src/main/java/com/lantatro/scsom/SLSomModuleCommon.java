/*
 * Describes a fixed set of module files as seven parallel arrays, where one index picks one file
 * across all of them: its name, a description, and five integer codes (Enc, DIR, EXDIR, LANG,
 * CHKFLAG). Each array has 33 entries, indices 0 to 32, followed by a sentinel at index 33: an
 * empty string in the string arrays and -1 in the integer arrays, so code can walk them up to that
 * end marker. The trailing number comments count indices, so index 30 is SOMPOL.INI with Enc 21.
 */
package com.lantatro.scsom;

/**
 * The fields belong to each instance and are final only in their reference, so array elements can
 * still be written. Adding or removing a file means changing the same index in every array, before
 * the sentinel, or names and codes fall out of step.
 */
class SLSomModuleCommon
{
    // 파일 이름
    final String[]	FileName = {
        "som.exe",         // SOM Module
        "Image/DS1.BMP",   // SOM Descktop Image
        "Image/NDS1.BMP",  // SOM Notification Image
        "SomDeletor.exe",
        //--- Dlg
        "SOMRESKOR.dll",   // Dlg Img
        "SOMRESJPN.dll",
        "SOMRESENG.dll",
        "SOMRESCHN.dll",
        "SOMRESDEU.dll",
        "SOMRESKOR2.dll",  // Dlg Img ver.2
        "SOMRESJPN2.dll",
        "SOMRESENG2.dll",
        "SOMRESCHN2.dll",
        "SOMRESDEU2.dll",
        "SOMRESRUS2.dll",  // Reg Dlg(ver.2) : RUS
        //--- String
        "SOMSTKOR.INI",    // Base String
        "SOMSTJPN.INI",
        "SOMSTENG.INI",
        "SOMSTCHN.INI",
        "SOMSTDEU.INI",
        "SOMSTRUS.INI",    // RUS
        //--- String Old ver.1 < 3.5
        "SOMSDSTKOR.INI",   // Base Old String
        "SOMSDSTJPN.INI",
        "SOMSDSTENG.INI",
        "SOMSDSTCHN.INI",
        //---
        "DSSomMgr64.exe",   // SOM Manager x64
        "SomKeyCtrl64.dll",
        //---
        "DSSomOath.ini",
        "DSChkCondition.dll",   		// Time server Check
        "DSChkCondition.ini",
        //---
        "SOMPOL.INI",				    	// SOM Policy
        //---
        "XecureCrypto.dll",      		// kcmvp aria crypto module
        "DSPBKDF2.dll",        	  	// kcmvp pkcs#5 crypto module
        ""
    };

    // 파일 설명
    final String[]	Desc = {
        "SOM Base Module",     // 0
        "Img UI V1(<3.5)",     // 1
        "Img UI V2(4.0)",      // 2
        "SOM Base Module",
        "Dlg UI V1 Kor",       // 4
        "Dlg UI V1 Jpn",
        "Dlg UI V1 Eng",
        "Dlg UI V1 Chn",
        "Dlg UI V1 Deu",
        "Dlg UI V2 Kor",       // 9
        "Dlg UI V2 Jpn",
        "Dlg UI V2 Eng",
        "Dlg UI V2 Chn",
        "Dlg UI V2 Deu",
        "Dlg UI V2 Rus",       // 14
        "String Common Kor",   // 15
        "String Common Jpn",
        "String Common Eng",
        "String Common Chn",
        "String Common Deu",
        "String Common Rus",   // 20
        "String old(V1) Kor",  // 21
        "String old(V1) Jpn",
        "String old(V1) Eng",
        "String old(V1) Chn",  // 24
        "SOM Manager x64",     // 25
        "Som Key Mange x64",
        "License terms",
        "Time Server Check",
        "Time Server Check ini",
        "SOM Policy",
        "KCMVP ARIA Crypto Module",
        "KCMVP PKCS#5 Crypto Module",
        ""
    };

    // Dir Enc
    final int[]		Enc = {
        0,				// 0
        9,    			// 1
        9,
        12,
        7,
        7,
        7,
        7,
        7,
        7,
        7,				// 10
        7,
        7,
        7,
        7,
        8,
        8,
        8,
        8,
        8,
        8,				// 20
        8,
        8,
        8,
        8,
        13,
        13,
        15,
        15,
        15,
        21,				// 30
        14,
        14,
        -1				// Last
    };

    /**
     * Every entry is 1 except indices 25 and 26, the x64 SOM Manager and key control module, which
     * use 7.
     */
    final int[]		DIR = {
        1,				// 0
        1,  			// 1
        1,
        1,
        1,
        1,
        1,
        1,
        1,
        1,
        1,				// 10
        1,
        1,
        1,
        1,
        1,
        1,
        1,
        1,
        1,
        1,				// 20
        1,
        1,
        1,
        1,
        7,
        7,
        1,
        1,
        1,
        1,				// 30
        1,
        1,
        -1				// Last
    };

    /**
     * Every entry is 4 except index 0, som.exe, and index 31, XecureCrypto.dll, which are 0.
     */
    final int[]		EXDIR = {
        0,				// 0
        4,  			// 1
        4,
        4,
        4,
        4,
        4,
        4,
        4,
        4,
        4,				// 10
        4,
        4,
        4,
        4,
        4,
        4,
        4,
        4,
        4,
        4,				// 20
        4,
        4,
        4,
        4,
        4,
        4,
        4,
        4,
        4,
        4,				// 30
        0,
        4,
        -1				// Last
    };

    /**
     * Language code per file, matching the suffix in its name and description: Kor 1, Jpn 2, Eng
     * 3, Chn 4, Deu 5, Rus 9, and 0 for files that are not language-specific; for example index
     * 14, SOMRESRUS2.dll, is 9.
     */
    final int[]		LANG = {
        0,				// 0
        0,  			// 1
        0,
        0,
        1,
        2,
        3,
        4,
        5,
        1,
        2,				// 10
        3,
        4,
        5,
        9,
        1,
        2,
        3,
        4,
        5,
        9,				// 20
        1,
        2,
        3,
        4,
        0,
        0,
        0,
        0,
        0,
        0,				// 30
        0,
        0,
        -1				// Last
    };

    /**
     * Follows the UI version in each description: 1 for the V1 image, dialogs and old strings, 2
     * for the V2 image and dialogs, 0 for the base modules, common strings and policy, and 3 for
     * the manager, key, license, time-server and crypto entries.
     */
    final int[]		CHKFLAG = {
        0,				// 0
        1,  			// 1
        2,
        0,
        1,
        1,
        1,
        1,
        1,
        2,
        2,				// 10
        2,
        2,
        2,
        2,
        0,
        0,
        0,
        0,
        0,
        0,				// 20
        1,
        1,
        1,
        1,
        3,
        3,
        3,
        3,
        3,
        0,				// 30
        3,
        3,
        -1				// Last
    };
}
