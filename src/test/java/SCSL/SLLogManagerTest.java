/*
 * Tests SLLogManager against a LogServer started before each test and closed after it, which
 * appends every entry it receives to received.txt as a tab-separated line of fields. settings
 * writes a settings file pointing at that server and loads it through
 * SLDsFile.SettingPathForProperty, so each test sets send type, log type and paths the way an
 * application would. received parses the file and keeps only entries whose source path (field 903)
 * lies in this test's folder. Entries from elsewhere, such as packets left over from earlier
 * tests, are therefore ignored. Tests then compare log type ids (field 913) and other fields.
 */
package SCSL;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lantatro.sckm.SCKMClient;
import com.lantatro.util.PropertyManager;
import com.lantatro.util.Util;

import stubs.KeyServer;
import stubs.LogServer;

/** Document-event logs through SLLogManager to files and to the log-server stand-in. */
class SLLogManagerTest {

	@TempDir
	Path dir;
	LogServer server;
	Path received;

	@BeforeEach
	void startServer() throws Exception {
		received = dir.resolve("received.txt");
		// Port 0 is passed, and the real port is read back through getPort when the settings are
		// written.
		server = new LogServer(0, received.toString());
		Thread t = new Thread(server);
		// A daemon thread, so a server still blocked in accept cannot keep the JVM alive.
		t.setDaemon(true);
		t.start();
	}

	@AfterEach
	void stopServer() throws Exception {
		server.close();
	}

	/** Writes lantatro.properties with the given settings and loads it the way an application does. */
	SLDsFile settings(String... settings) throws Exception {
		// Defaults come first; the varargs are name, value pairs that override them, so
		// settings("SCLogMaxSend", "3") replaces 500.
		Properties p = new Properties();
		p.setProperty("ServerIP", "127.0.0.1");
		p.setProperty("ServerPort", String.valueOf(server.getPort()));
		p.setProperty("SCLogSendType", "0");
		p.setProperty("SCLogType", "0");
		p.setProperty("SCLogMaxSend", "500");
		p.setProperty("TransLogPath", dir.resolve("trans").toString());
		p.setProperty("LogPath", dir.resolve("log").toString());
		for (int i = 0; i < settings.length; i += 2)
			p.setProperty(settings[i], settings[i + 1]);
		Path file = dir.resolve("lantatro.properties");
		try (Writer w = Files.newBufferedWriter(file)) {
			p.store(w, null);
		}
		PropertyManager.getInstance().setProperty("LogPath", dir.resolve("log").toString()); // before the first log line
		SLDsFile ds = new SLDsFile();
		ds.SettingPathForProperty(file.toString());
		return ds;
	}

	SLLogManager manager(String... settings) throws Exception {
		// The SLLogManager is built only after the settings file is loaded.
		settings(settings);
		return new SLLogManager();
	}

	/** Entries the stand-in received whose source file lies in this test's folder ("#" = request number). */
	List<Map<String, String>> received() throws Exception {
		List<Map<String, String>> entries = new ArrayList<>();
		// No file yet means nothing has been received.
		if (!Files.exists(received))
			return entries;
		for (String line : Files.readAllLines(received, StandardCharsets.UTF_8)) {
			Map<String, String> e = new HashMap<>();
			for (String field : line.split("\t")) {
				int eq = field.indexOf('=');
				// A field with no = is the request number and is stored under #; otherwise the key
				// is the text before the first =, so a value may itself contain =.
				e.put(eq < 0 ? "#" : field.substring(0, eq), eq < 0 ? field : field.substring(eq + 1));
			}
			// Entries without a 903 field compare as empty and are dropped.
			if (e.getOrDefault("903", "").startsWith(dir.toString()))
				entries.add(e);
		}
		return entries;
	}

	String src(String name) {
		return dir.resolve(name).toString();
	}

	/** Log type ids received for the entries about the given encrypted file, in arrival order. */
	List<String> typesFor(String encFile) throws Exception {
		// An entry matches when the file is its destination (902) or its source (903), so both
		// encrypt and decrypt entries are found.
		return received().stream().filter(e -> encFile.equals(e.get("902")) || encFile.equals(e.get("903")))
				.map(e -> e.get("913")).collect(Collectors.toList());
	}

