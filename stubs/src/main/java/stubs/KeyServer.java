/*
 * Stand-in for the key-management server that issues key files (*.sc) and
 * encrypted settings files; the real server is not part of the project and
 * cannot be had. Written from the library's readers (com.lantatro.keyfile.*,
 * util.PropertyManager):
 *  - V3 key files (MAC, DAC, GRADE), encrypted with AES or, as an option, ARIA
 *    under the library's head key;
 *  - V4 key files (MAC, DAC, GRADE, DUTY), a Packet encrypted with this
 *    machine's IP key. Their service list never grants the service, so the
 *    licence check (checkService) refuses every one of them (3030);
 *  - settings files encrypted with this machine's IP key.
 * Keys are random; the master key's stored form starts with the master key
 * word that resources/mKeyWord.info lists.
 *
 *   java -cp "$CP" stubs.KeyServer v3 mac|dac|grade OUT.sc [-aria] [-serverid ID] [-servername NAME] ID[=NAME]...
 *   java -cp "$CP" stubs.KeyServer v4 mac|dac|grade|duty OUT.sc [-aria] [-ip A.B.C.D] [-serverid ID] [-servername NAME] ID[=NAME]...
 *   java -cp "$CP" stubs.KeyServer property PLAIN.properties OUT.properties [-aria] [-ip A.B.C.D]
 */
package stubs;

