/*
 * Opens an EncFile by trying header keys in turn, and the first construction that does not throw
 * is returned. The first attempt uses no key. If the UseHeaderKey property is 1 (its default), the
 * key file at the given path is tried next, then each ".sc" file in that key file's directory.
 * When all attempts fail, a last keyless construction runs so that its exception reaches the
 * caller.
 */
package com.lantatro.file;

import com.lantatro.keyfile.KeyFile;
import com.lantatro.keyfile.KeyFileManager;
import com.lantatro.util.Log;
import com.lantatro.util.PropertyManager;

import java.io.File;

public class EncFileHelper {

    private EncFileHelper() {
    }

    public static EncFile getInstance(String a_encFilePath, String a_keyFilePath) throws EncFileException {
        EncFile encFile = null;
        KeyFile keyFile = null;
        // Made absolute so that a bare key file name still resolves to the working directory.
        File keyFileDir = new File( new File( a_keyFilePath ).getAbsoluteFile().getParent() );

        try {
            return new EncFile(a_encFilePath);
        } catch( Exception ee ) {
            if( PropertyManager.getInstance().readInteger("UseHeaderKey",1) == 1 ) {
                // 지정한 경로로 부터 Key File 획득
                try {
                    keyFile = KeyFileManager.getInstance().getKeyFile( new File( a_keyFilePath ) );
                    return new EncFile( a_encFilePath, keyFile.getHeaderKey() );
                } catch( Exception e) {
                }
            }

            if( PropertyManager.getInstance().readInteger("UseHeaderKey",1) == 1  ) {
                // Key File을 자동으로 검색함.
                if( keyFileDir.exists() && keyFileDir.isDirectory() ) {
                    // KEY파일 디렉토리로 부터 Key File 획득
                    File[] files = keyFileDir.listFiles();
                    for( int idx = 0; idx < files.length; ++idx ) {
                        // Only regular files whose path ends in ".sc" are tried. Each failure is
                        // logged and the loop moves on to the next file.
                        if( files[idx].isFile() && files[idx].toString().endsWith(".sc") ) {
                            try {
                                keyFile = KeyFileManager.getInstance().getKeyFile( files[idx] );
                                encFile = new EncFile( a_encFilePath, keyFile.getHeaderKey() );
                                Log.getInstance().out("EncFileHelper", "Found Key File ( " + keyFile.getFile() + " )" );
                                return encFile;
                            } catch( Exception e) {
                                if( encFile != null ) {
                                    encFile.clear();
                                }
                                Log.getInstance().out( "EncFileHelper", "EncFileHelper.getInstance() - " + e.toString() );
                            }
                        }
                    }
                }
            }
        }
        // Reached only after every attempt has failed; the retry without a key lets its
        // EncFileException propagate.
        return new EncFile( a_encFilePath );
    }

}
