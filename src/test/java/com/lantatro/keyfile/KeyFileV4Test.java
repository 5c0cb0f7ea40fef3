package com.lantatro.keyfile;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import com.lantatro.util.PropertyManager;
import com.lantatro.util.Util;

import stubs.KeyServer;

/** Issue 3: V4 key-file identifiers, the "id" field and the field tables of the offset reader. */
class KeyFileV4Test {

    @TempDir
    static Path dir;

    @BeforeAll
    static void logToTemp() {
        PropertyManager.getInstance().setProperty("LogPath", dir.resolve("log") + "/");
    }

    @ParameterizedTest
    @ValueSource(strings = { "AES", "ARIA" })
    void bothReadersAgreeOnEveryField(String algorithm) throws Exception {
        File file = dir.resolve(algorithm + ".sc").toFile();
        KeyServer.writeV4(file, "grade", algorithm, Util.getInstance().getSystemIP(), "SRV-4", "Server",
                List.of("GRADE1=One", "Grade2=Grade2 name"));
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
        assertEquals("Grade2 name", new String(offset.getValueCharArray("grade2", "idName")));
        assertArrayEquals(whole.getValue("grade2", "key"), offset.getValue("grade2", "key"));
        assertArrayEquals(whole.getKey(0, "AES", "grade2"), offset.getKey(0, "AES", "grade2"));
        for (String field : new String[] { "onlineGradeAuth", "offlineGradeAuth" }) {
            byte[] auth = offset.getValue("grade2", field);
            assertArrayEquals(auth, Arrays.copyOf(whole.getValue("grade2", field), auth.length), field);
        }
        assertArrayEquals(new byte[4], offset.getValue("grade2", "onlineCountRead"));
    }
}
