/*
 * Tests how the facade reads key files and settings files written by KeyServer. It covers
 * KeyFileViewer output and CheckKeyFile results for version 3 mac, dac and grade files under AES
 * and ARIA, and grade encryption for every entry. It also covers a key file named relative to the
 * working folder, the master key fallback, refusal of version 4 files and encrypted settings files
 * in PropertyManager. Each test gets a fresh SLDsFile and doc.txt. restore resets KeyAlgorithm,
 * UseMasterKey, ServiceID and KeyFileOffset to AES, 0, empty and 1, because tests change them.
 */
package SCSL;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

import com.lantatro.crypto.Cipher;
import com.lantatro.util.PropertyManager;
import com.lantatro.util.Util;

import stubs.KeyServer;

/** Key files as the key server issues them (made by its stand-in), read through the facade. */
class KeyFilesTest {

	@TempDir
	Path dir;
	SLDsFile sl;
	/**
	 * 22 characters repeated 200 times gives a 4400-byte document.
	 */
	byte[] doc = "a document to protect\n".repeat(200).getBytes();

	@BeforeEach
	void settings() throws Exception {
		PropertyManager.getInstance().setProperty("LogPath", dir.resolve("log") + "/");
		sl = new SLDsFile();
		sl.setProperty("ExtensionList", "txt");
		Files.write(dir.resolve("doc.txt"), doc);
	}

	@AfterEach
	void restore() {
		sl.setProperty("KeyAlgorithm", "AES");
		sl.setProperty("UseMasterKey", "0");
		sl.setProperty("ServiceID", "");
		sl.setProperty("KeyFileOffset", "1");
	}

	String path(String name) {
		return dir.resolve(name).toString();
	}

	/**
	 * Writes a version 3 key file for server SRV01 into the temporary folder and returns its path.
	 */
	String v3(String name, String type, String algorithm, String... entries) throws Exception {
		KeyServer.writeV3(dir.resolve(name).toFile(), type, algorithm, "SRV01", "Key Server", Arrays.asList(entries));
		return path(name);
	}

