/*
 * Runs the encryption facade end to end against key files written by KeyServer.writeV3 into a
 * JUnit temporary folder. Each test encrypts through SLDsFile, SLDsHtml, SKSLDsFile or a DSAPI
 * call, then decrypts the output and compares it byte for byte with the source. setUp points the
 * PropertyManager log path into the temporary folder before any facade object is built. It also
 * writes one mac and one dac key file, whose paths the tests share through fields. tearDown sets
 * DocumentVersion back to 3, so a version-4 setting left by a looping test does not carry into the
 * next test.
 */
package SCSL;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lantatro.util.PropertyManager;

import stubs.KeyServer;

/** HTML encryption, header data, decrypt check, SKSLDsFile logging, SelfTest and expire date through the facade. */
class FacadeCallsTest {

	@TempDir
	Path dir;
	SLDsFile ds;
	String mac, dac;

	@BeforeEach
	void setUp() throws Exception {
		// The log path is set before the first SLDsFile is constructed, so log output from every
		// test lands inside the temporary folder.
		PropertyManager.getInstance().setProperty("LogPath", dir.resolve("log") + "/");
		ds = new SLDsFile();
		// Registers the txt and bin extensions; every data file written by these tests ends in
		// .bin.
		ds.setProperty("ExtensionList", "txt;bin");
		// The mac file holds the single entry cat01, and the dac file holds a SECURITYDOMAIN entry
		// plus user01, the user later used for DAC encryption and decryption.
		mac = keyFile(dir, "mac", "mac.sc", "cat01");
		dac = keyFile(dir, "dac", "dac.sc", "SECURITYDOMAIN=Domain", "user01=Kim");
	}

	@AfterEach
	void tearDown() {
		ds.setProperty("DocumentVersion", "3");
	}

	/**
	 * Writes a version 3 AES key file for server SRV01 with the given id=name entries into folder
	 * in, and returns its path for passing straight to the facade.
	 */
	static String keyFile(Path in, String type, String name, String... ids) throws Exception {
		File f = in.resolve(name).toFile();
		KeyServer.writeV3(f, type, "AES", "SRV01", "Key Server", List.of(ids));
		return f.getPath();
	}

	/**
	 * Seeding Random with size makes the content repeatable, so data("a.bin", 3000) always writes
	 * and returns the same 3000 bytes.
	 */
	byte[] data(String name, int size) throws Exception {
		byte[] b = new byte[size];
		new Random(size).nextBytes(b);
		Files.write(dir.resolve(name), b);
		return b;
	}

	String p(String name) {
		return dir.resolve(name).toString();
	}

	/**
	 * Decrypts enc with the mac key file and category cat01 into enc + ".dec", requires result 0,
	 * and returns the plaintext for comparison with the source.
	 */
	byte[] decryptMac(String enc) throws Exception {
		assertEquals(0, ds.CreateDecryptFile(mac, "cat01", p(enc), p(enc + ".dec")));
		return Files.readAllBytes(dir.resolve(enc + ".dec"));
	}

	@Test
	void htmlPayloadDecryptsBackForBothDocumentVersions() throws Exception {
		SLDsHtml html = new SLDsHtml();
		for (String version : new String[] { "3", "4" }) {
			ds.setProperty("DocumentVersion", version);
			for (int n : new int[] { 100, 2040, 3000 }) {
				String src = "0123456789".repeat(n / 10);
				String out = html.CreateEncHTML(mac, "cat01", src, "<p>intro</p>");
				// 13 is the length of "$swsmanstart$", so s is the first payload character; a
				// missing start marker gives s = -1 + 13 = 12, which the s > 13 check rejects.
				int s = out.indexOf("$swsmanstart$") + 13, e = out.indexOf("$swsmanend$");
				assertTrue(out.startsWith("<p>intro</p><DIV") && s > 13 && e > s, out);
				// The MIME decoder tolerates line breaks inside the Base64 text, and the decoded
				// bytes form an ordinary encrypted file that decryptMac reads.
				Files.write(dir.resolve("h.enc"), Base64.getMimeDecoder().decode(out.substring(s, e)));
				assertArrayEquals(src.getBytes(), decryptMac("h.enc"), version + "/" + n);
			}
		}
		// With a key file that does not exist, the call returns the source length as text, here
		// "3000", instead of HTML.
		assertEquals("3000", html.CreateEncHTML(p("none.sc"), "cat01", "x".repeat(3000), ""));
	}

