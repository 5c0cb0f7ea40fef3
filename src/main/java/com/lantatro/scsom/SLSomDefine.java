/*
 * Shared integer codes for the package, grouped by prefix: document kinds, file modes,
 * directories, languages, module types, container types, encryption versions, sizes, eCT_ kinds
 * and ACL_ slots. The tables in SLDsPermissionExt and SLOleSomModule hold these numbers as
 * literals rather than by name, so changing a value here does not update those tables. END_DATA's
 * -1 matches the terminator that ends each of those arrays.
 */
package com.lantatro.scsom;

/**
 * SOM常量定义类
 */
class SLSomDefine
{
	/**
	 * OLE_NOT to OLE_CSV run 0 to 9 and are the values held in SLDsPermissionExt.OleFormat; jpg at
	 * index 11 maps to 7, OLE_IMG.
	 */
	public static final int OLE_NOT 	= 0;
	public static final int OLE_WORD 	= 1;
	public static final int OLE_EXCEL	= 2;
	public static final int OLE_PPT 	= 3;
	public static final int OLE_HWP 	= 4;
	public static final int OLE_GUL 	= 5;
	public static final int OLE_PDF 	= 6;
	public static final int OLE_IMG 	= 7;
	public static final int OLE_TXT 	= 8;
	public static final int OLE_CSV 	= 9;

	/**
	 * DOC_ codes are sparse, with 3 and 11 to 30 among the numbers not assigned, and are what
	 * SLDsPermissionExt.DocFormat holds; docx at index 20 maps to 50, DOC_DOCX.
	 */
	public static final int DOC_NOT = 0;
	public static final int DOC_OFFICE = 1;
	public static final int DOC_MPP = 2;
	public static final int DOC_PDF = 4;
	public static final int DOC_TXT = 5;
	public static final int DOC_GUL = 6;
	public static final int DOC_HWP = 7;
	public static final int DOC_CSV = 8;
	public static final int DOC_IMG = 9;
	public static final int DOC_CHM = 10;
	public static final int DOC_JTD = 31;
	public static final int DOC_AVI = 41;
	public static final int DOC_DOCX = 50;
	public static final int DOC_PPTX = 51;
	public static final int DOC_XLSX = 52;
	public static final int DOC_DOCXO = 53;
	public static final int DOC_PPTXO = 54;
	public static final int DOC_XLSXO = 55;
	public static final int DOC_HPT = 56;
	public static final int DOC_HST = 57;
	public static final int DOC_CELL = 60;
	public static final int DOC_SHOW = 61;
	public static final int DOC_NXL	 = 62;

	public static final int SMALL_FILE = 256;
	public static final int MAX_FILE = 20;
	/**
	 * MODE_ values 0 to 5 carry the same numbers as OLE_COMMON to OLE_CAPTURE below.
	 */
	public static final int MODE_COMMON = 0;
	public static final int MODE_UI_V1 = 1;
	public static final int MODE_UI_V2 = 2;
	public static final int MODE_CHECK = 3;
	public static final int MODE_MARK = 4;
	public static final int MODE_CAPTURE = 5;
	/**
	 * These reuse the OLE_ prefix with values 0 to 6 that overlap OLE_NOT to OLE_CSV, so a bare
	 * number does not show which group it belongs to.
	 */
	public static final int OLE_COMMON = 0;
	public static final int OLE_FRAME = 1;
	public static final int OLE_VIEW_TXT = 2;
	public static final int OLE_VIEW_IMG = 3;
	public static final int OLE_VIEW_COMMON = 4;
	public static final int OLE_MARK = 5;
	public static final int OLE_CAPTURE = 6;

	/**
	 * Directory codes held in SLOleSomModule.DIR and EXDIR, which use 1, 2, 3, 4 and 7;
	 * DSOLECON64.dll at index 22 has DIR 7, DIR_SDS64.
	 */
	public static final int DIR_NONE = 0;
	public static final int DIR_MAIN = 1;
	public static final int DIR_WIN = 2;
	public static final int DIR_SYS32 = 3;
	public static final int DIR_TEMP = 4;
	public static final int DIR_SDS = 5;
	public static final int DIR_CUR = 6;
	public static final int DIR_SDS64 = 7;
	public static final int DIR_SCRIPT = 8;
	/**
	 * Language codes 0 to 9; SLOleSomModule.LANG gives 1 to 5 and 9 to indices 13 to 18 and 0 to
	 * every other entry.
	 */
	public static final int LANG_COMMON = 0;
	public static final int LANG_KOR = 1;
	public static final int LANG_JPN = 2;
	public static final int LANG_ENG = 3;
	public static final int LANG_CHN = 4;
	public static final int LANG_DEU = 5;
	public static final int LANG_FRA = 6;
	public static final int LANG_CZE = 7;
	public static final int LANG_CHT = 8;
	public static final int LANG_RUS = 9;