	/** Runs KeyFileViewer on a key file and returns what it printed. */
	static String view(String keyFile) {
		// Both streams go to one buffer and are restored in finally, so an exception from
		// KeyFileViewer.main still leaves System.out and System.err as they were.
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		System.setErr(new PrintStream(buf, true));
		try {
			KeyFileViewer.main(new String[] { keyFile });
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return buf.toString();
	}

	@ParameterizedTest
	@CsvSource({ "mac,0,AES,1", "dac,1,AES,1", "grade,2,AES,1", "mac,0,ARIA,1", "dac,1,ARIA,1", "grade,2,ARIA,1",
			"dac,1,AES,0", "grade,2,ARIA,0" })
	void v3KeyFilesShowInViewerAndPassCheck(String type, int keyType, String algorithm, String offset) throws Exception {
		sl.setProperty("KeyFileOffset", offset); // 1: KeyFileOffsetV3, 0: KeyFileV3
		// The name joins type, algorithm and offset, so each parameter row writes its own file,
		// for example dacAES0.sc.
		String key = v3(type + algorithm + offset + ".sc", type, algorithm, "k1=One", "k2=Two", "k3=Three");
		String shown = view(key);
		assertTrue(shown.contains("ALGORITHM : " + algorithm), shown);
		assertTrue(shown.contains("KEYFILE_VERSION : 3"), shown);
		// The printed key type follows the CSV column: mac 0, dac 1, grade 2, and three entries
		// are counted.
		assertTrue(shown.contains("KEY_TYPE(0:MAC,1:DAC,2:GRADE) : " + keyType), shown);
		assertTrue(shown.contains("KEY_COUNT (except MASTERKEY) : 3"), shown);
		assertTrue(shown.contains("SERVER_ID : SRV01") && shown.contains("SERVER_NAME : Key Server"), shown);

		sl.setProperty("KeyAlgorithm", algorithm);
		// With the matching algorithm and server id SRV01 the check returns 0, while a different
		// server id gives 3051.
		assertEquals(0, sl.CheckKeyFile(key, 3, "SRV01"));
		assertEquals(3051, sl.CheckKeyFile(key, 0, "OTHER"));
		// Switching KeyAlgorithm to the other cipher makes the same file fail with 3050, even with
		// an empty server id.
		sl.setProperty("KeyAlgorithm", algorithm.equals("AES") ? "ARIA" : "AES");
		assertEquals(3050, sl.CheckKeyFile(key, 0, ""));
	}

	@ParameterizedTest
	@ValueSource(strings = { "AES", "ARIA" })
	void everyEntryOfAGradeKeyFileEncryptsAndDecrypts(String algorithm) throws Exception {
		List<String> grades = new ArrayList<>();
		// Nine entries, g1=Grade 1 through g9=Grade 9.
		for (int i = 1; i <= 9; i++)
			grades.add("g" + i + "=Grade " + i);
		String key = v3("grade.sc", "grade", algorithm, grades.toArray(new String[0]));
		for (int i = 1; i <= 9; i++) {
			sl.SLDsInitGrade();
			// The grade id used to encrypt is the id passed to CreateDecryptFileDAC, so each entry
			// is checked in both directions.
			assertEquals(0, sl.DSSLDocuGradeEnc(key, "sys", "kind", "g" + i, "user1", "group1", "", path("doc.txt"),
					path(i + ".enc"), 0, 0), "g" + i);
			assertEquals(0, sl.CreateDecryptFileDAC(key, "g" + i, path(i + ".enc"), path(i + ".dec")), "g" + i);
			assertArrayEquals(doc, Files.readAllBytes(dir.resolve(i + ".dec")), "g" + i);
		}
	}

	/** Child JVM, run in the key file's folder: encrypts and decrypts with "mac.sc" (no directory part). */
	public static void main(String[] args) {
		// Relative names resolve against the child's working folder, which
		// keyFileNamedWithoutDirectory sets to the key file's folder.
		SLDsFile sl = new SLDsFile();
		sl.setProperty("ExtensionList", "txt");
		// Prints both result codes separated by a space; the parent requires its output to end
		// with "0 0".
		System.out.print(sl.CreateEncryptFile("mac.sc", "cat01", "Cat", "doc.txt", "doc.enc", 0) + " "
				+ sl.CreateDecryptFile("mac.sc", "cat01", "doc.enc", "doc.dec"));
	}

	@Test
	void keyFileNamedWithoutDirectory() throws Exception {
		v3("mac.sc", "mac", "AES", "cat01");
		// Runs this class's main with the same java and classpath inside dir, and discards stderr;
		// endsWith then tolerates anything printed before the codes.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), KeyFilesTest.class.getName()).directory(dir.toFile())
				.redirectError(ProcessBuilder.Redirect.DISCARD).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor());
		assertTrue(out.endsWith("0 0"), out);
		assertArrayEquals(doc, Files.readAllBytes(dir.resolve("doc.dec")));
	}

	@Test
	void masterKeyWordOpensDocumentsWhenUseMasterKey() throws Exception {
		String issued = v3("mac.sc", "mac", "AES", "cat01");
		assertEquals(0, sl.CreateEncryptFile(issued, "cat01", "Cat", path("doc.txt"), path("doc.enc"), 0));

		// the same key file with another key for cat01 (master key kept), alone in its folder
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, new byte[16]);
		byte[] plain = cipher.doFinal(Files.readAllBytes(dir.resolve("mac.sc")));
		// XOR with 1 flips the lowest bit of the byte at offset 372 (32 + 28 + 256 + 36 + 20) of
		// the decrypted file.
		plain[32 + 28 + 256 + 36 + 20] ^= 1;
		cipher.init(Cipher.ENCRYPT_MODE, new byte[16]);
		File other = dir.resolve("other").toFile();
		other.mkdir();
		String changed = new File(other, "mac.sc").getPath();
		Files.write(Path.of(changed), cipher.doFinal(plain));