	@Test
	void encryptAndDecryptThroughSLDsFileAreLoggedBySendTypeAndLogType() throws Exception {
		String mac = src("mac.sc");
		KeyServer.writeV3(new File(mac), "mac", "AES", "SRV01", "Key Server", List.of("cat01=Cat"));
		Files.write(dir.resolve("doc.txt"), "a document to log".getBytes());
		// SCLogSendType, SCLogType, log type ids expected (SCLogType filters the file logs only)
		String[][] cases = { { "0", "0", "120 123" }, { "0", "1", "120" }, { "0", "2", "123" },
				{ "1", "0", "120 123" }, { "2", "0", "120 123" } };
		// Each case reloads the settings and uses its own encrypted file name, for example
		// doc01.enc, so typesFor sees only that case's entries.
		for (String[] c : cases) {
			SLDsFile ds = settings("SCLogSendType", c[0], "SCLogType", c[1], "ExtensionList", "txt");
			String enc = src("doc" + c[0] + c[1] + ".enc");
			assertEquals(0, ds.CreateEncryptFile(mac, "cat01", "Cat", src("doc.txt"), enc, 0));
			assertEquals(0, ds.CreateDecryptFile(mac, "cat01", enc, src("doc" + c[0] + c[1] + ".out")));
			// For send types 0 and 2 the stored logs are pushed with sendDSLogEx before checking;
			// send type 1 gets no such call, so its entries must already have arrived.
			if (!c[0].equals("1"))
				assertEquals(0, new SLLogManager().sendDSLogEx(Integer.parseInt(c[0]), 2, 0, null, 0, 1));
			// The expected list is split from the case string, so "120 123" requires exactly those
			// two ids in that order.
			assertEquals(List.of(c[2].split(" ")), typesFor(enc), "SCLogSendType " + c[0] + ", SCLogType " + c[1]);
		}
		// failed calls: a key file that does not exist, a document that is not encrypted
		SLDsFile ds = settings("SCLogSendType", "1", "ExtensionList", "txt");
		assertTrue(ds.CreateEncryptFile(src("none.sc"), "cat01", "Cat", src("doc.txt"), src("bad.enc"), 0) != 0);
		assertTrue(ds.CreateDecryptFile(mac, "cat01", src("doc.txt"), src("bad.enc")) != 0);
		// Both failed calls name bad.enc as their output file, so typesFor collects one entry from
		// each without any sendDSLogEx call.
		assertEquals(List.of("121", "124"), typesFor(src("bad.enc")));
	}

	@Test
	void savedLogFileIsSentInOneRequestThenRenamedOrDeleted() throws Exception {
		SLLogManager m = manager();
		assertEquals(0, m.makeDSLog_SaveToFile(2, "120", "user1", src("a.txt"), src("a.enc"), "ENC_MACID:M1",
				null, null, null, null, "Cat1", null, null, null, null, null));
		assertEquals(0, m.makeDSLog_SaveToFile(2, "123", "user2", src("b.enc"), src("b.txt"), null,
				null, null, null, null, null, null, null, null, null, null));
		// One sendDSLogEx call sends both saved entries; the matching request numbers checked
		// below show they went out in a single request.
		assertEquals(0, m.sendDSLogEx(0, 2, 0, null, 0, 0));

		List<Map<String, String>> got = received();
		assertEquals(2, got.size());
		assertEquals(got.get(0).get("#"), got.get(1).get("#"));
		assertEquals(List.of("120", "123"), got.stream().map(e -> e.get("913")).collect(Collectors.toList()));
		assertEquals(src("a.enc"), got.get(0).get("902"));
		assertEquals("ENC_MACID:M1", got.get(0).get("908"));
		assertEquals("Cat1", got.get(0).get("112"));
		assertEquals("user2", got.get(1).get("1"));
		String[] left = dir.resolve("trans").toFile().list();
		assertEquals(1, left.length);
		// The sent file stays in trans, renamed from transLogV2_ plus an 8-digit date to carry
		// .senddate. and a 14-digit stamp.
		assertTrue(left[0].matches("transLogV2_\\d{8}\\.sc\\.senddate\\.\\d{14}"), left[0]);

		// version 1 (HMCSLDsFile, SKSLDsFile) in its own folder, deleted after sending
		String v1 = dir.resolve("v1").toString();
		// The last argument names the folder for this version 1 entry.
		assertEquals(0, m.makeDSLog_SaveToFile(1, "124", "user3", src("c.enc"), src("c.txt"), "-36",
				"Place", null, null, null, null, null, null, null, null, v1));
		assertEquals(0, m.sendDSLogEx(0, 1, 0, v1, 0, 1));
		// Index 2, because the two version 2 entries received earlier come first.
		Map<String, String> e = received().get(2);
		assertEquals("124", e.get("913"));
		assertEquals("-36", e.get("908"));
		assertEquals("Place", e.get("929"));
		// Sending from v1 leaves that folder empty: the file is deleted rather than renamed.
		assertEquals(0, dir.resolve("v1").toFile().list().length);
	}

