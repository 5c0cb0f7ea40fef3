/*
 * Parallel lookup tables where index i maps extension Ext[i] to DocFormat[i] and OleFormat[i]; txt
 * at index 6 gives 5 and 8, and an empty string with -1 ends each table.
 */
package com.lantatro.scsom;

/**
 * 扩展名与文档格式、OLE格式的对应表
 */
class SLDsPermissionExt
{
	String[] Ext = {"doc","xls","ppt","csv","mpp","pdf","txt","gul","hwp","bmp","gif","jpg","tif","tiff",
			"jpeg","dib","png","chm","jtd","avi","docx","pptx","xlsx","hpt","hst","cell","show","nxl",""};

	int[] DocFormat = {50,52,51,52,2,4,5,6,7,9,9,9,9,9,9,9,9,10,31,41,50,51,52,56,57,60,61,62,-1};
	int[] OleFormat = {1,2,3,2,0,0,8,0,0,7,7,7,7,7,7,7,7,0,0,0,1,3,2,0,0,0,0,0,-1};
}