	/**
	 * Module type codes matching SLOleSomModule.Enc, where DSOLESom.exe at index 1 has 6,
	 * MT_OLEVIEWER.
	 */
	public static final int MT_NORMAL = 0;
	public static final int MT_DOCUMENT = 1;
	public static final int MT_EDCORE = 2;
	public static final int MT_EDCORELOADER = 3;
	public static final int MT_ACLCONTROLER = 4;
	public static final int MT_SOMMANAGER = 5;
	public static final int MT_OLEVIEWER = 6;
	public static final int MT_RESOURCE = 7;
	public static final int MT_STRING = 8;
	public static final int MT_IMAGE = 9;
	public static final int MT_IMAGEVIEWER = 10;
	public static final int MT_TEXTVIEWER = 11;
	public static final int MT_MARK_DATA = 12;
	/**
	 * MT_SOM_DATA shares 12 with MT_MARK_DATA, so both cannot be case labels in one switch and a
	 * comparison cannot tell them apart.
	 */
	public static final int MT_SOM_DATA = 12;      
	public static final int MT_X64MODULE = 13;
	public static final int MT_ENCPRYTLIB = 14;
	public static final int MT_SOM_OATH = 15;
	public static final int MT_ACLCONTROLER64 = 16;
	public static final int MT_SOMMANAGER64 = 17;
	public static final int MT_OLEVIEWER64 = 18;
	public static final int MT_SCREENWRMK = 19;
	public static final int MT_ASCORE_CAPTURE = 20;
	public static final int MT_SOMPOL = 21;

	public static final int CT_SOM = 0;
	public static final int CT_OLESOM = 1;
	public static final int CT_SIMPLESOM = 2;

	public static final int ENC_VERSION_RIJNDAEL = 0;
	public static final int ENC_VERSION_SEED = 1;
	public static final int ENCED_FILE = 1;
	public static final int DECED_FILE = 0;

	public static final int MAX_DIR_STRUCT = 6;
	public static final int MAX_FILE_COUNT = 128;
	/**
	 * Equals the 20-byte OutDigest buffer in SLPackFileACL.
	 */
	public static final int DSHASH_DIGEST_VALUELEN = 20;

	/**
	 * eCT_ codes number document kinds densely from 0 to 21, whereas DOC_ codes leave gaps;
	 * eCT_DOCX is 11 while DOC_DOCX is 50, so the two sets are not interchangeable.
	 */
	public static final int eCT_Default = 0;
	public static final int eCT_OFFICE = 1;
	public static final int eCT_MPP = 2;
	public static final int eCT_PDF = 3;
	public static final int eCT_TXT = 4;
	public static final int eCT_GUL = 5;
	public static final int eCT_HWP = 6;
	public static final int eCT_IMG = 7;
	public static final int eCT_CHM = 8;
	public static final int eCT_JTD = 9;
	public static final int eCT_AVI = 10;
	public static final int eCT_DOCX = 11;
	public static final int eCT_PPTX = 12;
	public static final int eCT_XLSX = 13;
	public static final int eCT_DOCXO = 14;
	public static final int eCT_PPTXO = 15;
	public static final int eCT_XLSXO = 16;
	public static final int eCT_HPT = 17;
	public static final int eCT_HST = 18;
	public static final int eCT_CELL = 19;
	public static final int eCT_SHOW = 20;
	public static final int eCT_NXL = 21;
	/**
	 * ACL_ values form a consecutive 0 to 15 range, sixteen slots in all.
	 */
	public static final int ACL_SAVE = 0;
	public static final int ACL_PRINT = 1;
	public static final int ACL_READCOUNT = 2;
	public static final int ACL_DESTROY = 3;
	public static final int ACL_PRINTCOUNT = 4;
	public static final int ACL_EXPIRE = 5;
	public static final int ACL_MACAUTH = 6;
	public static final int ACL_PRTMARK = 7;
	public static final int ACL_IMGMODE = 8;
	public static final int ACL_TXTMODE = 9;
	public static final int ACL_PWDAUTH = 10;
	public static final int ACL_ONLYED = 11;
	public static final int ACL_OLEMODE = 12;
	public static final int ACL_OLEDOC = 13;
	public static final int ACL_OFFICEX = 14;
	public static final int ACL_PROCESSKILL = 15;
	public static final int END_DATA = -1;
}
