/*
 * Encrypts through every MAC, DAC and grade entry point of SLDsFile, and through SKSLDsFile, at
 * document versions 3 and 4. Each result goes to decrypts, which checks the return code, that the
 * output is recognised as encrypted and that it decrypts back to the source. SLDsEncFile then
 * reads header fields to confirm what each call stored. Other tests re-encrypt one document
 * between MAC, DAC and grade rights. Two tests manipulate shared state around a call: system
 * properties read by SKSLDsFile, and an encrypt cache whose static table is reached by reflection.
 */
package SCSL;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import com.lantatro.util.PropertyManager;

import stubs.KeyServer;

/** MAC, DAC and grade encryption and re-encryption through the SCSL facade, each document decrypted back. */
class EncryptTest {

	@TempDir
	static Path dir;
	/**
	 * dac2 belongs to server SRV02 and holds user03 only.
	 */
	static String mac, dac, dac2, grade;
	SLDsFile f;
	SLBsUtil util = new SLBsUtil();

	@BeforeAll
	static void keyFiles() throws Exception {
		PropertyManager.getInstance().setProperty("LogPath", dir.resolve("log") + "/");
		mac = key("mac", "ARIA", "SRV01", "cat01=Cat1", "cat02=Cat2");
		dac = key("dac", "AES", "SRV01", "user01=Kim", "user02=Lee", "grp01=Team");
		dac2 = key("dac2", "ARIA", "SRV02", "user03=Park"); // another server's users
		grade = key("grade", "ARIA", "SRV01", "g1=Secret", "g2=Public");
	}

	/**
	 * Digits are stripped to get the key type, so dac2 is written as a dac key file.
	 */
	static String key(String name, String algorithm, String server, String... entries) throws Exception {
		File file = dir.resolve(name + ".sc").toFile();
		KeyServer.writeV3(file, name.replaceAll("\\d", ""), algorithm, server, "Key Server", List.of(entries));
		return file.getPath();
	}

	@BeforeEach
	void settings() {
		// A new facade per test; only txt is listed, and each test sets its own version.
		f = new SLDsFile();
		f.setProperty("ExtensionList", "txt");
	}

	@AfterAll
	static void neutral() {
		new SLDsFile().setProperty("DocumentVersion", 3);
	}

	static String file(String name, int size) throws Exception {
		byte[] data = new byte[size];
		new Random(size).nextBytes(data);
		return Files.write(dir.resolve(name), data).toString();
	}

	/** The call returned 0, its output is an encrypted document, and it decrypts back to src for keyFile/id. */
	void decrypts(int ret, String src, String enc, String keyFile, String id) throws Exception {
		assertEquals(0, ret, enc);
		assertEquals(1, util.isEncryptFile(enc), enc);
		String out = enc + ".out";
		// Only the mac field goes through CreateDecryptFile; everything else, grade included, goes
		// through CreateDecryptFileDAC. The choice compares references, so callers pass the static
		// fields themselves.
		assertEquals(0, keyFile == mac ? f.CreateDecryptFile(keyFile, id, enc, out) : f.CreateDecryptFileDAC(keyFile, id, enc, out), enc);
		assertArrayEquals(Files.readAllBytes(Path.of(src)), Files.readAllBytes(Path.of(out)), enc);
	}

