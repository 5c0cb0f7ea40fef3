/*
 * Exercises the decryption side of the SCSL facade classes against three V3 key files: one MAC,
 * one DAC and one grade key file. The key files are written once for the class into a shared
 * temporary directory. Before each test, base settings are reloaded from a properties file. Most
 * tests build their documents with encryptAll, which encrypts one random source three ways at a
 * chosen document version. The tests then compare decrypted output byte for byte with the source,
 * or check return codes and header fields. Settings set on one facade reach calls on other
 * facades, so neutral resets the algorithm, version and authInfo flag after the class.
 */
package SCSL;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lantatro.crypto.Cipher;
import com.lantatro.crypto.SCBase64;
import com.lantatro.file.EncFile;
import com.lantatro.file.EncFileException;
import com.lantatro.util.Log;
import com.lantatro.util.Util;

import stubs.KeyServer;

/** Settings, decryption, decrypt check, header reads, file classification and copy through the SCSL facade, on V3 key files of the key-server stand-in. */
class DecryptTest {

	/**
	 * Static, so every test method shares one directory, holding key files, sources, outputs and
	 * logs.
	 */
	@TempDir
	static Path dir;
	/**
	 * Set once in keyFiles and only read afterwards.
	 */
	static String mac, dac, grade;
	/**
	 * JUnit builds a new test instance per method, so each test gets a fresh facade, but the
	 * settings it changes are shared with other facades.
	 */
	SLDsFile f = new SLDsFile();

	/**
	 * All three files carry server SRV01 and name Key Server, which headerReadsOfEachKind reads
	 * back from a grade document. The DAC file uses ARIA and lists two users, and the grade file
	 * lists two grades.
	 */
	@BeforeAll
	static void keyFiles() throws Exception {
		mac = dir.resolve("mac.sc").toString();
		dac = dir.resolve("dac.sc").toString();
		grade = dir.resolve("grade.sc").toString();
		KeyServer.writeV3(new File(mac), "mac", "AES", "SRV01", "Key Server", List.of("cat01=Cat"));
		KeyServer.writeV3(new File(dac), "dac", "ARIA", "SRV01", "Key Server", List.of("user01=Kim", "user02=Lee"));
		KeyServer.writeV3(new File(grade), "grade", "AES", "SRV01", "Key Server", List.of("g1=Secret", "g2=Public"));
	}

	@BeforeEach
	void settings() throws Exception {
		// Runs before every test and overwrites values left by setProperty or by another settings
		// file in an earlier test. It makes txt and hwp encryptable, version 3 with AES the
		// default, turns authInfo checking off and exempts no grade.
		f.SettingPathForProperty(props("base", "ExtensionList=txt;hwp\nDocumentVersion=3\nAlgorithm=AES\nuseAuthInfo=0\n"
				+ "DecryptAllowAuth=00000000\nExceptDecryptGradeID=\nTransLogPath=" + dir.resolve("tlog") + "/\n"));
	}

	/**
	 * The properties outlive this class's instances, so a new facade is enough to put them back
	 * for classes that run later.
	 */
	@AfterAll
	static void neutral() {
		SLDsFile f = new SLDsFile();
		f.setProperty("Algorithm", "AES");
		f.setProperty("DocumentVersion", 3);
		f.setProperty("useAuthInfo", 0);
	}

	/**
	 * LogPath always comes first, followed by the given lines. For example, props("v4",
	 * "DocumentVersion=4\n") writes v4.properties holding LogPath=<dir>/log/ and
	 * DocumentVersion=4. authHashIsNotWrittenToTheLog scans that log directory.
	 */
	static String props(String name, String lines) throws Exception {
		return Files.writeString(dir.resolve(name + ".properties"), "LogPath=" + dir.resolve("log") + "/\n" + lines).toString();
	}

	/**
	 * The seed is the size, so two files of equal size get identical bytes and every run is
	 * repeatable.
	 */
	static String file(String name, int size) throws Exception {
		byte[] data = new byte[size];
		new Random(size).nextBytes(data);
		return Files.write(dir.resolve(name), data).toString();
	}

