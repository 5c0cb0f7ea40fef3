/*
 * Wraps encrypted content in an HTML fragment. CreateEncHTML encrypts the source text in memory,
 * and CreateEncDACHTML encrypts it through temporary files with encryptDAC. Both Base64-encode the
 * ciphertext, frame it with text markers inside a hidden DIV and append that after the intro text.
 * Each returns either the assembled HTML string or an error code written as a decimal string, so
 * callers must tell the two apart. The DAC helper methods and CreateEncDACHTML all act on the one
 * sFile instance held by this object.
 */
package com.lantatro.scsl;

import com.lantatro.crypto.SCBase64;
import com.lantatro.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

public class SLDsHtml {

    /**
     * Each SLDsHtml owns its own sFile, so DAC calls made on one instance reach only that
     * instance's sFile.
     */
    SLDsFile sFile = new SLDsFile();
    SLBsUtil sUtil = SLBsUtil.getInstance();
    SCBase64 sBase64 = new SCBase64();
    Log     slLog  = Log.getInstance();
    
    static final int MAX_MEM_SIZE = 50 * 1024; //50kb

    /**
     * Returns the HTML fragment on success. It returns the SCEncMemory result as a decimal string
     * when that result is zero or less, or when the first output byte is still zero, and it
     * returns "-61" on any exception. Text is turned into bytes with the platform default charset.
     */
    public String CreateEncHTML( String keyFileName, String id, String srcStream, String introStream) {

        int	nSrcStreamLen       = 0;
        int nIntroSreamLen      = 0;
        // Passed to SCEncMemory as "Server", then reused to hold the result string.
        String	strFile = "Server";
        int	nRetSCEncMemory 	= 0;

		slLog.out( "\r\nCreateEncHTML start Ver.20040331" );

        try {
            byte[]  szsrcStream             = srcStream.getBytes();
            byte[]  szintroStream           = introStream.getBytes();

            nSrcStreamLen   = szsrcStream.length;
			nIntroSreamLen	= szintroStream.length;

            // The output buffer gets the source length plus 1000 bytes of room; SCEncMemory writes
            // into it, and its return value is taken as the number of bytes written.
            byte[]	szdstStream				= new byte[nSrcStreamLen+1000];
            sUtil.memSet(szdstStream, 0, nSrcStreamLen+1000);

			nRetSCEncMemory = sFile.SCEncMemory( keyFileName, id, strFile, szsrcStream, szdstStream);
			// A positive count with a zero first byte still counts as failure, and in that case
			// the positive count itself is what gets returned as a string.
			if( nRetSCEncMemory <= 0 || szdstStream[0] == 0 )	// 에러 코드 (암호화 데이터가 쓰이지 않음)
				return String.valueOf( nRetSCEncMemory );

            int  nEncEncodeSize             = 0;
            // Only the first nRetSCEncMemory bytes are encoded, so the unused tail of the
            // oversized buffer never enters the output.
            char[] EncodeData               = SCBase64.encode( szdstStream, 0, nRetSCEncMemory );
            nEncEncodeSize                  = EncodeData.length;
            String strEncEncodData          = new String( EncodeData );
            byte[]  szEncEncodeData         = strEncEncodData.getBytes();

            String SCSADDITIONALHEADER		= "$SCWSA0001$swsmanstart$";
            String SCSADDITIONALTAIL		= "$swsmanend$";
            String DivTagHeader				= "<DIV style=\"visibility:hidden\">";
            String DivTagTail				= "</DIV>";

            byte[]  szAddHeader             = SCSADDITIONALHEADER.getBytes();
            byte[]  szAddTail               = SCSADDITIONALTAIL.getBytes();
            byte[]  szDivHeader				= DivTagHeader.getBytes();
            byte[]  szDivTail				= DivTagTail.getBytes();

            // Lengths come from String.length(); for these ASCII-only markers this equals the byte
            // count from getBytes() under an ASCII-compatible default charset.
            int     nAddHeadLen             = SCSADDITIONALHEADER.length();
            int     nAddTailLen             = SCSADDITIONALTAIL.length();
            int     nDivTagHeadLen			= DivTagHeader.length();
            int     nDivTagTailLen			= DivTagTail.length();

            int     nCurrptr                = 0;

			// Intro Stream과 분리자로 연결
            int	nOutStreamLen				= nIntroSreamLen + nDivTagHeadLen + nAddHeadLen + nEncEncodeSize + nAddTailLen + nDivTagTailLen;
 
			// The total is the intro bytes + 31 (DIV open) + 23 (start marker) + the Base64 length
			// + 11 (end marker) + 6 (DIV close). For example, a 2-byte intro with 100 Base64
			// characters gives 173, and the array holds one extra byte that the final String
			// leaves out.
			byte[]  szEncryptedStream       = new byte[nOutStreamLen + 1];
            sUtil.memSet( szEncryptedStream, nOutStreamLen + 1 );

			// Each copy writes at nCurrptr and then advances it by the piece just written, so the
			// six pieces sit end to end: intro, DIV open, start marker, Base64, end marker, DIV
			// close.
			sUtil.memCopy( szintroStream, nIntroSreamLen, 
							szEncryptedStream, nCurrptr );
			nCurrptr += nIntroSreamLen;

			sUtil.memCopy( szDivHeader, nDivTagHeadLen, 
							szEncryptedStream, nCurrptr );
			nCurrptr += nDivTagHeadLen;

            sUtil.memCopy( szAddHeader, nAddHeadLen, 
							szEncryptedStream, nCurrptr );
            nCurrptr += nAddHeadLen;

            sUtil.memCopy( szEncEncodeData, nEncEncodeSize, 
							szEncryptedStream, nCurrptr );
            nCurrptr += nEncEncodeSize;

            sUtil.memCopy( szAddTail, nAddTailLen, 
							szEncryptedStream, nCurrptr );
            nCurrptr += nAddTailLen;
            
			sUtil.memCopy( szDivTail, nDivTagTailLen, 
							szEncryptedStream, nCurrptr );
            nCurrptr += nDivTagTailLen;

			// Built from exactly nOutStreamLen bytes, which drops the spare trailing byte.
			strFile							= new String( szEncryptedStream, 0, nOutStreamLen );

        } catch(Exception e) {
			slLog.out( "ERROR", "CreateEncHTML Exception error : " + e );
    		slLog.out(e);
            // Any exception during encryption, encoding or assembly yields this same fixed code.
            return String.valueOf(-61);
        }
		slLog.out("CreateEncHTML success");
        return strFile;
    }

