/*
 * Six parallel tables describe module files: entry i of each array belongs to FileName[i], and
 * every array has 43 entries ending with an empty name or -1, so adding a file means adding a
 * value at the same position in all six. Numbers line up with SLSomDefine constants; OLESOMRUS.INI
 * at index 18 has DIR 1 (DIR_MAIN), EXDIR 4 (DIR_TEMP) and LANG 9 (LANG_RUS).
 */
package com.lantatro.scsom;

/**
 * SOM Ole模块
 */
class SLOleSomModule
{
	final String[] FileName = {"DSGenLcl.dst", "DSOLESom.exe", "DSOLESOM64.exe", "DSImgVu.exe", "DSTxtVu.exe",
			"DSIpcAg.dll", "DSIpcAg64.dll", "DSOHMAN.exe", "DSOLECON.dll", "SXTracer.dll",
			"SXTracer64.dll", "DSLang.dll", "DSLang64.dll", "OLESOMKOR.INI","OLESOMJPN.INI","OLESOMENG.INI",
			"OLESOMCHN.INI","OLESOMDEU.INI","OLESOMRUS.INI","DSTermPr.dll", "DSTermPr64.dll", "DSOHMAN64.exe",
			"DSOLECON64.dll","SOMPOL.INI", "DSCOWRMK.dll","DSCOPOL.dll", "DSSOMMK.pol", "DSCGR.dll",
			"SOMINFO.ini","SomPntMark.dll", "DSCOWRMK64.dll","DSCOPOLx64.dll", "SomPntMark64.dll", "SomXLdr.exe",
			"SomXLdr64.exe", "SomPntMark64.dll", "AS4WCore.dll", "AS4WCore64.dll", "DSInfo.dll", "DSInfo64.dll",
			"DSTransData.dll", "DSTransData64.dll", ""};
	final String[] Desc = {"Marking Lclset Data", "OleSom Container(Frame)", "OleSom Container(Frame) x64", "Image Viewer", "Text Viewer",
			"App Control Module", "App Control Module x64", "OleSom Manager", "OleSom App Control Mgr", "Debug Monitoring",
			"Debug Monitoring x64", "Language Module", "Language Module x64", "Ole String Kor", "Ole String Jpn",
			"Ole String Eng", "Ole String Chn", "Ole String Deu", "Ole String Rus", "Hooking Module",
			"Hooking Module x64", "OleSom Manager x64", "OleSom App Control Mgr x64", "SOM Policy", "Marking Base Module",
			"Policy Manager Module", "Marking Policy Data", "Marking Image", "Marking Data", "Marking Hook Module",
			"Marking Base Module x64", "Policy Manager Module x64", "Marking Hook Module x64", "Hook module loader", "Hook module loader x64",
			"Marking Hook Module x64", "Capture Control Module", "Capture Control Module x64", "DSInfo", "DSInfo x64",
			"DSTransData", "DSTransData x64", ""};
	/**
	 * Enc values match the SLSomDefine MT_ codes; DSOHMAN64.exe at index 21 has 17,
	 * MT_SOMMANAGER64.
	 */
	final int[] Enc = {0,6,18,10,11,0,0,5,4,0,0,0,0,0,0,0,0,0,0,0,0,17,16,12,0,0,12,12,12,12,0,0,12,12,12,12,20,20,0,0,0,0,-1};
	final int[] DIR = {3,1,1,1,1,2,2,1,1,2,2,2,2,1,1,1,1,1,1,2,2,7,7,1,1,2,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,-1};
	final int[] EXDIR = {3,4,4,4,4,2,2,4,4,2,2,2,2,4,4,4,4,4,4,2,2,4,4,4,2,2,4,4,4,2,2,2,2,4,4,2,4,4,2,2,2,2,-1};
	final int[] LANG = {0,0,0,0,0,0,0,0,0,0,0,0,0,1,2,3,4,5,9,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,-1};
	/**
	 * CHKFLAG values match OLE_COMMON to OLE_CAPTURE; DSImgVu.exe at index 3 has 3, OLE_VIEW_IMG.
	 */
	final int[] CHKFLAG = {0,1,1,3,2,4,4,0,0,4,4,0,0,0,0,0,0,0,0,0,0,0,0,0,5,5,5,5,5,5,5,5,5,6,6,5,0,0,4,4,0,0,-1};
}