	/**
	 * Throws if the file is shorter than 10 bytes; for an encrypted document these bytes are the
	 * identifier, such as SCDSA00400.
	 */
	static String head(String path) throws Exception {
		return new String(Files.readAllBytes(Path.of(path)), 0, 10);
	}

	/**
	 * Compares whole file contents, not references as the name might suggest; the actual path
	 * serves as the failure message.
	 */
	static void assertSame(String expected, String actual) throws Exception {
		assertArrayEquals(Files.readAllBytes(Path.of(expected)), Files.readAllBytes(Path.of(actual)), actual);
	}

	/** A MAC, a DAC (user01, 5 reads) and a grade (g1) document of one source; returns their paths. */
	String[] encryptAll(String src, int version) {
		// The version is a shared property and stays in effect for later calls in the test.
		// Outputs are named from the source and version: d.txt at version 4 gives d.txt4.mac,
		// d.txt4.dac and d.txt4.grade.
		f.setProperty("DocumentVersion", version);
		String[] enc = { src + version + ".mac", src + version + ".dac", src + version + ".grade" };
		assertEquals(0, f.CreateEncryptFile(mac, "cat01", "Cat", src, enc[0], 0));
		// headerReadsOfEachKind still counts one DAC entry on its second loop pass, so this call
		// keeps user01 from an earlier encryptAll from piling up.
		f.SLDsInitDAC();
		assertEquals(0, f.SLDsAddUserDAC("user01", "011100110", 30, 5, 3));
		assertEquals(0, f.SLDsEncFileDACV2(dac, "SYS", src, enc[1], 0));
		assertEquals(0, f.DSSLDocuGradeEnc(grade, "SYS", "Report", "g1", "LOGIN", "G01;", "extra", src, enc[2], 0, 0));
		return enc;
	}

	@Test
	void settingsFromEachEntryPointTakeEffect() throws Exception {
		String txt = file("s.txt", 100), pdf = file("s.pdf", 100), hwp = file("s.hwp", 100);
		// The loaded file replaces the base lists, so only txt is encryptable from here and
		// documents become version 4.
		f.SettingPathForProperty(props("v4", "ExtensionList=txt\nDocumentVersion=4\n"));
		assertEquals(0, f.CreateEncryptFile(mac, "cat01", "Cat", txt, txt + ".enc", 0));
		assertEquals("SCDSA00400", head(txt + ".enc"));
		// pdf is outside the list, so the call returns -71 and the output is a plain copy of the
		// source.
		assertEquals(-71, f.CreateEncryptFile(mac, "cat01", "Cat", pdf, pdf + ".enc", 0));
		assertSame(pdf, pdf + ".enc");
		f.SLDsEnvSet(0); // no extension check for the next call only
		assertEquals(0, f.CreateEncryptFile(mac, "cat01", "Cat", pdf, pdf + ".enc", 0));
		// Returns -71 because the v4 settings file no longer lists hwp.
		assertEquals(-71, f.CreateEncryptFile(mac, "cat01", "Cat", hwp, hwp + ".enc", 0));

		// Settings loaded through HMCSLDsFile change what f does. Version 3 documents start with
		// SCDSA00200.
		new HMCSLDsFile().SettingPathForProperty(props("hmc", "ExtensionList=hwp\nDocumentVersion=3\n"));
		assertEquals(0, f.CreateEncryptFile(mac, "cat01", "Cat", hwp, hwp + ".enc", 0));
		assertEquals("SCDSA00200", head(hwp + ".enc"));
		// The SOM linker's loader has the same effect: pdf becomes the only listed extension and
		// the version goes back to 4.
		new SLSomFileLinker().DSSOMSetProperty(props("som", "ExtensionList=pdf\nDocumentVersion=4\n"));
		assertEquals(0, f.CreateEncryptFile(mac, "cat01", "Cat", pdf, pdf + ".enc", 0));
		assertEquals("SCDSA00400", head(pdf + ".enc"));
	}

