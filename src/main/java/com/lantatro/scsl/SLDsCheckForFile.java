/*
 * Checks that an encrypted document can be decrypted and returns 0 on success or a negative or
 * exception-supplied error code. CheckDecryptFile first confirms the file exists and starts with a
 * 10-byte encrypted-file marker. It then gets the header size, header start and algorithm from an
 * EncFile built for the path and key file. Next it fetches the document key and calls DataDecrypt,
 * which decrypts the body in fixed-size blocks into memory and strips a trailing padding record.
 * DSCheckDecryptFile wraps this call and logs the path with its result.
 */
package com.lantatro.scsl;

import com.lantatro.crypto.Cipher;
import com.lantatro.file.EncFile;
import com.lantatro.file.EncFileHelper;
import com.lantatro.keyfile.KeyFileException;
import com.lantatro.util.PropertyManager;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
* Class Name    : SLDsCheckForFile
* Description   : SCSL Docu check
*/
public class SLDsCheckForFile extends SLDsFile
{
  
  /**
  * SLDsCheckForFile 생성자
  */
  public SLDsCheckForFile() {
		super();
  }
  
  
  
  /**
   * 보안 파일 해독
   *
   * @param keyFileName 파일명
   * @param strId 사용자 ID
   * @param srcPath 원본 Decrypt 문서 Path 정보
   * @return int nRet
   */
  public int DSCheckDecryptFile(String keyFileName ,String strId , String srcPath)
  {
  	int nRet = 0;

  	// Every outcome, including caught exceptions, comes back as this int, so the caller never sees
  	// a thrown exception.
  	nRet = CheckDecryptFile(keyFileName, strId, srcPath);
  	
  	slLog.out(srcPath + " : " + nRet);
  	
  	return nRet;
  }
  
   /**
   * 보안파일 해독 업무
   *
   * @param keyFileName 파일명
   * @param id 사용자 ID
   * @param srcPath 원본 Decrypt 문서 Path 정보
   */
  public int CheckDecryptFile( String keyFileName, String id, String srcPath)
  {
  	
  	EncFile encFile = null;
  	
  	byte [] encKey = null;	
  	FileInputStream srcFileStream = null;
    try{
    	
      File srcFile = new File(srcPath);

      //1. Src File check
      if( !srcFile.exists() )
      {
      	slLog.out("ERROR", "CreateDecryptFile.. srcFile is not exit");            
          // Returned before any stream is opened, so nothing needs closing here.
          return -31;
      }

      srcFileStream = new FileInputStream(srcFile);
      DataInputStream srcDataStream = new DataInputStream(srcFileStream);
    
      
      byte[] szHead = new byte[10];
      
    	int nDocuStartPoint = 0;
      		
      
      //2. Src File Head Read & Check 
      srcDataStream.read(szHead,0,10);
        
      String compareHead = new String(szHead,0,10);

        
      // The first 10 bytes, decoded with the platform charset, must pass slUtil's marker test;
      // otherwise the file is rejected as not encrypted.
      if(!slUtil.isEncHeadString(compareHead))
      {
      	slLog.out("ERROR", "CreateDecryptFile.. Src file is not encrypted file");            
        srcFileStream.close();
        srcDataStream.close();
        return -36;
      }	

      nDocuStartPoint += 10;
     
        
        	//Head size
    	int nEncFHeadSize = 0;
        int nResult = 0;
        
        //EncryptedFileHead Size call
         byte [] pEncFHead = new byte[61440];	
         
    	  byte [] pEncKey = new byte[16];
     	  byte[] 	arrByte4 = new byte[4];
     	  
     		  //memSet
     		  slUtil.memSet(pEncKey,0,16);
     		  
        	//Header size
        	slLog.out("DEBUG", "CreateDecryptFile.. Header Size call");
        	// These four bytes only advance the stream; the header size itself comes from EncFile
        	// on the next lines.
        	srcDataStream.read(arrByte4, 0, 4);
        	encFile = EncFileHelper.getInstance(srcPath, keyFileName);
        	nEncFHeadSize = encFile.getHeaderSize();
         
            // The body offset passed to DataDecrypt is taken from EncFile's header start,
            // replacing the value counted from the stream so far.
            nDocuStartPoint = encFile.getHeaderStart();
            
            if(nEncFHeadSize <= 0)
            {
            	slLog.out("ERROR", "EncryptedHeadSize is <= 0");            
              srcFileStream.close();
              srcDataStream.close();
              return -33;
            }
            else
            {
              // pEncFHead holds 61440 bytes, so a larger header size throws
              // IndexOutOfBoundsException, which the generic handler turns into -61.
              srcDataStream.read(pEncFHead,0,nEncFHeadSize);	

              nDocuStartPoint += nEncFHeadSize;
            	slLog.out("DEBUG", "EncryptedHeadSize is > 0");
        
              	
              
                //DocuEncKey Read
                encKey = getDocuEncKey(keyFileName, id, encFile);
                
                 //Data Decrypt                     
                 if((nResult = DataDecrypt(srcPath, nDocuStartPoint, encKey, encFile.getAlgorithm())) != 0)
                 {
                	  slLog.out("ERROR", "DecryptFile Call fail...");
  	                      srcFileStream.close();
  	                      srcDataStream.close();
  	                      // DataDecrypt's own error code is passed through unchanged.
  	                      return nResult;
                 }
                 else
                 {
                	     slLog.out("DEBUG", "DecryptFile Call success...");
  	                     srcFileStream.close();
  	                     srcDataStream.close();
                 }
     
             }


        
      }catch(KeyFileException kke) 
      {  	
      	slLog.out("ERROR", kke.toString());
      	// Key-file and SCSL failures report their own exception numbers instead of a fixed code.
      	return kke.getExceptionNo();     
      }catch(SCSLException se)
      {
      	slLog.out("ERROR", se.toString()); 
      	return se.getExceptionNo(); 
      }catch(Exception e) 
      {
      	slLog.out("ERROR", "CreateDecryptFile Exception error"); 
      	System.out.println("Exception error : " + e);
      	slLog.out(e);
        return -61;
      }
      finally {
		    try {
		    	// The finally block runs on every return path above, so the stream is closed even
		    	// after early returns. Closing an already-closed FileInputStream has no effect.
		    	if(srcFileStream != null) srcFileStream.close();
		    } catch(IOException e) {
		    }
		    if(encFile != null) {
		    	// The EncFile is cleared on all paths once it has been created.
		    	encFile.clear();
		    	encFile = null;
		    }
	    }
      
      slLog.out("DEBUG", "CreateDecryptFile success...");
     return 0;
  }
   
  
  