	@Test
	void directTransferSendsAtOnce() throws Exception {
		SLLogManager m = manager();
		// Direct transfer needs no sendDSLogEx call, so the single entry is already in
		// received.txt when the call returns.
		assertEquals(0, m.makeDSLog_DirectTransfer("121", "user1", src("d.txt"), src("d.enc"), "-71",
				null, null, "SRV1", null, null, null, null, null, null));
		List<Map<String, String>> got = received();
		assertEquals(1, got.size());
		assertEquals("121", got.get(0).get("913"));
		assertEquals("SRV1", got.get(0).get("3096"));
	}

	@Test
	void packetStoreIsSentEverySCLogMaxSend() throws Exception {
		SLLogManager m = manager("SCLogMaxSend", "3");
		m.sendDSLog_ReadFromPacketStorage(); // what earlier tests left behind
		for (int i = 1; i <= 4; i++) {
			assertEquals(0, m.makeDSLog_SaveToPacket("120", "user" + i, src(i + ".txt"), src(i + ".enc"), null,
					null, null, null, null, null, null, null, null, null));
			// With SCLogMaxSend 3, after packets 1 to 4 the received counts are 0, 0, 3, 3: the
			// third packet sends all three stored ones, and the fourth waits.
			assertEquals(i < 3 ? 0 : 3, received().size());
		}
		// Send type 2 flushes the one remaining packet.
		assertEquals(0, m.sendDSLogEx(2, 2, 0, null, 0, 0));
		List<Map<String, String>> got = received();
		assertEquals(4, got.size());
		// The first three entries share one request number, so they went out together.
		assertEquals(1, got.subList(0, 3).stream().map(e -> e.get("#")).distinct().count());
		assertEquals("user4", got.get(3).get("1"));
	}

	@Test
	void apiMonitorRecordCountsSuccessesAndFailures() throws Exception {
		SLLogManager m = manager();
		String mon = dir.resolve("mon").toString();
		// Two calls with 1 and one with 0 for id 7 all update a single 28-byte record: id at 0, a
		// 14-digit time at 4, the count of 1s at 20 (2) and of 0s at 24 (1).
		assertEquals(0, m.makeSCAPIMonEx(0, 7, 1, mon));
		assertEquals(0, m.makeSCAPIMonEx(0, 7, 1, mon));
		assertEquals(0, m.makeSCAPIMonEx(0, 7, 0, mon));
		byte[] rec = Files.readAllBytes(dir.resolve("mon/apiMonitorLog6.sc"));
		Util u = Util.getInstance();
		assertEquals(28, rec.length);
		assertEquals(7, u.byteArrayToInt(rec, 0));
		assertTrue(new String(rec, 4, 14).matches("\\d{14}"));
		assertEquals(2, u.byteArrayToInt(rec, 20));
		assertEquals(1, u.byteArrayToInt(rec, 24));
	}

	@Test
	void serverDownGivesErrorCodesWithoutHangingAndKeepsTheFile() throws Exception {
		SLLogManager m = manager("SCLogMaxSend", "1");
		// Closed before any call, so every send meets a refused connection.
		server.close();
		// assertTimeoutPreemptively aborts the block after 30 seconds, so a hanging client fails
		// the test instead of blocking it.
		assertTimeoutPreemptively(Duration.ofSeconds(30), () -> {
			assertEquals(0, m.makeDSLog_SaveToFile(2, "120", null, src("e.txt"), src("e.enc"), null,
					null, null, null, null, null, null, null, null, null, null));
			// A failed send of the saved file returns 61000; direct transfer and packet save
			// return 1, and the packet flush returns 61000 again.
			assertEquals(61000, m.sendDSLogEx(0, 2, 0, null, 0, 1));
			assertEquals(1, m.makeDSLog_DirectTransfer("120", null, src("f.txt"), src("f.enc"), null,
					null, null, null, null, null, null, null, null, null));
			assertEquals(1, m.makeDSLog_SaveToPacket("120", null, src("g.txt"), src("g.enc"), null,
					null, null, null, null, null, null, null, null, null));
			assertEquals(61000, m.sendDSLog_ReadFromPacketStorage());
		});
		String[] left = dir.resolve("trans").toFile().list();
		assertEquals(1, left.length);
		// The saved file keeps its original name with no .senddate suffix.
		assertTrue(left[0].matches("transLogV2_\\d{8}\\.sc"), left[0]);
	}