		// Without the master key setting, the changed file cannot open the document and the call
		// returns 3002.
		assertEquals(3002, sl.CreateDecryptFile(changed, "cat01", path("doc.enc"), path("doc.dec")));
		sl.setProperty("UseMasterKey", "1");
		// With UseMasterKey set to 1 the same call succeeds, and the plaintext matches.
		assertEquals(0, sl.CreateDecryptFile(changed, "cat01", path("doc.enc"), path("doc.dec")));
		assertArrayEquals(doc, Files.readAllBytes(dir.resolve("doc.dec")));
	}

	@ParameterizedTest
	@CsvSource({ "mac,AES", "dac,AES", "grade,ARIA", "duty,AES" })
	void v4KeyFilesLoadUpToTheLicenceCheckAndAreRefused(String type, String algorithm) throws Exception {
		String key = path(type + ".sc");
		// Written with this machine's IP from Util.getSystemIP; the viewer must then report a
		// failure with 3030 and Invalid ServiceID.
		KeyServer.writeV4(new File(key), type, algorithm, Util.getInstance().getSystemIP(), "SRV04", "V4",
				List.of("k1=One", "k2=Two"));
		String shown = view(key);
		assertTrue(shown.contains("=== FAIL") && shown.contains("3030") && shown.contains("Invalid ServiceID"), shown);
		sl.setProperty("ServiceID", KeyServer.SERVICE_ID);
		// Even with ServiceID set to KeyServer.SERVICE_ID, CheckKeyFile returns 3030.
		assertEquals(3030, sl.CheckKeyFile(key, 0, ""));
	}

	@ParameterizedTest
	@ValueSource(strings = { "AES", "ARIA" })
	void encryptedSettingsFileLoads(String algorithm) throws Exception {
		Path plain = dir.resolve("plain.properties");
		// The value contains the algorithm name, so each parameter run checks its own text.
		Files.write(plain, ("KeyFilesTestSetting=" + algorithm + " value\n").getBytes(StandardCharsets.ISO_8859_1));
		String enc = path("lantatro.properties");
		// KeyServer.writeProperty encrypts plain into the settings file with the given algorithm,
		// passing this machine's IP.
		KeyServer.writeProperty(plain.toFile(), new File(enc), algorithm, Util.getInstance().getSystemIP());
		sl.SettingPathForProperty(enc);
		// The loaded file must be reported as the encrypted kind, and the setting must read back
		// as its plain value.
		assertTrue(PropertyManager.getInstance().isSecureProperty());
		assertEquals(algorithm + " value", PropertyManager.getInstance().readString("KeyFilesTestSetting", null));
	}

	@Test
	void settingsFileErrorIsReportedAndStoreKeepsTheEncryption() throws Exception {
		PropertyManager pm = PropertyManager.getInstance();
		Path bad = Files.writeString(dir.resolve("bad.properties"), "KeyFilesTestBad=\\u12G4\n");
		assertThrows(IllegalArgumentException.class, () -> pm.setPropertyFile(bad.toString()));

		Path plain = Files.writeString(dir.resolve("plain.properties"), "KeyFilesTestStore=before\n");
		File enc = dir.resolve("stored.properties").toFile();
		KeyServer.writeProperty(plain.toFile(), enc, "ARIA", Util.getInstance().getSystemIP());
		pm.setPropertyFile(enc.getPath());
		pm.setProperty("KeyFilesTestStore", "after");
		pm.store();
		// After store the file still starts with SCSPA00400, so saving kept the encrypted form
		// rather than writing plain text.
		assertEquals("SCSPA00400", new String(Files.readAllBytes(enc.toPath()), 0, 10));
		// The in-memory value is blanked before reloading, so "after" can only come from the
		// stored file.
		pm.setProperty("KeyFilesTestStore", "");
		pm.setPropertyFile(enc.getPath());
		assertTrue(pm.isSecureProperty());
		assertEquals("after", pm.readString("KeyFilesTestStore", null));
	}

	@Test
	void shortReadsOfAStreamAreFilled() {
		byte[] b = new byte[3000];
		new Random(3).nextBytes(b);
		Util u = Util.getInstance();
		// The stream delivers the 4 bytes as two reads of 2; getInt must still match
		// byteArrayToInt over the first four bytes.
		assertEquals(u.byteArrayToInt(b, 0), u.getInt(new SequenceInputStream(new ByteArrayInputStream(b, 0, 2), new ByteArrayInputStream(b, 2, 2))));
		// The same holds for 3000 bytes that arrive as reads of 500 and 2500.
		assertArrayEquals(b, u.getByte(new SequenceInputStream(new ByteArrayInputStream(b, 0, 500), new ByteArrayInputStream(b, 500, 2500)), 3000));
	}
}