import com.lantatro.crypto.Cipher;
import com.lantatro.packet.Packet;
import com.lantatro.packet.PacketData;
import com.lantatro.packet.PacketDataList;
import com.lantatro.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class KeyServer {

	/** First bytes of every master key field as stored (listed in resources/mKeyWord.info). */
	public static final String MASTER_KEY_WORD = "SCMK";

	/** Index info written into GRADE records (see SLDsHeader.DecideEncTarget). */
	public static final String GRADE_INDEX_INFO = "CUR_USER";

	/** The library's head key (placeholder bytes, zero like KeyFileImpl's and CipherInputStream's). */
	private static final byte[] HEAD_KEY = new byte[16];

	private static final SecureRandom RANDOM = new SecureRandom();

	/** Service written into V4 key files; its access is never granted. */
	public static final String SERVICE_ID = "SCSL";

	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			usage();
			return;
		}
		String algorithm = "AES";
		String ip = null;
		String serverID = "";
		String serverName = "";
		List<String> entries = new ArrayList<String>();
		for (int i = 3; i < args.length; i++) {
			if ("-aria".equals(args[i])) {
				algorithm = "ARIA";
			} else if ("-ip".equals(args[i]) && i + 1 < args.length) {
				ip = args[++i];
			} else if ("-serverid".equals(args[i]) && i + 1 < args.length) {
				serverID = args[++i];
			} else if ("-servername".equals(args[i]) && i + 1 < args.length) {
				serverName = args[++i];
			} else {
				entries.add(args[i]);
			}
		}
		byte[] ipKey = ip == null ? Util.getInstance().getSystemIP() : Util.getInstance().getSystemIP(ip);
		File out = new File(args[2]);
		if ("v3".equals(args[0])) {
			writeV3(out, args[1], algorithm, serverID, serverName, entries);
		} else if ("v4".equals(args[0])) {
			writeV4(out, args[1], algorithm, ipKey, serverID, serverName, entries);
		} else if ("property".equals(args[0])) {
			writeProperty(new File(args[1]), out, algorithm, ipKey);
			System.out.println("wrote " + out + " (settings, " + algorithm + ")");
			return;
		} else {
			usage();
			return;
		}
		System.out.println("wrote " + out + " (" + args[0].toUpperCase() + " " + args[1].toUpperCase() + ", " + algorithm
				+ ", " + entries.size() + " keys)");
	}

	private static void usage() {
		System.out.println("Usage: stubs.KeyServer v3 mac|dac|grade OUT.sc [-aria] [-serverid ID] [-servername NAME] ID[=NAME]...");
		System.out.println("       stubs.KeyServer v4 mac|dac|grade|duty OUT.sc [-aria] [-ip A.B.C.D] [-serverid ID] [-servername NAME] ID[=NAME]...");
		System.out.println("       stubs.KeyServer property PLAIN.properties OUT.properties [-aria] [-ip A.B.C.D]");
	}

	/**
	 * Writes a V3 key file as KeyFileHeader / KeyFileV3 / KeyFileOffsetV3 parse it.
	 *
	 * @param type    mac, dac or grade
	 * @param entries "id" or "id=name" (the name is used by DAC and GRADE records)
	 */
	public static void writeV3(File out, String type, String algorithm, String serverID, String serverName,
			List<String> entries) throws Exception {
		int recordSize;
		int declaredSize; // per-key size in the header: MAC files declare 86 like DAC (36 + 50)
		if ("mac".equalsIgnoreCase(type)) {
			recordSize = 36;
			declaredSize = 86;
		} else if ("dac".equalsIgnoreCase(type)) {
			recordSize = 86;
			declaredSize = 86;
		} else if ("grade".equalsIgnoreCase(type)) {
			recordSize = 1390;
			declaredSize = 1390;
		} else {
			throw new IllegalArgumentException("V3 key type must be mac, dac or grade: " + type);
		}
		int count = entries.size() + 1; // with the master key record

		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		int[] head = { 0, 0, count, declaredSize * count, 0, 0, 0, 0 };
		if (recordSize == 36) {
			head[4] = entries.size(); // category keys
		} else if (recordSize == 86) {
			head[6] = entries.size(); // private (user/group) keys
		}
		for (int value : head) {
			plain.write(littleEndian(value));
		}
		plain.write(fixed(serverID.getBytes(), 28));
		plain.write(fixed(serverName.getBytes(), 256));

		// master key: its stored form starts with the master key word
		byte[] master = new byte[16];
		RANDOM.nextBytes(master);
		System.arraycopy(MASTER_KEY_WORD.getBytes(StandardCharsets.US_ASCII), 0, master, 0, 4);
		plain.write(record(recordSize, "", master, ""));

		for (String entry : entries) {
			int eq = entry.indexOf('=');
			String id = eq < 0 ? entry : entry.substring(0, eq);
			String name = eq < 0 ? id : entry.substring(eq + 1);
			byte[] key = new byte[16];
			RANDOM.nextBytes(key);
			plain.write(record(recordSize, id, seal(algorithm, key), name));
		}

		Cipher cipher = Cipher.getInstance(algorithm);
		cipher.init(Cipher.ENCRYPT_MODE, HEAD_KEY);
		byte[] sealed = cipher.doFinal(plain.toByteArray());
		FileOutputStream fos = new FileOutputStream(out);
		try {
			fos.write(sealed);
		} finally {
			fos.close();
		}
	}

	/**
	 * Writes a V4 key file as KeyFileV4 / KeyFileOffsetV4 parse it: identifier
	 * (10 bytes, plain) and the Packet [service list, server info, key list]
	 * encrypted with the IP key. The service is listed without access ("0").
	 *
	 * @param type mac, dac, grade or duty
	 * @param ipKey the IP key (Util.getSystemIP) of the machine that reads it
	 */
	public static void writeV4(File out, String type, String algorithm, byte[] ipKey, String serverID,
			String serverName, List<String> entries) throws Exception {
		String[] types = { "mac", "dac", "grade", "duty" };
		int[] codes = { 1, 6, 8, 16 };
		int[] countTypes = { 3131, 3129, 3132, 4220 }; // category, user, grade, approach-group key counts
		int t = Arrays.asList(types).indexOf(type.toLowerCase());
		if (t < 0) {
			throw new IllegalArgumentException("V4 key type must be mac, dac, grade or duty: " + type);
		}

		PacketDataList services = new PacketDataList(PacketDataList.PACKET_DEPTH_INFOLIST);
		PacketDataList service = new PacketDataList(PacketDataList.PACKET_DEPTH_DATALIST);
		service.add(new PacketData(3002, wide(SERVICE_ID)));
		service.add(new PacketData(3003, wide("Security")));
		service.add(new PacketData(3006, wide("0"))); // access not granted: the licence check refuses
		service.add(new PacketData(4127, wide("0")));
		services.add(service);

		byte[] master = new byte[16];
		RANDOM.nextBytes(master);
		System.arraycopy(MASTER_KEY_WORD.getBytes(StandardCharsets.US_ASCII), 0, master, 0, 4);
		PacketDataList server = new PacketDataList(PacketDataList.PACKET_DEPTH_INFOLIST);
		PacketDataList serverData = new PacketDataList(PacketDataList.PACKET_DEPTH_DATALIST);
		serverData.add(new PacketData(3128, codes[t]));
		serverData.add(new PacketData(1526, wide(serverID)));
		serverData.add(new PacketData(1527, wide(serverName)));
		for (int countType : countTypes) {
			serverData.add(new PacketData(countType, countType == countTypes[t] ? entries.size() : 0));
		}
		serverData.add(new PacketData(1311, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()).getBytes()));
		serverData.add(new PacketData(601, master));
		server.add(serverData);

		PacketDataList keys = new PacketDataList(PacketDataList.PACKET_DEPTH_INFOLIST);
		for (String entry : entries) {
			int eq = entry.indexOf('=');
			String id = eq < 0 ? entry : entry.substring(0, eq);
			String name = eq < 0 ? id : entry.substring(eq + 1);
			byte[] key = new byte[16];
			RANDOM.nextBytes(key);
			PacketDataList info = new PacketDataList(PacketDataList.PACKET_DEPTH_DATALIST);
			info.add(new PacketData(3014, wide(id)));
			info.add(new PacketData(603, seal(algorithm, key)));
			if (codes[t] != 1) {
				info.add(new PacketData(3015, wide(name)));
			}
			if (codes[t] == 8) {
				info.add(new PacketData(3059, wide(GRADE_INDEX_INFO)));
				info.add(new PacketData(10, wide("")));
				info.add(new PacketData(3133, wide(new String(gradeAuth(), StandardCharsets.ISO_8859_1))));
				info.add(new PacketData(3134, wide(new String(gradeAuth(), StandardCharsets.ISO_8859_1))));
				for (int countType : new int[] { 107, 108, 3080, 3085 }) {
					info.add(new PacketData(countType, 0));
				}
			}
			keys.add(info);
		}

		Packet packet = new Packet(0);
		packet.add(services);
		packet.add(server);
		packet.add(keys);
		writeSealed(out, algorithm, ipKey, (algorithm.equals("ARIA") ? "SCSLA00400" : "SCSLR00400"),
				packet.getKeyFileStream());
	}

	/** Encrypts a plain settings file the way PropertyManager reads an encrypted one. */
	public static void writeProperty(File plain, File out, String algorithm, byte[] ipKey) throws Exception {
		writeSealed(out, algorithm, ipKey, (algorithm.equals("ARIA") ? "SCSPA00400" : "SCSPR00400"),
				Files.readAllBytes(plain.toPath()));
	}

	/** Identifier (plain) followed by the data encrypted with the IP key. */
	private static void writeSealed(File out, String algorithm, byte[] ipKey, String identifier, byte[] data)
			throws Exception {
		Cipher cipher = Cipher.getInstance(algorithm);
		cipher.init(Cipher.ENCRYPT_MODE, ipKey);
		FileOutputStream fos = new FileOutputStream(out);
		try {
			fos.write(identifier.getBytes(StandardCharsets.US_ASCII));
			fos.write(cipher.doFinal(data));
		} finally {
			fos.close();
		}
	}

	private static byte[] wide(String value) {
		return value.getBytes(StandardCharsets.UTF_16LE);
	}

	/** A key record: id[20] key[16] (+ idName[50] (+ indexInfo[128] accessClassID[1024] onlineGradeAuth[76] offlineGradeAuth[76])). */
	private static byte[] record(int size, String id, byte[] storedKey, String name) throws Exception {
		ByteArrayOutputStream rec = new ByteArrayOutputStream(size);
		rec.write(fixed(id.getBytes(), 20));
		rec.write(storedKey);
		if (size > 36) {
			rec.write(fixed(name.getBytes(), 50));
		}
		if (size > 86) {
			rec.write(fixed(GRADE_INDEX_INFO.getBytes(), 128));
			rec.write(new byte[1024]); // access class list: none
			rec.write(gradeAuth());
			rec.write(gradeAuth());
		}
		return rec.toByteArray();
	}

	/** Grade rights (76 bytes): [2] read [3] edit [4] decrypt [5] SOM [6] print [7] print marking; counts at 68/72 (0 = no limit). */
	private static byte[] gradeAuth() {
		byte[] auth = new byte[76];
		Arrays.fill(auth, 2, 8, (byte) 1);
		return auth;
	}

	/** A key field as stored: encrypted with the head key, as KeyFileImpl.getKey undoes it. */
	private static byte[] seal(String algorithm, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance(algorithm);
		cipher.init(Cipher.ENCRYPT_MODE, HEAD_KEY);
		return cipher.update(key);
	}

	private static byte[] fixed(byte[] value, int size) {
		return Arrays.copyOf(value, size);
	}

	private static byte[] littleEndian(int value) {
		return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
	}
}