	@Test
	void headerDataIsWrittenReadBackAndTheBodyKept() throws Exception {
		byte[] src = data("d.bin", 5000);
		assertEquals(0, ds.CreateEncryptFile(mac, "cat01", "Category 1", p("d.bin"), p("d.enc"), 0));
		assertEquals(0, ds.DSSetHeaderInfo(mac, p("d.enc"), "CUSTOM_DATA_1", "value-1"));
		assertEquals(0, ds.DSSetHeaderInfo(mac, p("d.enc"), "VERIFICATION_DATA", "verified"));

		SLDsEncDecHeader header = new SLDsEncDecHeader();
		// String.trim drops the NUL or space padding after the stored text in the fixed 64-byte
		// buffer.
		byte[] value = new byte[64];
		assertEquals(0, header.DSGetHeaderInfo(p("d.enc"), "CUSTOM_DATA_1", value));
		assertEquals("value-1", new String(value).trim());
		byte[] sfi = new byte[4096];
		assertEquals(0, header.GetFileInfoOfHeaderV2(p("d.enc"), sfi));
		// The verification value is read by position in the raw buffer, not by name: 32 bytes
		// starting at 1931 (1803 + 128), trimmed.
		assertEquals("verified", new String(sfi, 1803 + 128, 32).trim());
		// The body must still decrypt to the original after both header writes.
		assertArrayEquals(src, decryptMac("d.enc"));
	}

	@Test
	void checkDecryptFileOnV3AndV4AndForAnotherKeyFile() throws Exception {
		data("c.bin", 3000);
		SLDsCheckForFile check = new SLDsCheckForFile();
		for (String version : new String[] { "3", "4" }) {
			ds.setProperty("DocumentVersion", version);
			// Each version writes its own output file, c3 or c4, and both must pass the check with
			// the same mac key file.
			assertEquals(0, ds.CreateEncryptFile(mac, "cat01", "Category 1", p("c.bin"), p("c" + version), 0));
			assertEquals(0, check.DSCheckDecryptFile(mac, "cat01", p("c" + version)), version);
		}
		Path other = Files.createDirectory(dir.resolve("other"));
		String otherMac = keyFile(other, "mac", "other.sc", "cat01");
		assertEquals(0, ds.CreateEncryptFile(otherMac, "cat01", "Category 1", p("c.bin"), p("c.other"), 0));
		// The same category id under a separately issued key file must fail the check, so matching
		// cat01 alone is not enough.
		assertNotEquals(0, check.DSCheckDecryptFile(mac, "cat01", p("c.other")));
	}

	@Test
	void skslDsFileEncryptsAndDecryptsWithoutSettingsFile() throws Exception {
		byte[] src = data("s.bin", 2500);
		// SKSLDsFile is configured through these drm.* system properties instead of a settings
		// file; they are cleared in finally so later tests in the same JVM do not see them.
		System.setProperty("drm.download.method", "download");
		System.setProperty("drm.SLTransLogDir", Files.createDirectory(dir.resolve("trans")).toString());
		System.setProperty("drm.SLMonitorSyncFlag", "0");
		try {
			SKSLDsFile sk = new SKSLDsFile();
			sk.SKSLDsInitDAC();
			// user01 is added to the DAC user list before encryption and also appears in the dac
			// key file written in setUp.
			assertEquals(0, sk.SKSLDsAddUserDAC("user01", "011100110", 0, 0, 0));
			assertEquals(0, sk.SKSLDsEncFileDAC(dac, p("s.bin"), p("s.enc"), "user01", 1, "SYS", 3));
			assertEquals(0, sk.SKCreateDecryptFileDAC(dac, "user01", p("s.enc"), p("s.dec")));
			assertArrayEquals(src, Files.readAllBytes(dir.resolve("s.dec")));
			// HMCSLDsFile must decrypt the same SKSLDsFile output to the same bytes.
			assertEquals(0, new HMCSLDsFile().CreateDecryptFileDAC(dac, "user01", p("s.enc"), p("s.dec2"), "web", "user01"));
			assertArrayEquals(src, Files.readAllBytes(dir.resolve("s.dec2")));
		} finally {
			System.clearProperty("drm.download.method");
			System.clearProperty("drm.SLTransLogDir");
			System.clearProperty("drm.SLMonitorSyncFlag");
		}
	}