	/**
	 * Calls initDAC(true) on this object's sFile.
	 */
	public void SLDsInitDACHTML() {
		sFile.initDAC(true);
	}

	/**
	 * Forwards to addUserDAC with null as the first argument and true as the last.
	 */
	public int SLDsAddUserDACHTML( String strID, String strAuth, int nExpireDate, int nReadLimit, int nPrintLimit ) {
		return sFile.addUserDAC( null, strID, strAuth, nExpireDate, nReadLimit, nPrintLimit, true );
	}

	/**
	 * Makes the very same addUserDAC call, with the same arguments, as SLDsAddUserDACHTML.
	 */
	public int SLDsAddGroupDACHTML( String strID, String strAuth, int nExpireDate, int nReadLimit, int nPrintLimit ) {
		return sFile.addUserDAC( null, strID, strAuth, nExpireDate, nReadLimit, nPrintLimit, true );
	}

	/**
	 * Returns the HTML fragment on success. Otherwise it returns the nonzero encryptDAC result as
	 * a string, "1001" when the encrypted file is empty, or "-61" on any exception. Here success
	 * is a zero return, unlike CreateEncHTML, where a positive count means success.
	 */
	public String CreateEncDACHTML( String keyFileName, String srcStream, String introStream) {

        int	nIntroSreamLen      = 0;
		String	srcFileName		= null;
		String	dstFileName		= null;
		File	srcTmpFile		= null;
		File	dstTmpFile		= null;
        int	nRetSCEncMemory 	= 0;

		slLog.out( "CreateEncDACHTML start Ver.20040331" );

        try {
            byte[]  szsrcStream             = srcStream.getBytes();
            byte[]  szintroStream           = introStream.getBytes();
	
			nIntroSreamLen	= szintroStream.length;

			// 요청마다 따로 만든 임시 파일 (끝나면 지운다)
			srcTmpFile		= File.createTempFile( "srcenc", ".tmp", new File( "." ) );
			dstTmpFile		= File.createTempFile( "dstenc", ".tmp", new File( "." ) );
			// Both temporary files are created in the current working directory; the source bytes
			// go into the first, and encryptDAC writes its result into the second.
			srcFileName		= srcTmpFile.getPath();
			dstFileName		= dstTmpFile.getPath();

			// 암호화할 소스 데이터를 파일로 쓴다.
			FileOutputStream outSrcStreamFile = new FileOutputStream( srcFileName );
			outSrcStreamFile.write( szsrcStream );
			outSrcStreamFile.close();

			sFile.setCheckExt( false );	// 임시 파일의 확장자는 ExtensionList와 무관 (CreateEncHTML처럼)
            // A result of 0 means success; any other value is returned as a string, and the
            // finally block still removes both temporary files.
            nRetSCEncMemory = sFile.encryptDAC( keyFileName, "Server", srcFileName, dstFileName, 0, 1, "", "", 0 );

            if( nRetSCEncMemory != 0 ) {
				slLog.out( "ERROR", "CreateEncHTMLDAC...SLDsEncFileDAC error" );
				System.out.println("CreateEncHTMLDAC SLDsEncFileDAC error: " + nRetSCEncMemory );
				return String.valueOf( nRetSCEncMemory );
            }

			File encFile = new File( dstFileName );
            RandomAccessFile encStreamFile 	= new RandomAccessFile(dstFileName, "rw");

			// The size comes from File.length() cast to int. The contents are read with a single
			// read call, and nRead, not the file size, sets how many bytes get Base64-encoded.
			int nEncFileSize			= (int)encFile.length();
			int nRead = 0;
			
			// A zero-length output file after a successful encryptDAC call is reported as code
			// 1001.
			if( nEncFileSize == 0 ) {
				slLog.out( "ERROR", "CreateEncHTMLDAC...EncryptFileSize error(File size is 0)" );
				encStreamFile.close();
				System.out.println("CreateEncHTMLDAC EncryptFileSize error: " + nEncFileSize );
				return String.valueOf(1001);
			}

            byte[] szEncStream 				= new byte[nEncFileSize + 1];
			
			nRead = encStreamFile.read( szEncStream, 0, nEncFileSize );
			encStreamFile.close();

            int  nEncEncodeSize				= 0;
            char[] EncodeData				= SCBase64.encode( szEncStream, 0, nRead );
            nEncEncodeSize					= EncodeData.length;
            String strEncEncodData			= new String( EncodeData );
            byte[]  szEncEncodeData			= strEncEncodData.getBytes();

            String SCSADDITIONALHEADER		= "$SCWSA0001$swsmanstart$";
            String SCSADDITIONALTAIL		= "$swsmanend$";
            String DivTagHeader				= "<DIV style=\"visibility:hidden\">";
            String DivTagTail				= "</DIV>";

            byte[]  szAddHeader             = SCSADDITIONALHEADER.getBytes();
            byte[]  szAddTail               = SCSADDITIONALTAIL.getBytes();
            byte[]  szDivHeader				= DivTagHeader.getBytes();
            byte[]  szDivTail				= DivTagTail.getBytes();

            int     nAddHeadLen             = SCSADDITIONALHEADER.length();
            int     nAddTailLen             = SCSADDITIONALTAIL.length();
            int     nDivTagHeadLen			= DivTagHeader.length();
            int     nDivTagTailLen			= DivTagTail.length();

            int     nCurrptr                = 0;

			// Intro Stream과 분리자로 연결
            int	nOutStreamLen               = nIntroSreamLen + nDivTagHeadLen + nAddHeadLen + nEncEncodeSize + nAddTailLen + nDivTagTailLen;
 
			byte[]  szEncryptedStream       = new byte[nOutStreamLen + 1];
            sUtil.memSet(szEncryptedStream, nOutStreamLen + 1);

			sUtil.memCopy( szintroStream, nIntroSreamLen, 
							szEncryptedStream, nCurrptr );
			nCurrptr += nIntroSreamLen;

			sUtil.memCopy( szDivHeader, nDivTagHeadLen, 
							szEncryptedStream, nCurrptr );
			nCurrptr += nDivTagHeadLen;

            sUtil.memCopy( szAddHeader, nAddHeadLen, 
							szEncryptedStream, nCurrptr );
            nCurrptr += nAddHeadLen;

            sUtil.memCopy( szEncEncodeData, nEncEncodeSize, 
							szEncryptedStream, nCurrptr );
            nCurrptr += nEncEncodeSize;

            sUtil.memCopy( szAddTail, nAddTailLen, 
							szEncryptedStream, nCurrptr );
            nCurrptr += nAddTailLen;
            
			sUtil.memCopy( szDivTail, nDivTagTailLen, 
							szEncryptedStream, nCurrptr );
            nCurrptr += nDivTagTailLen;

			// The result string reuses srcFileName, which from here on no longer names a file.
			srcFileName	= new String( szEncryptedStream, 0, nOutStreamLen );

        } catch(Exception e) {
			slLog.out( "ERROR", "CreateEncHTMLDAC...Exception error" );
    		slLog.out(e);
            return String.valueOf(-61);
        } finally {
			// Runs on every path, including the early error returns, so neither temporary file
			// outlives the call.
			if( srcTmpFile != null ) srcTmpFile.delete();
			if( dstTmpFile != null ) dstTmpFile.delete();
        }
		slLog.out( "CreateEncHTMLDAC...success" );
        return srcFileName;
    }
}
