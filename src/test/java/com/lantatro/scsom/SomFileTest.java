/*
 * Drives SOM file creation and inspection through SLSomFileLinker, using a copy of the module
 * folder in a temporary directory. setUp copies the module tree, points the linker at it and
 * writes a properties file. Rights, ACL and user settings made on the linker carry into every
 * create that follows them in the same test. Results are checked by opening files directly: unpack
 * reads the trailer, decrypts the security header and uses its first 16 bytes as the AES key for
 * the stored document. Other tests cover DRM sources, printed header info, verification data,
 * error codes, code signing, marking text and UUID characters.
 */
package com.lantatro.scsom;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.Signature;
import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lantatro.crypto.Cipher;

import SCSL.SLBsUtil;
import SCSL.SLSomFileLinker;

/** SOM files through the SCSL.SLSomFileLinker facade, with the placeholder module folder. */
class SomFileTest {

	@TempDir
	Path dir;
	Path modules;
	/**
	 * JUnit makes a new instance for each test method by default, so every test gets a fresh
	 * linker and its settings never leak into another test.
	 */
	SLSomFileLinker linker = new SLSomFileLinker();
	SLBsUtil util = new SLBsUtil();

	@BeforeEach
	void setUp() throws Exception {
		modules = dir.resolve("modules");
		// Files.walk lists each directory before its contents, so every target folder exists
		// before files are copied into it.
		try (var files = Files.walk(Path.of("stubs/som-modules"))) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path to = modules.resolve(Path.of("stubs/som-modules").relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(to);
				else
					Files.copy(p, to);
			}
		}
		linker.DSSOMSetModulePath(modules.toString());
		settings("");
	}

	void settings(String lines) throws Exception {
		// Rewrites dssom.properties each time, LogPath first and then any extra lines, and makes
		// the linker load it.
		Path p = Files.writeString(dir.resolve("dssom.properties"), "LogPath=" + dir.resolve("log") + "/\n" + lines);
		linker.DSSOMSetProperty(p.toString());
	}

	Path file(String name, int size) throws Exception {
		byte[] data = new byte[size];
		// Seeding with the size makes each file's bytes the same on every run.
		new Random(size).nextBytes(data);
		return Files.write(dir.resolve(name), data);
	}

	String create(Path src, String out) {
		// No test creates none.sc, so this overload builds files without any key file present.
		return create(src, out, dir.resolve("none.sc"));
	}

	String create(Path src, String out, Path keyFile) {
		String som = dir.resolve(out).toString();
		// DSSOMCreateFile must return 0 here; any other code fails the calling test at once.
		assertEquals(0, linker.DSSOMCreateFile(src.toString(), som, keyFile.toString()));
		return som;
	}

	/** Decrypted security header and packed document (last index entry) of a SOM file. */
	static byte[][] unpack(String som) throws Exception {
		byte[] f = Files.readAllBytes(Path.of(som));
		ByteBuffer bb = ByteBuffer.wrap(f).order(ByteOrder.LITTLE_ENDIAN);
		// The file ends in three little-endian ints: index start, entry count and header offset.
		// Entries are 276 bytes apart, so a start of 1000 with 3 entries puts the last entry at
		// 1000 + 2*276 = 1552.
		int entry = bb.getInt(f.length - 12) + (bb.getInt(f.length - 8) - 1) * 276, acl = bb.getInt(f.length - 4);
		// The 400 bytes at the header offset are decrypted by SLSOMFileMan.
		byte[] header = new SLSOMFileMan().cryptSecuHeader(Cipher.DECRYPT_MODE, Arrays.copyOfRange(f, acl, acl + 400));
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, Arrays.copyOf(header, 16));
		// The ints at +256 and +260 of the last entry are passed to doFinal as the offset and
		// length of the document's ciphertext.
		return new byte[][] {header, cipher.doFinal(f, bb.getInt(entry + 256), bb.getInt(entry + 260))};
	}

	String stdout(Runnable r) {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Auto-flush sends each print to the buffer; finally restores the old stream even when r
		// throws.
		System.setOut(new PrintStream(buf, true));
		try {
			r.run();
		} finally {
			System.setOut(old);
		}
		return buf.toString();
	}

	@Test
	void createsEachTypeFromPlainDocumentsWithFreshKeyAndDocUid() throws Exception {
		Path docx = file("report.docx", 5000), pdf = file("scan.pdf", 777);
		linker.DSSOMSetRights("pwd", 1, 0, 0, 0, 0, 0, 0, 0, 0);
		String normal = create(docx, "normal.exe");
		// With this ACL value set, the next file is created as type 2, and it is cleared again
		// before the third create.
		linker.DSSOMSetIntAcl(13, 1);
		String simple = create(pdf, "simple.exe");
		linker.DSSOMSetIntAcl(13, 0);
		// With these rights the same docx becomes type 1 instead of the type 0 of the first file.
		linker.DSSOMSetRights("", 1, 1, 0, 0, 0, 0, 1, 1, 0);
		String ole = create(docx, "ole.exe");

		assertTrue(util.isSOMFile(normal));
		assertEquals(0, util.getSOMFileType(normal));
		assertEquals(2, util.getSOMFileType(simple));
		assertEquals(1, util.getSOMFileType(ole));
		byte[][] a = unpack(normal), b = unpack(ole);
		assertArrayEquals(Files.readAllBytes(docx), a[1]);
		assertArrayEquals(Files.readAllBytes(pdf), unpack(simple)[1]);
		assertArrayEquals(Files.readAllBytes(docx), b[1]);
		// Each created file gets its own document key, so two files from the same docx differ in
		// their first 16 header bytes.
		assertNotEquals(Arrays.toString(Arrays.copyOf(a[0], 16)), Arrays.toString(Arrays.copyOf(b[0], 16)));
		String uid = linker.GetDocUID(normal, null).trim();
		assertTrue(uid.length() > 20);
		assertNotEquals(uid, linker.GetDocUID(ole, null).trim());
		// The doc UID is stored unencrypted in the decrypted header, starting at byte 330.
		assertEquals(uid, new String(a[0], 330, uid.length()));
	}

	@Test
	void createsFromDrmDocumentsOfBothVersionsWithTheirKeyAndDocUid() throws Exception {
		Path key = dir.resolve("mac.sc"), src = file("source.docx", 4000);
		stubs.KeyServer.main(new String[] {"v3", "mac", key.toString(), "-serverid", "SRV01", "-servername", "KS", "cat01"});
		SCSL.SLDsFile drm = new SCSL.SLDsFile();
		String[] keys = {"useAutoGenDocUID", "DocumentVersion", "ExtensionList"}, old = new String[3];
		for (int i = 0; i < 3; i++)
			old[i] = com.lantatro.util.PropertyManager.getInstance().readString(keys[i], i == 1 ? "3" : i == 0 ? "0" : "");
		try {
			String drmUid = null;
			for (String version : new String[] {"3", "4"}) {
				drm.setProperty("useAutoGenDocUID", "1");
				drm.setProperty("ExtensionList", "docx");
				drm.setProperty("DocumentVersion", version);
				Path enc = dir.resolve("v" + version + ".docx");
				// Makes a DRM-encrypted copy as version 3 and then 4. The SOM built from it with
				// the same key file must hold the original bytes and keep the DRM doc UID.
				assertEquals(0, drm.CreateEncryptFile(key.toString(), "cat01", "Cat 1", src.toString(), enc.toString(), 0));
				String som = create(enc, "v" + version + ".exe", key);
				assertEquals(0, util.getSOMFileType(som));
				assertArrayEquals(Files.readAllBytes(src), unpack(som)[1], "V" + version);
				drmUid = new SCSL.SLDsEncFile(enc.toString()).getInfo("DOC_UID");
				assertTrue(drmUid.length() > 20);
				assertEquals(drmUid, linker.GetDocUID(som, key.toString()).trim());
			}
			// A plain source with the same key file gets a fresh UID, different from the DRM one.
			String plain = create(src, "plain.exe", key);
			assertArrayEquals(Files.readAllBytes(src), unpack(plain)[1]);
			assertNotEquals(drmUid, linker.GetDocUID(plain, key.toString()).trim());
		} finally {
			for (int i = 0; i < 3; i++)
				drm.setProperty(keys[i], old[i]);
		}
	}

	@Test
	void headerInfoPrintsTheRightsCountsAndDatesThatWereSet() throws Exception {
		// The 5, 3 and 30 passed here read back as AccessCount 5, PrintCount 3 and an end date of
		// GetDateTime(29), with the start at GetDateTime(0).
		linker.DSSOMSetRights("pwd", 1, 0, 5, 3, 0, 30, 0, 0, 0);
		linker.DSSOMSetUserInfo("kim01;Kim;Dev;g01;Manager;x");
		String som = create(file("plan.docx", 300), "plan.exe");
		String out = stdout(() -> linker.DSSOMGetHeaderInfo(som));
		com.lantatro.scsl.SLBsUtil u = com.lantatro.scsl.SLBsUtil.getInstance();
		for (String line : new String[] {"szWriter       : kim01", "ACL Save       : true", "ACL Print      : false",
				"AccessCount    : 5", "PrintCount     : 3", "ACL Expired    : true",
				"StartDate      : " + u.GetDateTime(0), "EndDate        : " + u.GetDateTime(29)})
			assertTrue(out.contains(line), line + " in\n" + out);
	}

	@Test
	void verificationDataIsWrittenIntoTheHeaderAndReadBack() throws Exception {
		String som = create(file("memo.xlsx", 100), "memo.exe");
		assertEquals(0, linker.DSSOMSetVerificationData(som, null, "check-0123456789"));
		assertEquals("check-0123456789", linker.DSSOMGetVerificationData(som, null).trim());
		// 33 characters are refused with -1, and the next line checks that the document survives
		// the refused write.
		assertEquals(-1, linker.DSSOMSetVerificationData(som, null, "x".repeat(33)));
		assertArrayEquals(Files.readAllBytes(dir.resolve("memo.xlsx")), unpack(som)[1]);
		Path plain = file("plain.docx", 3000);
		// -41 is the code for a file that is not a SOM file.
		assertEquals(-41, linker.DSSOMSetVerificationData(plain.toString(), null, "x"));
	}

	@Test
	void unsupportedExtensionAndMissingModuleAreErrors() throws Exception {
		assertEquals(-71, linker.DSSOMCreateFile(file("a.xyz", 10).toString(), dir.resolve("a.exe").toString(), null));
		Files.delete(modules.resolve("DSLang.dll"));
		String out = stdout(() -> linker.CheckSomModule(modules.toString()));
		assertTrue(out.contains("DSLang.dll"), out);
		// Splitting on "missing" counts its occurrences, so exactly one module must be reported.
		assertEquals(1, out.split("missing").length - 1, out);
		// Once a module is gone, even a supported .docx fails with -31.
		assertEquals(-31, linker.DSSOMCreateFile(file("b.docx", 10).toString(), dir.resolve("b.exe").toString(), null));
	}

	@Test
	void codeSignToolMakesADetachedSignature() throws Exception {
		Path ks = dir.resolve("cs.p12");
		// The command runs this JVM's java launcher on the test class path, with backslashes
		// turned into slashes, and passes the keystore path. CodeSign still needs the file as its
		// second argument, which must come from DSCodeSignFile.
		settings("CodeSignCmd=" + Path.of(System.getProperty("java.home"), "bin", "java") + " -cp "
				+ System.getProperty("java.class.path").replace('\\', '/') + " stubs.CodeSign " + ks + "\n");
		String som = create(file("sign.docx", 2000), "sign.exe");
		assertEquals(0, linker.DSCodeSignFile(som));
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(ks.toFile())) {
			// The password and the alias below match the ones CodeSign uses when it creates the
			// keystore.
			store.load(in, "changeit".toCharArray());
		}
		Signature sig = Signature.getInstance("SHA256withRSA");
		sig.initVerify(store.getCertificate("codesign"));
		sig.update(Files.readAllBytes(Path.of(som)));
		assertTrue(sig.verify(Files.readAllBytes(Path.of(som + ".sig"))));
		assertNotEquals(0, linker.DSCodeSignFile(dir.resolve("missing.exe").toString()));
	}

	@Test
	void shorterMarkTextReplacesTheMarkingPolicyFile() throws Exception {
		SLSOMFileLinker l = new SLSOMFileLinker();
		l.Initialize(modules.toString());
		l.DSSOMSetMarkText("CONFIDENTIAL - DO NOT COPY");
		assertEquals(0, l.CreateSomMarkingPolicyFile());
		l.DSSOMSetMarkText("PUBLIC");
		assertEquals(0, l.CreateSomMarkingPolicyFile());
		// After the longer text, the shorter one must leave only "PUBLIC" in the file, with no
		// bytes of the earlier text left over.
		assertEquals("PUBLIC", Files.readString(modules.resolve("DSSMKData.ini")));
	}

	@Test
	void guidDrawsFromAllLettersAndDigits() {
		StringBuilder all = new StringBuilder();
		byte[] uuid = new byte[38];
		for (int i = 0; i < 100; i++) {
			// MakeUuid fills the 38-byte buffer; characters 1 to 36 are kept and the dashes
			// removed.
			com.lantatro.scsl.SLBsUtil.getInstance().MakeUuid(uuid);
			all.append(new String(uuid, 1, 36).replace("-", ""));
		}
		// After 100 UUIDs, every digit and every upper- and lower-case letter must appear at least
		// once.
		for (char c : "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray())
			assertTrue(all.indexOf(String.valueOf(c)) >= 0, c + " in " + all);
	}
}