	@Test
	void decryptByPathStreamAndEachFacade() throws Exception {
		for (int version : new int[] { 3, 4 }) {
			// Both passes rewrite d.txt with the same seed, so only the encrypted file names
			// differ between versions.
			String src = file("d.txt", 1039);
			String[] enc = encryptAll(src, version);
			String out = src + ".out";
			// out is reused by every call, so each assertSame confirms the latest decryption fully
			// replaced the previous output.
			assertEquals(0, f.CreateDecryptFile(mac, "cat01", enc[0], out));
			assertSame(src, out);
			assertEquals(0, f.CreateDecryptFileDAC(dac, "user01", enc[1], out));
			assertSame(src, out);
			assertEquals(0, f.CreateDecryptFile(grade, "g1", enc[2], out));
			assertSame(src, out);
			String[][] byStream = { { mac, "cat01", enc[0] }, { dac, "user01", enc[1] }, { grade, "g1", enc[2] } };
			for (String[] e : byStream) {
				try (InputStream in = new FileInputStream(e[2])) {
					// Comparing e[0] with dac by reference works because the array holds the dac
					// field itself. DAC documents go through CreateDecryptFileDAC and grade
					// documents through CreateDecryptFile.
					assertEquals(0, e[0] == dac ? f.CreateDecryptFileDAC(e[0], e[1], in, out) : f.CreateDecryptFile(e[0], e[1], in, out), e[2]);
				}
				assertSame(src, out);
			}
			HMCSLDsFile hmc = new HMCSLDsFile();
			assertEquals(0, hmc.CreateDecryptFile(mac, "cat01", enc[0], out, "place", "login"));
			assertSame(src, out);
			// The two extra arguments of the HMC variant may be null.
			assertEquals(0, hmc.CreateDecryptFileDAC(dac, "user01", enc[1], out, null, null));
			assertSame(src, out);
			assertEquals(0, new SKSLDsFile().SKCreateDecryptFileDAC(dac, "user01", enc[1], out));
			assertSame(src, out);
		}
		String plain = file("plain.txt", 50);
		// A plain file is refused with -36 but copied unchanged to the output, by path and by
		// stream alike.
		assertEquals(-36, f.CreateDecryptFile(mac, "cat01", plain, plain + ".out"));
		assertSame(plain, plain + ".out");
		try (InputStream in = new FileInputStream(plain)) {
			assertEquals(-36, f.CreateDecryptFile(mac, "cat01", in, plain + ".out2"));
		}
		assertSame(plain, plain + ".out2");
	}