	@Test
	void selfTestPassesOverKeyFilesAndFailsOnDifferentFiles() throws Exception {
		// The child JVM runs in this folder with no arguments and finds its three key files,
		// settings file and data file there.
		Path folder = Files.createDirectory(dir.resolve("selftest"));
		keyFile(folder, "mac", "mac.sc", "cat01");
		keyFile(folder, "dac", "dac.sc", "SECURITYDOMAIN=Domain");
		keyFile(folder, "grade", "grade.sc", "g1=Secret");
		Files.writeString(folder.resolve("lantatro.properties"), "ExtensionList=txt;bin\n");
		// data() writes a.bin in the test folder, and its returned bytes are copied into the
		// self-test folder.
		Files.write(folder.resolve("a.bin"), data("a.bin", 3000));
		// Uses the same java binary and classpath as this JVM; stderr is merged into stdout so
		// every message lands in out.
		Process proc = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), "SCSL.SelfTest")
				.directory(folder.toFile()).redirectErrorStream(true).start();
		String out = new String(proc.getInputStream().readAllBytes());
		assertEquals(0, proc.waitFor());
		// With limit -1 split keeps trailing empty strings, so the piece count minus one equals
		// the number of SUCCESS occurrences even when the output ends with one; six are required.
		assertEquals(6, out.split("SUCCESS", -1).length - 1, out);
		assertFalse(out.contains("FAIL"), out);

		// a decrypted file that differs from the original in one byte (both not text) must fail
		Files.write(dir.resolve("x1"), new byte[] { 1, 2, (byte) 0x80 });
		Files.write(dir.resolve("x2"), new byte[] { 1, 2, (byte) 0x81 });
		// assertFileEquals is reached by reflection, so a failure arrives wrapped in
		// InvocationTargetException, whose cause carries the label passed as first argument.
		Method cmp = SelfTest.class.getDeclaredMethod("assertFileEquals", String.class, String.class, String.class);
		cmp.setAccessible(true);
		SelfTest selfTest = new SelfTest();
		// A file compared with itself must not throw.
		cmp.invoke(selfTest, "same", p("x1"), p("x1"));
		Throwable t = assertThrows(InvocationTargetException.class, () -> cmp.invoke(selfTest, "diff", p("x1"), p("x2")));
		assertTrue(t.getCause().getMessage().contains("diff"));
	}

	@Test
	void expireDateWithEmptyAutoDestroyFlag() throws Exception {
		byte[] src = data("x.bin", 1500);
		// An expire date is given with an empty auto-destroy flag, and the result must still
		// decrypt through the ordinary mac path.
		assertEquals(0, ds.DSAPIEncFileV2AddExpireDate(mac, "cat01", "Category 1", "SYS", p("x.bin"), p("x.enc"), "20991231", "", 1));
		assertArrayEquals(src, decryptMac("x.enc"));
	}

	@Test
	void dacHtmlUsesOwnTempFilesAndDeletesThem() throws Exception {
		String[] outs = new String[4];
		Thread[] threads = new Thread[outs.length];
		for (int i = 0; i < outs.length; i++) {
			int n = i;
			threads[i] = new Thread(() -> {
				// Each thread builds its own SLDsHtml from the other package, with its own user
				// list, and encrypts a different page text at the same time as the others.
				com.lantatro.scsl.SLDsHtml html = new com.lantatro.scsl.SLDsHtml();
				html.SLDsInitDACHTML();
				html.SLDsAddUserDACHTML("user01", "011100110", 0, 0, 0);
				// Each thread writes only its own slot of outs, and the join below makes that
				// write visible to the main thread.
				outs[n] = html.CreateEncDACHTML(dac, ("page " + n).repeat(500), "<p>intro</p>");
			});
			threads[i].start();
		}
		for (int i = 0; i < outs.length; i++) {
			threads[i].join();
			int s = outs[i].indexOf("$swsmanstart$") + 13, e = outs[i].indexOf("$swsmanend$");
			assertTrue(s > 13 && e > s, outs[i]);
			Files.write(dir.resolve("h" + i + ".enc"), Base64.getMimeDecoder().decode(outs[i].substring(s, e)));
			assertEquals(0, ds.CreateDecryptFileDAC(dac, "user01", p("h" + i + ".enc"), p("h" + i + ".dec")));
			// Each output must decrypt to its own thread's page text, so no thread received
			// another thread's content.
			assertEquals(("page " + i).repeat(500), Files.readString(dir.resolve("h" + i + ".dec")));
		}
		// Once all threads finish, no name containing srcenc or dstenc may remain in the current
		// working folder.
		assertEquals(0, new File(".").list((d, name) -> name.contains("srcenc") || name.contains("dstenc")).length);
	}
}
