package com.lantatro.keyfile;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.api.io.TempDir;

import com.lantatro.crypto.Cipher;
import com.lantatro.crypto.CipherOutputStream;
import com.lantatro.packet.Packet;
import com.lantatro.packet.PacketData;
import com.lantatro.packet.PacketDataList;
import com.lantatro.util.PropertyManager;
import com.lantatro.util.Util;

/** Issue 3: V4 key-file identifiers, the "id" field and the field tables of the offset reader. */
class KeyFileV4Test {

    @TempDir
    static Path dir;

    @BeforeAll
    static void logToTemp() {
        PropertyManager.getInstance().setProperty("LogPath", dir.resolve("log") + "/");
    }

    private static byte[] w(String s) throws Exception {
        return s.getBytes("UTF-16LE");
    }

    /** A grade key file as the key server lays it out: confirm list, header, key list. */
    private File write(String identifier, String algorithm) throws Exception {
        Packet packet = new Packet(0);
        PacketDataList confirm = new PacketDataList(1);
        PacketDataList service = new PacketDataList(2);
        service.add(new PacketData(3002, w("NO-SERVICE")));
        confirm.add(service);
        packet.add(confirm);
        PacketDataList head = new PacketDataList(1);
        PacketDataList headData = new PacketDataList(2);
        headData.add(new PacketData(3128, 8));
        headData.add(new PacketData(1526, w("SRV-4")));
        headData.add(new PacketData(601, new byte[16]));
        head.add(headData);
        packet.add(head);
        PacketDataList keys = new PacketDataList(1);
        for (String id : new String[] { "GRADE1", "Grade2" }) {
            PacketDataList key = new PacketDataList(2);
            key.add(new PacketData(3014, w(id)));
            byte[] k = new byte[16];
            Arrays.fill(k, (byte) id.length());
            key.add(new PacketData(603, k));
            key.add(new PacketData(3015, w(id + " name")));
            key.add(new PacketData(3059, w("CUR_USER")));
            key.add(new PacketData(10, w("CLASS1;CLASS2")));
            key.add(new PacketData(3133, w("111111111")));
            key.add(new PacketData(3134, w("011111111")));
            key.add(new PacketData(107, 5));
            keys.add(key);
        }
        packet.add(keys);

        File file = dir.resolve(algorithm + ".sc").toFile();
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(identifier.getBytes());
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.ENCRYPT_MODE, Util.getInstance().getSystemIP());
            CipherOutputStream cos = new CipherOutputStream(fos, cipher);
            cos.write(packet.getKeyFileStream());
            cos.flush();
        }
        return file;
    }

    @ParameterizedTest
    @CsvSource({ "SCSLR00400, AES", "SCSLA00400, ARIA" })
    void bothReadersAgreeOnEveryField(String identifier, String algorithm) throws Exception {
        File file = write(identifier, algorithm);
        KeyFile whole = new KeyFileV4(file.getPath());
        KeyFile offset = new KeyFileOffsetV4(file.getPath());

        for (KeyFile kf : new KeyFile[] { whole, offset }) {
            assertEquals(2, kf.getKeyType());
            assertEquals("SRV-4", kf.getServerID());
            assertEquals("grade2", new String(kf.getValueCharArray("GRADE2", "id")).toLowerCase());
            assertEquals("GRADE2", new String(kf.getValue("GRADE2", "id")));
        }
        for (String field : new String[] { "idName", "indexInfo", "accessClassID" }) {
            assertNull(offset.getValue("grade2", field), field);
            assertEquals(new String(whole.getValueCharArray("grade2", field)).trim(),
                    new String(offset.getValueCharArray("grade2", field)), field);
        }
        assertArrayEquals(whole.getValue("grade2", "key"), offset.getValue("grade2", "key"));
        assertArrayEquals(whole.getKey(0, "AES", "grade2"), offset.getKey(0, "AES", "grade2"));
        for (String field : new String[] { "onlineGradeAuth", "offlineGradeAuth" }) {
            byte[] auth = offset.getValue("grade2", field);
            assertArrayEquals(auth, Arrays.copyOf(whole.getValue("grade2", field), auth.length), field);
        }
        assertArrayEquals(Util.getInstance().intsToBytes(5), offset.getValue("grade2", "onlineCountRead"));

        // recognised as V4 by the manager, and stopped by the licence check
        KeyFileException e = assertThrows(KeyFileException.class, () -> KeyFileManager.getInstance().getKeyFile(file));
        assertEquals(3030, e.getExceptionNo());
    }
}