	@Test
	void fieldsLongerThanTheirSlotAreCutNotLost() throws Exception {
		SLLogManager m = manager();
		// 300 characters, more than the 255 that are kept.
		String reason = "r".repeat(300);
		assertEquals(0, m.makeDSLog_SaveToFile(2, "121", "user1", src("h.txt"), src("h.enc"), reason,
				null, null, null, null, null, null, null, null, null, null));
		// version 1 keeps login id and place in the platform charset: 18 and 48 Korean characters
		String v1 = dir.resolve("v1").toString();
		assertEquals(0, m.makeDSLog_SaveToFile(1, "121", "\uc0ac\uc6a9\uc790".repeat(6), src("i.txt"), src("i.enc"), null,
				"\uc2dc\uc2a4\ud15c".repeat(16), null, null, null, null, null, null, null, null, v1));
		assertEquals(0, m.sendDSLogEx(0, 2, 0, null, 0, 1));
		assertEquals(0, m.sendDSLogEx(0, 1, 0, v1, 0, 1));
		List<Map<String, String>> got = received();
		assertEquals(2, got.size());
		// The reason is cut to its first 255 characters instead of the entry being dropped.
		assertEquals(reason.substring(0, 255), got.get(0).get("908"));
		// The version 1 entry still arrives with its source path intact despite the overlong login
		// id and place.
		assertEquals(src("i.txt"), got.get(1).get("903"));
	}

	/** Accepts one connection, reads the request, sends the answer and resets the connection. */
	static void answerThenReset(ServerSocket server, String answer) {
		Thread t = new Thread(() -> {
			try (Socket s = server.accept()) {
				// Reads at most 64 bytes of the request, without waiting for more.
				s.getInputStream().read(new byte[64]);
				s.getOutputStream().write(answer.getBytes());
				// SO_LINGER with a zero timeout makes close send a reset instead of a normal end
				// of stream, after the answer has been written.
				s.setSoLinger(true, 0);
			} catch (Exception e) {
				// the client refused the handshake
			}
		});
		t.setDaemon(true);
		t.start();
	}

	@Test
	void clientReportsUntrustedServerAndResetConnection() throws Exception {
		Path ks = dir.resolve("srv.p12");
		assertEquals(0, new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
				"-genkeypair", "-alias", "srv", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1",
				"-keystore", ks.toString(), "-storetype", "PKCS12", "-storepass", "changeit").start().waitFor());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(KeyStore.getInstance(ks.toFile(), "changeit".toCharArray()), "changeit".toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		// Null trust managers and a null random source take the platform defaults; the server
		// presents the key just generated.
		ctx.init(kmf.getKeyManagers(), null, null);
		try (ServerSocket tls = ctx.getServerSocketFactory().createServerSocket(0)) {
			answerThenReset(tls, "answer"); // self-signed certificate: no trust store holds it
			// Built with true as third argument against the TLS socket; connect returns, and the
			// refusal surfaces as an IOException from sendPacket.
			SCKMClient c = new SCKMClient("127.0.0.1", tls.getLocalPort(), true);
			c.connect();
			assertThrows(IOException.class, () -> c.sendPacket("request".getBytes()));
			c.disconnect();
		}
		try (ServerSocket plain = new ServerSocket(0)) {
			answerThenReset(plain, "part");
			SCKMClient c = new SCKMClient("127.0.0.1", plain.getLocalPort());
			c.connect();
			c.sendPacket("request".getBytes());
			// On the plain socket the request goes through, but the short answer "part" is
			// followed by a reset, so receivePacket must throw IOException.
			assertThrows(IOException.class, c::receivePacket);
			c.disconnect();
		}
	}
}