	/** authInfo: Base64 of the document's 20-byte VFI hash (tag 5101), read flag at 20, edit flag at 25, under the head key. */
	static String authInfo(String document, char read, char edit) throws Exception {
		// Three 16-byte blocks: bytes 0 to 19 take the hash, bytes 20 and 25 the flags, and the
		// rest stay zero.
		byte[] info = new byte[48];
		System.arraycopy(new EncFile(document).getData(5101), 0, info, 0, 20);
		info[20] = (byte) read;
		info[25] = (byte) edit;
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, new byte[16]);
		return new String(SCBase64.encode(cipher.update(info)));
	}

	@Test
	void authInfoRulesWhenUseAuthInfoIsOn() throws Exception {
		String src = file("a.txt", 3000);
		String[] enc = encryptAll(src, 4);
		String out = src + ".out";
		// The next @BeforeEach reload turns this back off.
		f.setProperty("useAuthInfo", 1);
		// Without authInfo the call returns 2000.
		assertEquals(2000, f.CreateDecryptFile(mac, "cat01", enc[0], out, null));
		assertEquals(0, f.CreateDecryptFile(mac, "cat01", enc[0], out, authInfo(enc[0], '1', '1')));
		assertSame(src, out);
		// While DecryptAllowAuth is 00000000, the DAC document decrypts even with both flags '0'.
		assertEquals(0, f.CreateDecryptFileDAC(dac, "user01", enc[1], out, authInfo(enc[1], '0', '0')));
		// An authInfo built from the grade document's hash does not match the MAC document, so the
		// call returns 2010.
		assertEquals(2010, f.CreateDecryptFile(mac, "cat01", enc[0], out, authInfo(enc[2], '1', '1')));
		f.setProperty("DecryptAllowAuth", "11000000");
		// After the change, the same DAC document is refused: read '0' with edit '1' returns 6001,
		// and read '1' with edit '0' returns 6003.
		assertEquals(6001, f.CreateDecryptFileDAC(dac, "user01", enc[1], out, authInfo(enc[1], '0', '1')));
		assertEquals(6003, f.CreateDecryptFileDAC(dac, "user01", enc[1], out, authInfo(enc[1], '1', '0')));
		// The list contains a space after the separator, yet the grade document for g1 returns
		// 6000 even with both flags set.
		f.setProperty("ExceptDecryptGradeID", "g2; g1");
		assertEquals(6000, f.CreateDecryptFile(grade, "g1", enc[2], out, authInfo(enc[2], '1', '1')));
	}

	@Test
	void checkDecryptOnBothVersionsAndItsErrors() throws Exception {
		SLDsCheckForFile check = new SLDsCheckForFile();
		for (int version : new int[] { 3, 4 }) {
			String[] enc = encryptAll(file("c.txt", 1024), version);
			assertEquals(0, check.DSCheckDecryptFile(mac, "cat01", enc[0]));
			assertEquals(0, check.CheckDecryptFile(dac, "user01", enc[1]));
			assertEquals(0, check.DSCheckDecryptFile(grade, "g1", enc[2]));
		}
		// This key file has the same type but another server id and name, and sits in its own
		// directory so it does not overwrite mac.sc.
		Path other = Files.createDirectories(dir.resolve("other")).resolve("mac.sc");
		KeyServer.writeV3(other.toFile(), "mac", "AES", "SRV09", "Other", List.of("cat01=Cat"));
		String[] enc = encryptAll(file("c2.txt", 100), 3);
		// Only a non-zero code is required when a document is checked against the other server's
		// key file.
		assertNotEquals(0, check.DSCheckDecryptFile(other.toString(), "cat01", enc[0]));
		// A plain file gives -36 and a missing file gives -31.
		assertEquals(-36, check.DSCheckDecryptFile(mac, "cat01", file("c3.txt", 100)));
		assertEquals(-31, check.DSCheckDecryptFile(mac, "cat01", dir.resolve("none.txt").toString()));
	}

	static String text(byte[] b, int off, int len) {
		// Header fields sit in fixed-width, zero-padded slots, so the text is cut at the first
		// NUL; bytes C, a, t, 0, 0 give Cat.
		String s = new String(b, off, len);
		return s.indexOf(0) < 0 ? s : s.substring(0, s.indexOf(0));
	}

	@Test
	void headerReadsOfEachKind() throws Exception {
		SLDsEncDecHeader h = new SLDsEncDecHeader();
		for (int version : new int[] { 3, 4 }) {
			String[] enc = encryptAll(file("h.txt", 500), version);
			// The method code tells the three kinds apart: 0 for MAC, 1 for DAC and 2 for grade.
			assertEquals(0, h.DSEncMethod(enc[0]));
			assertEquals(1, h.DSEncMethod(enc[1]));
			assertEquals(2, h.DSEncMethod(enc[2]));
			byte[] b = new byte[4096];
			assertEquals(0, h.GetFileInfoOfHeader(enc[0], b));
			// The header stores Server/ followed by the source file name, without the source
			// directory.
			assertEquals("Server/h.txt", text(b, 16, 260));
			assertEquals(0, h.GetFileInfoOfHeaderV2(enc[2], b = new byte[4096]));
			assertEquals("SRV01", text(b, 1441, 24));
			assertEquals("Key Server", text(b, 1465, 50));
			assertEquals("Report", text(b, 1515, 128));
			assertEquals("g1", text(b, 1643, 128));
			assertEquals(0, h.GetMacOfHeader(enc[0], b = new byte[100]));
			assertEquals("Cat", text(b, 0, 50));
			assertEquals(0, h.GetMacOfHeaderV2(enc[0], b = new byte[100]));
			assertEquals("cat01", text(b, 0, 20));
			assertEquals("Cat", text(b, 20, 50));
			assertEquals(1, h.GetDacCountOfHeader(enc[1]));
			// Within the DAC buffer, the user id slot starts at 1 and the name slot at 21.
			assertEquals(0, h.GetDacOfHeaderV2(enc[1], b = new byte[4200]));
			assertEquals("user01", text(b, 1, 20));
			assertEquals("Kim", text(b, 21, 50));
			assertEquals(0, h.GetRuiCountOfHeader(enc[1]));
			assertEquals(0, h.GetRuiOfHeader(enc[1], new byte[145]));
			// Returns 1 and fills the buffer for the grade document; the same call returns 0 for
			// the MAC document.
			assertEquals(1, h.DSGetDocuGradeDocument(enc[2], b = new byte[100]));
			assertEquals("2g1", text(b, 1, 50));
			assertEquals(0, h.DSGetDocuGradeDocument(enc[0], b));

			// This constructor also takes the key file; the one-argument form is used for the MAC
			// document.
			SLDsEncFile e = new SLDsEncFile(enc[1], dac);
			assertTrue(e.isEncrypted());
			assertEquals(1, e.getKeyType());
			assertEquals("SCDSA00" + (version == 4 ? "4" : "2") + "00", e.getIdentifier());
			assertTrue(e.getHeaderSize() > 0);
			assertEquals("SRV01", e.getInfo("SERVER_ID"));
			assertEquals(1, e.getInfoDACCount());
			assertEquals("Kim", e.getInfoDAC(0, "DAC_TYPE_NAME"));
			assertEquals(5, e.getInfoDACInt(0, "DAC_READ_NUM_LIMIT"));
			assertEquals(0, e.getInfoMACCount());
			assertEquals(0, e.getInfoRUICount());
			SLDsEncFile m = new SLDsEncFile(enc[0]);
			assertEquals(1, m.getInfoMACCount());
			assertEquals("Cat", m.getInfoMAC(0, "MAC_CATEGORY_NAME"));
			m.clear();
		}
		String[] enc = encryptAll(file("v.txt", 500), 3);
		// The MAC key file is passed with the document to rewrite a custom header field, which
		// DSGetHeaderInfo then reads back.
		assertEquals(0, f.DSSetHeaderInfo(mac, enc[0], "CUSTOM_DATA_1", "hello"));
		byte[] b = new byte[100];
		assertEquals(0, h.DSGetHeaderInfo(enc[0], "CUSTOM_DATA_1", b));
		assertEquals("hello", text(b, 0, 100));
		// This MAC document returns 2001 for WRITER_ID.
		assertEquals(2001, h.DSGetHeaderInfo(enc[0], "WRITER_ID", b));
	}

	@Test
	void classifyAndCopy() throws Exception {
		SLBsUtil util = new SLBsUtil();
		String src = file("k.txt", 2000);
		String[] enc = encryptAll(src, 4);
		assertEquals(1, util.isEncryptFile(enc[1]));
		assertEquals(0, util.isEncryptFile(src));
		// A listed txt source returns 1, while the encrypted k.txt4.dac, whose extension is not
		// listed, is checked as 0 on the next line.
		assertEquals(1, f.DSIsSupportFile(src));
		assertEquals(0, util.CheckExtensionSupportFile(enc[1]));
		assertEquals(0, util.CopyFile(enc[1], src + ".copy"));
		assertSame(enc[1], src + ".copy");
		assertFalse(util.isSOMFile(enc[1]));
		// A document that is not SOM gives type -1.
		assertEquals(-1, util.getSOMFileType(enc[1]));
	}

	@Test
	void algorithmSetByCallAndCopyOfMissingFile() throws Exception {
		String src = file("m.txt", 700), out = src + ".out";
		f.SettingPathForProperty(props("aria", "Algorithm=ARIA\n"));
		assertEquals(3050, f.CreateEncryptFile(mac, "cat01", "Cat", src, src + ".enc", 0)); // ARIA wraps keys with RSA: V4 key files only
		f.setProperty("Algorithm", "AES");
		assertEquals(0, f.CreateEncryptFile(mac, "cat01", "Cat", src, src + ".enc", 0));
		// With AES set again by call, the document round-trips.
		assertEquals(0, f.CreateDecryptFile(mac, "cat01", src + ".enc", out));
		assertSame(src, out);
		f.setProperty("Algorithm", "ARIA"); // refused like from the settings file, not an undecryptable document
		assertEquals(3050, f.CreateEncryptFile(mac, "cat01", "Cat", src, src + ".enc2", 0));

		// Copying a missing file returns -31 and leaves the earlier out untouched, as the
		// comparison with src shows.
		assertEquals(-31, new SLBsUtil().CopyFile(dir.resolve("none.txt").toString(), out));
		assertSame(src, out);
	}

	@Test
	void encFileOfAMissingOrPlainFileSaysWhy() throws Exception {
		String none = dir.resolve("none.enc").toString(), plain = file("p.txt", 100);
		// The constructor wraps an EncFileException in an IllegalArgumentException; its number is
		// -31 for a missing file and -36 for a plain one.
		assertEquals(-31, ((EncFileException) assertThrows(IllegalArgumentException.class, () -> new SLDsEncFile(none)).getCause()).getExceptionNo());
		assertEquals(-36, ((EncFileException) assertThrows(IllegalArgumentException.class, () -> new SLDsEncFile(plain, dac)).getCause()).getExceptionNo());
	}

	@Test
	void streamThatDeliversTheHeaderInTwoChunks() throws Exception {
		String src = file("chunks.txt", 3000), out = src + ".out";
		for (int version : new int[] { 3, 4 }) {
			byte[] e = Files.readAllBytes(Path.of(encryptAll(src, version)[0]));
			// Joins two streams at byte 150, so a single read cannot deliver more than the first
			// 150 bytes and decryption has to keep reading across the boundary.
			InputStream in = new SequenceInputStream(new ByteArrayInputStream(e, 0, 150), new ByteArrayInputStream(e, 150, e.length - 150));
			assertEquals(0, f.CreateDecryptFile(mac, "cat01", in, out), "v" + version);
			assertSame(src, out);
		}
	}

	@Test
	void authHashIsNotWrittenToTheLog() throws Exception {
		String src = file("l.txt", 500);
		String enc = encryptAll(src, 4)[0];
		String auth = authInfo(enc, '1', '1');
		f.setProperty("useAuthInfo", 1);
		// Adds ENCFILE to the filter for this call. The finally block restores the filter and
		// turns authInfo off even if the assertion fails.
		Log.getInstance().setLogFilter("ERROR;INFO;ENCFILE");
		try {
			assertEquals(0, f.CreateDecryptFile(mac, "cat01", enc, src + ".out", auth));
		} finally {
			Log.getInstance().setLogFilter("ERROR;WARNING;INFO");
			f.setProperty("useAuthInfo", 0);
		}
		// The first 20 bytes of tag 5101 are turned into text with Util's toString. Each log file
		// is read as ISO-8859-1, so every byte maps to one char, and searched for that text and
		// the Base64 authInfo.
		String hash = Util.getInstance().toString(Arrays.copyOf(new EncFile(enc).getData(5101), 20));
		for (File log : dir.resolve("log").toFile().listFiles())
			for (String secret : new String[] { hash, auth })
				assertFalse(new String(Files.readAllBytes(log.toPath()), StandardCharsets.ISO_8859_1).contains(secret), log.getName());
	}
}