  /**
   * 보안 문서 해독 업무 모듈 : 해독
   *
   * @param srcPath 파일명
   * @param nDocuStartPoint EncFile 에서 실질적인 Document Data 의 시작위치
   * @param pEncKey 문서 해독 키
   */
  private int DataDecrypt(String srcPath, int nDocuStartPoint, byte[] pEncKey, String algorithm)
  {
  	
  	
  	int nSrcFileSize = 0;
  	int nIndexMem = 0;
  	RandomAccessFile srcRandomStream = null;
  	try{
      	  File srcFile = new File(srcPath);
      	  // The file is opened read-only, and random access is used so reading can start directly
      	  // at nDocuStartPoint.
      	  srcRandomStream = new RandomAccessFile(srcPath, "r");

      	    byte[] input = new byte[ENC_BUFFER_SIZE];
      	    byte[] output = null;
      	    byte[] pKey = new byte[16];
      	    int nRead = 0;
      	    int nDecryptSize = 0;

      	    //Memory 할당
            nSrcFileSize = (int)srcFile.length();

      	    slLog.out("DEBUG", "DecryptFile... nSrcFileSize : " + nSrcFileSize + "");
            // The buffer is sized to the whole file length, header included. The int cast limits
            // this to files whose length fits in an int.
            byte[] pDecMem = new byte[nSrcFileSize];
            
          
            slUtil.memCpy(pKey, pEncKey, 16);          
            //Decrypt Cipher initialize
            Cipher cipher = Cipher.getInstance(algorithm);
      		  // The cipher is initialised with the full key array obtained from getDocuEncKey.
      		  cipher.init(Cipher.DECRYPT_MODE, pEncKey);
      		  
     
          		
      		  //Document file operation
      		  srcRandomStream.seek(nDocuStartPoint);
      		  
  	 		    //init	
      		  slUtil.memSet(input, 0, ENC_BUFFER_SIZE);
  	      		    		
  		    
              // 마지막 블록이 padding 정보일 때 다시 쓰기 위해 직전 해독 블록을 보관
              byte[] szFrontDecryptBuffer = new byte[ENC_BUFFER_SIZE];

      	    // Only completely filled buffers go through update(). A short read ends the loop, and
      	    // that partial block is finished by doFinal below.
      	    while((nRead = srcRandomStream.read(input, 0, ENC_BUFFER_SIZE)) == ENC_BUFFER_SIZE) 
      	    {
      	      output = cipher.update(input);
      	      // A copy of the latest decrypted block is kept, because a following padding record
      	      // refers back to it.
      	      slUtil.memCpy(szFrontDecryptBuffer,output ,ENC_BUFFER_SIZE);    
      	   
              slUtil.memCopy(output,ENC_BUFFER_SIZE,pDecMem,nIndexMem);

              // Both buffers are cleared after each block so that stale bytes never carry into the
              // next read.
              slUtil.memSet(input, ENC_BUFFER_SIZE);
              slUtil.memSet(output, ENC_BUFFER_SIZE);

              nIndexMem = nIndexMem + ENC_BUFFER_SIZE;

      	    }
      	    
      	    // When the body length is an exact multiple of ENC_BUFFER_SIZE, the last read returns
      	    // -1 and no doFinal call is made.
      	    if(nRead > 0)
      	    {
      	     output = cipher.doFinal(input, 0, nRead);

      	     nDecryptSize = output.length;

             int nPadBlockSize = 0;

             // Only the leading bytes are compared with SFS_PAD_DISCRIPTOR. Outputs shorter than 6
             // bytes are compared in full.
             String strCompareData = new String(output, 0, nDecryptSize >= 6 ? SFS_PAD_DISCRIPTOR.length() : nDecryptSize);  

             // A 15-byte final output that starts with the descriptor is a padding record, not
             // document data.
             if(nDecryptSize == 15 && (SFS_PAD_DISCRIPTOR.compareTo(strCompareData) == 0) )
             {

             	  slLog.out("DEBUG", "nDecryptSize == 15");

                  // The pad length is the int stored immediately after the descriptor bytes in the
                  // record.
                  nPadBlockSize = slUtil.GetInttoBytes(output, SFS_PAD_DISCRIPTOR.length());  
          
                  //Padding Block  size Check
                  nIndexMem = nIndexMem - ENC_BUFFER_SIZE;

                  // With a 1024-byte buffer and a pad of 10, nIndexMem steps back from 3072 to
                  // 2048 and only the first 1014 bytes of the saved block are rewritten.
                  slUtil.memCopy(szFrontDecryptBuffer,0 ,ENC_BUFFER_SIZE - nPadBlockSize, pDecMem, nIndexMem);
                  
                  
                  // Continuing that example, nIndexMem ends at 2048 + 1024 - 10 = 3062, so the
                  // padding is cut from the decrypted length.
                  nIndexMem = (nIndexMem + ENC_BUFFER_SIZE) - nPadBlockSize;
             }
             else
             {  
             	  slLog.out("DEBUG", "nDecryptSize not 15 or  15and=>No pad"); 
             	    	
                  // In the ordinary case the final decrypted bytes are appended after the full
                  // blocks.
                  slUtil.memCopy(output,0 ,nDecryptSize ,pDecMem, nIndexMem);
                  
                  nIndexMem += nDecryptSize;
                  slLog.out("DEBUG", "DecryptFile else... nIndexMem : " + nIndexMem);
             }
            }
      	    else 
            {
      	    	slLog.out("DEBUG", "DecryptFile... 1024 while loop Data is 0");
            }
      	    
      	  srcRandomStream.close();
  	    
  	 
  	    return 0;
    	 
	  	  }catch(Exception e) 
	  	  {  
	  	    slLog.out("ERROR", "DecryptFile...Exception error : " + e);         
	        slLog.out(e);    	  	  
	        // Any I/O or cipher failure, including buffer overruns, is reported as -61. The
	        // finally block still closes the file.
	        return -61;  		  
	  	  }
	  	  finally {
	  	    try {
	  	    	if(srcRandomStream != null) srcRandomStream.close();
	  	    } catch(IOException e) {
	  	    }
	  	  }
  	
  }

}