	@ParameterizedTest
	@ValueSource(ints = { 3, 4 })
	void macEntryPoints(int v) throws Exception {
		f.setProperty("DocumentVersion", v);
		// bin is outside the extension list and is used only by the simple entry points.
		String src = file("m" + v + ".txt", 2047), bin = file("m" + v + ".bin", 1008), p = src + ".";
		decrypts(f.CreateEncryptFile(mac, "cat01", "Cat1", src, p + "1.txt", 0), src, p + "1.txt", mac, "cat01");
		decrypts(f.DSAPIEncFileV2(mac, "cat01", "Cat1", "SYS", src, p + "2", 0), src, p + "2", mac, "cat01");
		decrypts(f.DSAPIEncFileV2AddExpireDate(mac, "cat02", "Cat2", "SYS", src, p + "3", "20991231", "1", 0), src, p + "3", mac, "cat02");
		decrypts(f.DSSimpleEncFile(mac, "cat01", "Cat1", bin, p + "4", 0), bin, p + "4", mac, "cat01"); // simple: any extension
		decrypts(f.DSSimpleEncFileV2(mac, "cat01", "Cat1", "SYS", bin, p + "5", 0), bin, p + "5", mac, "cat01");
		// A document from the simple V2 call stores ENC_TYPE 1.
		assertEquals("1", new SLDsEncFile(p + "5").getInfo("ENC_TYPE"));
		// an encrypted source: option 0 copies it, another option encrypts its plain text anew
		assertEquals(0, f.CreateEncryptFile(mac, "cat02", "Cat2", p + "1.txt", p + "6", 0));
		// Byte-for-byte equal, so option 0 copied the encrypted source without re-encrypting it.
		assertArrayEquals(Files.readAllBytes(Path.of(p + "1.txt")), Files.readAllBytes(Path.of(p + "6")));
		decrypts(f.CreateEncryptFile(mac, "cat02", "Cat2", p + "1.txt", p + "7", 1), src, p + "7", mac, "cat02");
		// The category comes from this call, not from the document it was re-encrypted from.
		assertEquals("cat02", new SLDsEncFile(p + "7").getInfoMAC(0, "MAC_CATEGORY"));
	}

	@ParameterizedTest
	@ValueSource(ints = { 3, 4 })
	void dacEntryPoints(int v) throws Exception {
		f.setProperty("DocumentVersion", v);
		String src = file("d" + v + ".txt", 3000), bin = file("d" + v + ".bin", 1023), p = src + ".";
		f.SLDsInitDAC();
		// The three entries are a user with an expire date, a group, and user03 of SRV02. That
		// last entry is why document 2 decrypts with the dac2 key file.
		assertEquals(0, f.SLDsAddUserDAC("user01", "011100110", "20991231", 5, 3));
		assertEquals(0, f.SLDsAddGroupDAC("grp01", "011100110", 30, 0, 0));
		assertEquals(0, f.SLDsAddUserDACCL("SRV02", "user03", "011100110", "", 0, 0));
		decrypts(f.SLDsEncFileDAC(dac, src, p + "1", 0), src, p + "1", dac, "user01");
		decrypts(f.SLDsEncFileDACV2(dac, "SYS", src, p + "2", 0), src, p + "2", dac2, "user03");
		decrypts(f.SLDsEncFileDACV2AddCreator(dac, "user02", "SYS", "grp01;", src, p + "3", 0), src, p + "3", dac, "grp01");
		decrypts(f.SLDsEncFileDACV3(dac, "SYS", "Report", "G1", "extra", src, p + "4", 0, 0), src, p + "4", dac, "user01");
		decrypts(f.DSSimpleEncFileDAC(dac, bin, p + "5", 0), bin, p + "5", dac, "grp01");
		decrypts(f.DSSimpleEncFileDACV2(dac, "SYS", bin, p + "6", 0), bin, p + "6", dac, "user01");
		SLDsEncFile e = new SLDsEncFile(p + "3");
		// Three entries, one per addition before the first call, even though this call also names
		// user02 as creator.
		assertEquals(3, e.getInfoDACCount());
		assertEquals("user02", e.getInfo("WRITER_ID"));
		assertEquals("grp01;", e.getInfo("WRITER_GROUP_HIERARCHY"));
		assertEquals("Report", new SLDsEncFile(p + "4").getInfo("DOCUMENT_TYPE"));

		// SKSLDsFile: monitor logs in drm.SLTransLogDir, unsupported files copied (-71)
		Path logs = Files.createDirectories(dir.resolve("sk" + v));
		// These system properties configure SKSLDsFile; the finally block clears them so later
		// tests start without them.
		System.setProperty("drm.download.method", "download");
		System.setProperty("drm.SLTransLogDir", logs.toString());
		System.setProperty("drm.SLMonitorSyncFlag", "0");
		try {
			SKSLDsFile sk = new SKSLDsFile();
			sk.SKSLDsInitDAC();
			assertEquals(0, sk.SKSLDsAddGroupDAC("grp01", "011100110", 0, 0, 0));
			decrypts(sk.SKSLDsEncFileDAC(dac, src, p + "7", "login01", 0), src, p + "7", dac, "grp01");
			// A bin source is copied with -71, as for the plain facade.
			assertEquals(-71, sk.SKSLDsEncFileDAC(dac, bin, p + "8", "login01", 0, "SYS", 4));
			assertArrayEquals(Files.readAllBytes(Path.of(bin)), Files.readAllBytes(Path.of(p + "8")));
			byte[] monitor = Files.readAllBytes(logs.resolve("apiMonitorLog6.sc"));
			assertEquals(2, monitor[20] & 0xff); // successes: both calls
			// Exactly one transLog file after both calls.
			assertEquals(1, Files.list(logs).filter(l -> l.getFileName().toString().startsWith("transLog")).count());
		} finally {
			System.clearProperty("drm.download.method");
			System.clearProperty("drm.SLTransLogDir");
			System.clearProperty("drm.SLMonitorSyncFlag");
		}
	}

