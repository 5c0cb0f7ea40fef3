/*
 * Describes a second set of module files in the same seven parallel-array layout as
 * SLSomModuleCommon, so index i of FileName, Desc, Enc, DIR, EXDIR, LANG and CHKFLAG all refer to
 * the same file. There are 28 entries, indices 0 to 27, with the empty-string or -1 sentinel at
 * index 28; the trailing comments mark indices 9 and 19 and SOMPOL.INI at 17.
 */
package com.lantatro.scsom;

/**
 * Any insertion must be repeated at the same position in all seven arrays, ahead of the sentinel,
 * to keep them aligned.
 */
class SLSomModuleEncBase
{
    // 파일 이름
    final String[]	FileName = {
        "DSGenLcl.dst",   // Marking 데이터
        "DSIpcAg.dll",
        "SCMsgBox.dll",   // Message Box
        "DSLang.dll",     // Language
        "SXTracer.dll",   // 디버그 추적기
        "DSSOMMAN.exe",   // SOM Manager
        "DSEDCon.dll",
        "SOMWRMK.dll",
        "KLANGOR.dll",
        "JLANGPN.dll",
        "ELANGNG.dll",
        "CLANGHN.dll",
        "DLANGEU.dll",
        "FLANGRA.dll",
        "CLANGZE.dll",
        "CLANGHT.dll",
        "RLANGUS.dll",
        "SOMPOL.INI",
        "DSCOWRMK.dll",   // 워터마크 모듈
        "DSCOPOL.DLL",    // 정책관리 모듈
        "DSSOMMK.pol",    // 마킹 정책
        "DSCGR.dll",
        "SOMINFO.ini",
        "AS4WCore.dll",  // x32 hooking dll and Capture Control Module
        "AS4WCore64.dll",  // x64 hooking dll
        "SomXLdr64.exe",
        "DSInfo.dll",
        "DSTransData.dll",
        ""
    };

    // 파일 설명
    final String[]	Desc = {
        "Marking Lclset Data",
        "App Control Module",
        "MessageBox Module",
        "Language Module",
        "Debug Monitoring",
        "Som Manager",
        "App Contorl Main",
        "Copy & Paste Contorl Module",
        "Kor App Control Data",
        "Jpn App Control Data",
        "Eng App Control Data",
        "Chn App Control Data",
        "Deu App Control Data",
        "Fra App Control Data",
        "Cze App Control Data",
        "Cht App Control Data",
        "Rus App Control Data",
        "SOM Policy",
        "Marking Base Module",          // 마킹 워터마크 모듈
        "Policy Manager Module",        // 정책 관리 모듈
        "Marking Policy Data",
        "Marking Image",
        "Marking Data",
        "Capture Control Module",
        "Capture Control Module x64",
        "Hook module loader x64",
        "DSInfo",
        "DSTransData",
        ""
    };

    // Dir Enc
    final int[]		Enc = {
        0,				// 0
        0,  			// 1
        0,
        0,
        0,
        5,
        3,
        4,
        0,
        0,				// 9
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        12,				// SOMPOL.INI
        0,
        0,				// 19
        12,
        12,
        12,
        20,
        20,
        20,
        0,
        0,
        -1				// Last
    };

    /**
     * Index 0, the marking data file, is 3; indices 1 to 4 and 26 to 27 are 2; all others are 1.
     */
    final int[]		DIR = {
        3,				// 0
        2,  			// 1
        2,
        2,
        2,
        1,
        1,
        1,
        1,
        1,				// 9
        1,
        1,
        1,
        1,
        1,
        1,
        1,
        1,				// SOMPOL.INI
        1,
        1,				// 19
        1,
        1,
        1,
        1,
        1,
        1,
        2,
        2,
        -1				// Last
    };

    /**
     * Matches DIR for indices 0 to 4 and 26 to 27; the language data files 8 to 16 and DSCOPOL.DLL
     * at 19 are 5, the policy, marking and capture entries 17 and 20 to 25 are 4, and the rest are
     * 2.
     */
    final int[]		EXDIR = {
        3,				// 0
        2,  			// 1
        2,
        2,
        2,
        2,
        2,
        2,
        5,
        5,				// 9
        5,
        5,
        5,
        5,
        5,
        5,
        5,
        4,				// SOMPOL.INI
        2,
        5,				// 19
        4,
        4,
        4,
        4,
        4,
        4,
        2,
        2,
        -1				// Last
    };

    /**
     * Only the language data files carry a code, 1 to 9 for indices 8 to 16, using the same Kor 1
     * to Deu 5 and Rus 9 numbering as SLSomModuleCommon, with Fra 6, Cze 7 and Cht 8 filling the
     * gap.
     */
    final int[]		LANG = {
        0,				// 0
        0,  			// 1
        0,
        0,
        0,
        0,
        0,
        0,
        1,
        2,				// 9
        3,
        4,
        5,
        6,
        7,
        8,
        9,
        0,				// SOMPOL.INI
        0,
        0,				// 19
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        -1				// Last
    };

    /**
     * Nonzero only for the marking entries 18 to 22, which are 4, and the capture and hook-loader
     * entries 23 to 25, which are 5.
     */
    final int[]		CHKFLAG = {
        0,				// 0
        0,  			// 1
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,				// 9
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,				// SOMPOL.INI
        4,
        4,				// 19
        4,
        4,
        4,
        5,
        5,
        5,
        0,
        0,
        -1				// Last
    };
}
