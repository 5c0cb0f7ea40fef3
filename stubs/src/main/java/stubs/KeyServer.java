/*
 * Stand-in for the key-management server that issues key files (*.sc); the
 * real server is not part of the project and cannot be had. Written from the
 * library's readers (com.lantatro.keyfile.*): it makes V3 key files (MAC, DAC,
 * GRADE), encrypted with AES or, as an option, ARIA under the library's head
 * key. Keys are random; the first record is the master key, whose stored form
 * starts with the master key word that resources/mKeyWord.info lists.
 *
 *   java -cp "$CP" stubs.KeyServer v3 mac|dac|grade OUT.sc [-aria] [-serverid ID] [-servername NAME] ID[=NAME]...
 */
package stubs;

import com.lantatro.crypto.Cipher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KeyServer {

	/** First bytes of every master key field as stored (listed in resources/mKeyWord.info). */
	public static final String MASTER_KEY_WORD = "SCMK";

	/** Index info written into GRADE records (see SLDsHeader.DecideEncTarget). */
	public static final String GRADE_INDEX_INFO = "CUR_USER";

	/** The library's head key (placeholder bytes, zero like KeyFileImpl's and CipherInputStream's). */
	private static final byte[] HEAD_KEY = new byte[16];

	private static final SecureRandom RANDOM = new SecureRandom();

	public static void main(String[] args) throws Exception {
		if (args.length < 3 || !"v3".equals(args[0])) {
			usage();
			return;
		}
		String type = args[1];
		File out = new File(args[2]);
		String algorithm = "AES";
		String serverID = "";
		String serverName = "";
		List<String> entries = new ArrayList<String>();
		for (int i = 3; i < args.length; i++) {
			if ("-aria".equals(args[i])) {
				algorithm = "ARIA";
			} else if ("-serverid".equals(args[i]) && i + 1 < args.length) {
				serverID = args[++i];
			} else if ("-servername".equals(args[i]) && i + 1 < args.length) {
				serverName = args[++i];
			} else {
				entries.add(args[i]);
			}
		}
		writeV3(out, type, algorithm, serverID, serverName, entries);
		System.out.println("wrote " + out + " (V3 " + type.toUpperCase() + ", " + algorithm + ", " + entries.size() + " keys)");
	}

	private static void usage() {
		System.out.println("Usage: stubs.KeyServer v3 mac|dac|grade OUT.sc [-aria] [-serverid ID] [-servername NAME] ID[=NAME]...");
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