	@ParameterizedTest
	@ValueSource(ints = { 3, 4 })
	void gradeEntryPoints(int v) throws Exception {
		f.setProperty("DocumentVersion", v);
		String src = file("g" + v + ".txt", 1039), p = src + ".";
		f.SLDsInitGrade();
		assertEquals(0, f.SLDsAddUserGrade("user01", "011100110", "", 0, 0));
		decrypts(f.DSSLDocuGradeEncAddCreator(grade, "SYS", "Report", "g1", "user01", "grp01;", "extra", src, p + "1",
				"user02", "grp01;", dac, 0, 0), src, p + "1", grade, "g1");
		// The first grade overload, given dac as its extra key file, stores three DAC entries.
		assertEquals(3, new SLDsEncFile(p + "1").getInfoDACCount()); // user01 + online and offline grade entries
		decrypts(f.DSSLDocuGradeEncAddCreator(grade, "SYS", "Report", "g2", "user01", null, "extra", src, p + "2",
				"user02", null, dac, "011100110", "111100110", 30, 5, 3, 0, 0, 0, 0, 0), src, p + "2", grade, "g2");
		SLDsEncFile e = new SLDsEncFile(p + "2");
		assertEquals(5, e.getInfoDACCount()); // user01, user02 online and offline, grade online and offline
		assertEquals("user02", e.getInfo("WRITER_ID"));
		// Option 1 with a fresh grade.
		decrypts(f.DSSLDocuGradeEnc(grade, "SYS", "Report", "g2", "user01", "grp01;", "extra", src, p + "3", 1, 0), src, p + "3", grade, "g2");
		assertEquals("g2", new SLDsEncFile(p + "3").getInfo("DOCUMENT_GRADE"));
	}

