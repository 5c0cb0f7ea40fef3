/*
 * One index entry: a 256-byte name buffer and five int fields.
 */
package com.lantatro.scsom;

/**
 * 压缩文件索引类
 */
class SLPackFileIndex
{
    byte[] szFileName = new byte[256];
    int nStart;
    int nSize;
    int nEnc;
    int nExDirectory;
    int nLangType;
}
