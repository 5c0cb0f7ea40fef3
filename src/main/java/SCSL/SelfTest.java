/*
 * Runs an end-to-end encryption self-check from the working directory. main builds one SelfTest,
 * recreates ./_tmp and collects the .sc key files directly under the root; for each key it walks
 * the root and runs an encrypt test, then the matching decrypt test, on each file the walk
 * reaches. The key file's type picks the pair: MAC, DAC or document-grade. The tests share the
 * sFile engine, the ret field and the tmpDir naming, and each decrypt test rebuilds its encrypt
 * partner's output names, so it only works after that partner has run. Any failure is an Exception
 * from fail, and it ends the whole run in main.
 */
package SCSL;

import com.lantatro.keyfile.KeyFile;
import com.lantatro.keyfile.KeyFileManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class SelfTest {

	/**
	 * One engine shared by all tests and configured once in the constructor; only the first
	 * decryption in _testDACDecryption uses a separate HMCSLDsFile.
	 */
	private SLDsFile sFile;
	private String rootDir = ".";
	private String tmpDir;
	/**
	 * Return code of the latest engine call; every test asserts it equals 0 before going on.
	 */
	private int ret;
	private KeyFileManager kfManager;
	
	/**
	 * Encrypts the source into tmpDir, then encrypts that output again for a second user. For
	 * ./a.txt this gives ./_tmp/[DAC_ENC]a.txt and then ./_tmp/[DAC_REENC][DAC_ENC]a.txt.
	 */
	public void _testDACEncryption(String srcFilePath, String keyFilename) throws Exception {

		System.out.print("[TEST] _testDACEncryption ... ");
		
		KeyFile keyFile = kfManager.getKeyFile(new File(keyFilename));
		
		String encFile = makeFilename(tmpDir, srcFilePath, "DAC_ENC");
		String reEncFile = makeFilename(encFile, "DAC_REENC");

		sFile.SLDsInitDAC();
		sFile.SLDsAddUserDAC("SECURITYDOMAIN", "011100110", 0, 0, 0);

		ret = sFile.SLDsEncFileDACV2(keyFilename,
				"\uc2dc\uc2a4\ud15c\uba85", srcFilePath,
				encFile, 1);
		assertEquals("_testDACEncryption", 0, ret);

		// Called again before the second round, so the re-encryption's user list is built from the
		// start and keyed to this key file's random ID instead of SECURITYDOMAIN.
		sFile.SLDsInitDAC();
		sFile.SLDsAddUserDAC(keyFile.getRandomID() + ";examplesite", "011100110", 0, 0, 0);
		ret = sFile.SLDsEncFileDACV2(keyFilename, "SystemName", encFile, reEncFile, 1);
		assertEquals("_testDACEncryption", 0, ret);
		
		System.out.println("SUCCESS");
	}

	/**
	 * Recomputes the names _testDACEncryption wrote, so that test must already have run for the
	 * same file and key; each of the three decryptions must give back the source bytes.
	 */
	public void _testDACDecryption(String srcFilePath, String keyFilename) throws Exception {

		System.out.print("[TEST] _testDACDecryption ... ");
		
		KeyFile keyFile = kfManager.getKeyFile(new File(keyFilename));
		
		String encFile = makeFilename(tmpDir, srcFilePath, "DAC_ENC");
		String reEncFile = makeFilename(encFile, "DAC_REENC");
		String decFile = makeFilename(encFile, "DEC");
		String reDecFile = makeFilename(reEncFile, "DEC");

		HMCSLDsFile hmc = new HMCSLDsFile();
		hmc.SettingPathForProperty( "lantatro.properties");
		
		// The outer layer is opened as SECURITYDOMAIN through a separate HMCSLDsFile that loads
		// the properties file itself, not through the shared sFile.
		ret = hmc.CreateDecryptFileDAC(keyFilename, "SECURITYDOMAIN", encFile, decFile, "email", "sampleuser" );
		assertEquals("_testDACDecryption", 0, ret);
		assertFileEquals("_testDACDecryption", srcFilePath, decFile);
		// The double-encrypted file must come back to the original source in one call, not to the
		// DAC_ENC file, since the assertion compares it with srcFilePath.
		ret = sFile.CreateDecryptFileDAC(keyFilename, keyFile.getRandomID(), reEncFile, reDecFile);
		assertEquals("_testDACDecryption", 0, ret);
		assertFileEquals("_testDACDecryption", srcFilePath, reDecFile);

		InputStream is = null;
		is = getFileInputStream(encFile);
		
		// Repeats the first decryption, but from an open stream; it overwrites decFile, so the
		// next comparison checks only the stream result.
		ret = sFile.CreateDecryptFileDAC(keyFilename, keyFile.getRandomID(), is, decFile);
		closeInputStream(is);

		assertEquals("_testDACDecryption", 0, ret);
		assertFileEquals("_testDACDecryption", srcFilePath, decFile);
		
		System.out.println("SUCCESS");

	}

	public void _testMACEncryption(String srcFilePath, String keyFilename) throws Exception {

		System.out.print("[TEST] _testMACEncryption ... ");
		
		KeyFile keyFile = kfManager.getKeyFile(new File(keyFilename));
		
		String encFile = makeFilename(tmpDir, srcFilePath, "MAC_ENC");
		String reEncFile = makeFilename(encFile, "MAC_REENC");

		// Both passes use the key's random ID and an empty third argument; the second pass
		// encrypts the file that is already encrypted.
		ret = sFile.DSAPIEncFileV2(keyFilename, keyFile.getRandomID(), "", "System Name", srcFilePath, encFile, 1);
		assertEquals("_testMACEncryption", 0, ret);
		ret = sFile.DSAPIEncFileV2(keyFilename, keyFile.getRandomID(), "", "System Name", encFile, reEncFile, 1);
		assertEquals("_testMACEncryption", 0, ret);

		System.out.println("SUCCESS");
	}

	public void _testMACDecryption(String srcFilePath, String keyFilename) throws Exception {

		System.out.print("[TEST] _testMACDecryption ... ");
		
		KeyFile keyFile = kfManager.getKeyFile(new File(keyFilename));
		
		String encFile = makeFilename(tmpDir, srcFilePath, "MAC_ENC");
		String reEncFile = makeFilename(encFile, "MAC_REENC");
		String decFile = makeFilename(encFile, "DEC");
		String reDecFile = makeFilename(reEncFile, "DEC");
		
		// The re-encrypted file must decrypt straight back to the original source in one call, as
		// the second assertion requires.
		ret = sFile.CreateDecryptFile(keyFilename, keyFile.getRandomID(), encFile, decFile);
		assertEquals("_testMACDecryption", 0, ret);
		assertFileEquals("_testMACDecryption", srcFilePath, decFile);
		ret = sFile.CreateDecryptFile(keyFilename, keyFile.getRandomID(), reEncFile, reDecFile);
		assertEquals("_testMACDecryption", 0, ret);
		assertFileEquals("_testMACDecryption", srcFilePath, reDecFile);

		System.out.println("SUCCESS");
	}

	public void _testDSSLDocuGradeEnc(String srcFilePath, String keyFilename) throws Exception {

		System.out.print("[TEST] _testDSSLDocuGradeEnc ... ");
		
		KeyFile keyFile = kfManager.getKeyFile(new File(keyFilename));
		
		String encFile = makeFilename(tmpDir, srcFilePath, "GRADE_ENC");
		String reEncFile = makeFilename(encFile, "GRADE_REENC");

		// The first pass gives a system-name string and the second gives an empty one; the user
		// list, the grade arguments and the trailing 0, 1 are the same in both.
		ret = sFile.DSSLDocuGradeEnc(keyFilename,
				"\uc2dc\uc2a4\ud15c\uba85", "none",
				keyFile.getRandomID(), "SAMPLEUSER", "SCDS_0000000009;SCDS_0000000001;SECURITYDOMAIN;", "none",
				srcFilePath, encFile, 0, 1);
		assertEquals("_testDSSLDocuGradeEnc", 0, ret);
		ret = sFile.DSSLDocuGradeEnc(keyFilename, "", "none", keyFile.getRandomID(), "SAMPLEUSER", "SCDS_0000000009;SCDS_0000000001;SECURITYDOMAIN;", "none", encFile, reEncFile, 0, 1);
		assertEquals("_testDSSLDocuGradeEnc", 0, ret);

		System.out.println("SUCCESS");
	}

	public void _testDSSLDocuGradeDec(String srcFilePath, String keyFilename) throws Exception {
		
		System.out.print("[TEST] _testDSSLDocuGradeDec ... ");
		
		KeyFile keyFile = kfManager.getKeyFile(new File(keyFilename));
		
		String encFile = makeFilename(tmpDir, srcFilePath, "GRADE_ENC");
		String reEncFile = makeFilename(encFile, "GRADE_REENC");
		String decFile = makeFilename(encFile, "DEC");
		String reDecFile = makeFilename(reEncFile, "DEC");
		
		// Grade-encrypted files are decrypted through the same CreateDecryptFile call as MAC
		// files.
		ret = sFile.CreateDecryptFile(keyFilename, keyFile.getRandomID(), encFile, decFile);
		assertEquals("_testDSSLDocuGradeDec", 0, ret);
		assertFileEquals("_testDSSLDocuGradeDec", srcFilePath, decFile);
		ret = sFile.CreateDecryptFile(keyFilename, keyFile.getRandomID(), reEncFile, reDecFile);
		assertEquals("_testDSSLDocuGradeDec", 0, ret);
		assertFileEquals("_testDSSLDocuGradeDec", srcFilePath, reDecFile);

		System.out.println("SUCCESS");
	}

	/**
	 * Keeps the file in its own directory and adds a prefix: ./_tmp/[GRADE_ENC]a.txt with DEC
	 * gives ./_tmp/[DEC][GRADE_ENC]a.txt.
	 */
	private String makeFilename(String filepath, String append) {
		File file = new File(filepath);
		return makeFilename(file.getParent(), filepath, append);
	}

	/**
	 * dirpath is used as given and only the base name of filepath is kept, so ./docs/a.txt with
	 * ./_tmp and MAC_ENC gives ./_tmp/[MAC_ENC]a.txt.
	 */
	private String makeFilename(String dirpath, String filepath, String append) {
		File file = new File(filepath);
		return dirpath + "/[" + append + "]" + file.getName(); 
	}
	
	private void printHeadline(String headline) {
		System.out.println("========================================");
		System.out.println(" " + headline);
		System.out.println("========================================");
	}

	private void defaultTest() {
	}
	
	private void recursiveVisitDirectory(File file, String keyFilename) throws Exception {
		
		// The key file is loaded through the manager again on every call, directories included; a
		// missing path does nothing.
		KeyFile keyFile = kfManager.getKeyFile(new File(keyFilename));
		
		if(file.exists()) {
			if(file.isFile()) {
				
				// 암호화할 필요가 없는 파일을 걸러냄
				if(file.getPath().endsWith(".jar") 
						|| file.getPath().endsWith(".sc")
						|| file.getPath().endsWith(".so")
						|| file.getPath().endsWith(".sl")
						|| file.getPath().endsWith(".dll")
						|| file.getPath().endsWith("lantatro.properties")) {
					// Libraries, key files and the properties file are not test subjects.
					return;
				}
				
				System.out.println("\n[" + file.getPath() + "]");
				
				// 키파일 엔진 타입에 따라 검사한다
				if(keyFile.getKeyType() == 0) {

					// Type 0 runs the MAC pair, 1 the DAC pair and 2 the grade pair; any other
					// type only prints the path.
					_testMACEncryption(file.getPath(), keyFilename);
					_testMACDecryption(file.getPath(), keyFilename);

				} else if(keyFile.getKeyType() == 1) {
					
					_testDACEncryption(file.getPath(), keyFilename);
					_testDACDecryption(file.getPath(), keyFilename);
					
				} else if(keyFile.getKeyType() == 2) {
					
					_testDSSLDocuGradeEnc(file.getPath(), keyFilename);
					_testDSSLDocuGradeDec(file.getPath(), keyFilename);
				}
				
			} else {
				
				File[] files = file.listFiles();

				for(int i = 0; i < files.length; i++) {

					// 자식폴더인 경우만 접근
					if(files[i].getParent().equals(rootDir)) {
						// Only entries whose parent string equals rootDir are visited. From "."
						// that reaches the files directly under it and enters ./_tmp, but the
						// entries of ./_tmp have parent ./_tmp and are passed over.
						recursiveVisitDirectory(files[i], keyFilename);
					}
				}
			}
		}
	}
	
	private Enumeration<String> getKeyFiles(File file) {

		// Keyed by path, so each path appears once; the enumeration follows Hashtable order, not
		// name order, and it is empty when the root is missing or is a file.
		Hashtable<String, String> hashtable = new Hashtable<String, String>();

		if(file.exists() && !file.isFile()) {
			File[] files = file.listFiles();
			
			for(int i = 0; i < files.length; i++) {
				
				// 루트 디렉토리 바로 아래의 키파일(.sc)만 수집
				if(files[i].getParent().equals(rootDir) && files[i].getPath().endsWith(".sc")) {
					hashtable.put(files[i].getPath(), files[i].getPath());
					System.out.println("getKeyFiles() - put KeyFile : " + files[i].getPath());
				}
			}
		}
		
		return hashtable.keys();
	}
	
	private File getRootDir() {
		return new File(rootDir);
	}
	
	public SelfTest() {
		rootDir = ".";
		tmpDir = rootDir + "/_tmp";
		kfManager = KeyFileManager.getInstance();
		
		sFile = new SLDsFile();
		
		File file = new File("lantatro.properties");
		
		// The properties file is applied only when it exists as a regular file in the working
		// directory; otherwise SettingPathForProperty is not called.
		if (file.exists() && file.isFile()) {
			sFile.SettingPathForProperty("lantatro.properties");
		}
	}

	public static void main(String[] args) {

		try {
			
			SelfTest selfTest = new SelfTest();
			
			// File.delete removes the directory only when it is empty, and mkdir just returns
			// false if the directory still exists, so the run goes on either way.
			new File(selfTest.tmpDir).delete();
			new File(selfTest.tmpDir).mkdir();

			selfTest.defaultTest();

			Enumeration<String> enums = selfTest.getKeyFiles(selfTest.getRootDir());
			
			String keyFilename; 
			
			while(enums.hasMoreElements()) {
				
				keyFilename = enums.nextElement();

				System.out.println("");
				selfTest.printHeadline(keyFilename);
				
				// 루트 디렉토리를 순회하면서 파일을 찾는다
				selfTest.recursiveVisitDirectory(selfTest.getRootDir(), keyFilename);
				
				selfTest.decryptKeyFile(keyFilename);
		
			}
			
		} catch (Exception e) {
			// Reached on the first failed assertion or engine exception; the remaining files and
			// key files are not tested.
			System.out.println("FAIL");
			e.printStackTrace();
		}
	
	}

	private void decryptKeyFile(String keyFilename) {
	}

	/**
	 * The caller owns the returned stream and must close it, as _testDACDecryption does through
	 * closeInputStream.
	 */
	private InputStream getFileInputStream(String filename) throws Exception {
		InputStream is = null;
		try {
			is = new FileInputStream(new File(filename));
		} catch (Exception e) {
			throw e;
		}
		return is;
	}
	
	private void closeInputStream(InputStream is) {
		// Any close error is swallowed, so cleanup cannot fail a test.
		try {
			if(is != null) {
				is.close();
				is = null;
			}
		} catch (Exception e) {
		}
	}
	
	// JUnit same API ==============================================================================
	// 예상과 결과값이 다를 경우 예외처리 문제를 알려준다
	private void assertEquals(String message, int expected, int actual) throws Exception {
		// Fails with both codes in the message, for example [name] 0 != -1 when the engine
		// returned -1.
		if(expected != actual) {
			fail("[" + message + "] " + expected + " != " + actual);
		}
	}
	
	// JUnit same API ==============================================================================
	// 보고자하는 경로에 있는 파일 2개를 비교한다
	private void assertFileEquals(String message, String firstPath, String secondPath) throws Exception {
		
		// Files of different lengths fail at once. Otherwise both files are read in 1024-byte
		// chunks, and each pair of buffers is compared as ISO-8859-1 strings; that charset maps
		// each byte to one character, so string equality means byte equality.
		File firstFile = new File(firstPath);
		File secondFile = new File(secondPath);
		
		try {
			if(firstFile.length() != secondFile.length()) {
				fail("[" + message + "] " + firstFile.getName() + " != " + secondFile.getName());
			}
			
			BufferedInputStream firstStream = new BufferedInputStream(new FileInputStream(firstFile), 1024);
			BufferedInputStream secondStream = new BufferedInputStream(new FileInputStream(secondFile), 1024);
			
			byte[] firstBuf = new byte[1024];
			byte[] secondBuf = new byte[1024];
			
			while (firstStream.read(firstBuf, 0, 1024) != -1) {
				secondStream.read(secondBuf, 0, 1024);

				String firstStr = new String(firstBuf, "ISO-8859-1");
				String secondStr = new String(secondBuf, "ISO-8859-1");
				
				if(!firstStr.equals(secondStr)) {
					// Both streams are closed before fail throws, since the exception skips the
					// closes after the loop.
					firstStream.close();
					secondStream.close();
					fail("[" + message + "] " + firstFile.getName() + " != " + secondFile.getName());	
				}	
			}
			
			firstStream.close();
			secondStream.close();

		} catch (Exception e) {
			throw e;
		}
	}
	
	// JUnit same API ==============================================================================
	// message를 예외처리로 던진다
	private void fail(String message) throws Exception {
		// Every failed assertion ends here; assertFileEquals rethrows it unchanged, and only main
		// stops it.
		throw new Exception(message);
	}
}