	@ParameterizedTest
	@ValueSource(ints = { 3, 4 })
	void reEncryptForNewRights(int v) throws Exception {
		f.setProperty("DocumentVersion", v);
		String src = file("r" + v + ".txt", 1024), p = src + ".";
		assertEquals(0, f.CreateEncryptFile(mac, "cat01", "Cat1", src, p + "mac", 0));
		f.SLDsInitDAC();
		assertEquals(0, f.SLDsAddUserDAC("user02", "011100110", "", 0, 0));
		// Re-encrypting the MAC document with DAC rights drops the MAC entry and leaves user02
		// first among the DAC entries.
		decrypts(f.DSReEncFileDAC(dac, p + "mac", p + "1"), src, p + "1", dac, "user02");
		SLDsEncFile e = new SLDsEncFile(p + "1");
		assertEquals(0, e.getInfoMACCount());
		assertEquals("user02", e.getInfoDAC(0, "DAC_TYPE_ID"));
		decrypts(f.DSReEncFileMAC(mac, p + "1", p + "2", "cat02", "Cat2"), src, p + "2", mac, "cat02");
		e = new SLDsEncFile(p + "2");
		assertEquals(0, e.getInfoDACCount());
		assertEquals("cat02", e.getInfoMAC(0, "MAC_CATEGORY"));
		// The grade id becomes the first DAC entry of the regraded document.
		decrypts(f.DSReEncFileGrade(grade, p + "2", p + "3", "g2", "user01", "grp01;"), src, p + "3", grade, "g2");
		assertEquals("g2", new SLDsEncFile(p + "3").getInfoDAC(0, "DAC_TYPE_ID"));
		// A plain source cannot be re-encrypted and returns -36.
		assertEquals(-36, f.DSReEncFileMAC(mac, src, p + "4", "cat02", "Cat2"));
	}

	@Test
	void skEncryptWaitsForTheMonitorFlagItIsReleased() throws Exception {
		String src = file("w.txt", 500);
		System.setProperty("drm.download.method", "download");
		System.setProperty("drm.SLTransLogDir", Files.createDirectories(dir.resolve("skw")).toString());
		System.setProperty("drm.SLMonitorSyncFlag", "1"); // another request is writing the monitor log
		// Clears the flag after about 300 ms. The encrypt call must still succeed and finish with
		// the flag at 0.
		Thread other = new Thread(() -> {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
			System.setProperty("drm.SLMonitorSyncFlag", "0");
		});
		other.start();
		try {
			SKSLDsFile sk = new SKSLDsFile();
			sk.SKSLDsInitDAC();
			assertEquals(0, sk.SKSLDsAddUserDAC("user01", "011100110", 0, 0, 0));
			decrypts(sk.SKSLDsEncFileDAC(dac, src, src + ".1", "login01", 0, "SYS", 3), src, src + ".1", dac, "user01");
			assertEquals("0", System.getProperty("drm.SLMonitorSyncFlag"));
		} finally {
			// Joined before the properties are cleared, so the thread cannot set the flag again
			// afterwards.
			other.join();
			System.clearProperty("drm.download.method");
			System.clearProperty("drm.SLTransLogDir");
			System.clearProperty("drm.SLMonitorSyncFlag");
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	void encryptCacheFailsWhenTheAwaitedOutputNeverComes() throws Exception {
		String src = file("c.txt", 3000), dst = src + ".enc";
		// Turns the encrypt cache on with a loop limit of 3; the finally block restores 0 and 300.
		f.setProperty("nEncCache", 1);
		f.setProperty("nMaxLoopCache", 3);
		try {
			Files.write(Path.of(dst), new byte[10]); // an unfinished output that stays unfinished
			// Returns -61 and deletes the unfinished output.
			assertEquals(-61, f.CreateEncryptFile(mac, "cat01", "Cat1", src, dst, 0));
			assertFalse(new File(dst).exists());
			// another call has registered dst but not yet created it, and does not in time
			java.lang.reflect.Field cache = com.lantatro.scsl.SLDsFile.class.getDeclaredField("cacheHashtable");
			cache.setAccessible(true);
			((java.util.Map<String, String>) cache.get(null)).put(dst, dst);
			assertEquals(-61, f.CreateEncryptFile(mac, "cat01", "Cat1", src, dst, 0));
			// A third call with the same arguments succeeds and gives a decryptable document.
			decrypts(f.CreateEncryptFile(mac, "cat01", "Cat1", src, dst, 0), src, dst, mac, "cat01");
			assertEquals(0, f.CreateEncryptFile(mac, "cat01", "Cat1", src, dst, 0)); // the cache hit
		} finally {
			f.setProperty("nEncCache", 0);
			f.setProperty("nMaxLoopCache", 300);
		}
	}
}
