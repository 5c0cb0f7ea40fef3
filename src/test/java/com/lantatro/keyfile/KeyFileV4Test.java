/*
 * Checks V4 key files that KeyServer.writeV4 writes, read both whole and through the offset
 * reader. Both readers must agree on key type, server ID, entry IDs and field values, although the
 * offset reader gives some text fields only as trimmed char arrays. Fetching the key-file
 * encryption key must fail with KeyFileException when nothing listens on the key server port. A
 * reader that is interrupted while waiting on ReadWriteLock must block without spinning and still
 * have its interrupt flag set. LogPath is set once in the shared PropertyManager before all tests.
 */
package com.lantatro.keyfile;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import com.lantatro.util.PropertyManager;
import com.lantatro.util.Util;

import stubs.KeyServer;

/** V4 key-file identifiers, the "id" field and the field tables of the offset reader. */
class KeyFileV4Test {

    @TempDir
    static Path dir;

    @BeforeAll
    static void logToTemp() {
        // The trailing slash is appended to the temporary log folder before it goes into the
        // shared properties.
        PropertyManager.getInstance().setProperty("LogPath", dir.resolve("log") + "/");
    }

    @ParameterizedTest
    @ValueSource(strings = { "AES", "ARIA" })
    void bothReadersAgreeOnEveryField(String algorithm) throws Exception {
        File file = dir.resolve(algorithm + ".sc").toFile();
        // The IDs are written in mixed case, GRADE1 and Grade2, each with a name after '=', so the
        // lookups below test case handling.
        KeyServer.writeV4(file, "grade", algorithm, Util.getInstance().getSystemIP(), "SRV-4", "Server",
                List.of("GRADE1=One", "Grade2=Grade2 name"));
        KeyFile whole = new KeyFileV4(file.getPath());
        KeyFile offset = new KeyFileOffsetV4(file.getPath());

        for (KeyFile kf : new KeyFile[] { whole, offset }) {
            assertEquals(2, kf.getKeyType());
            assertEquals("SRV-4", kf.getServerID());
            // The lookup by "GRADE2" finds the entry written as Grade2. getValue returns the ID
            // upper-cased, while the char-array form is compared only case-insensitively.
            assertEquals("grade2", new String(kf.getValueCharArray("GRADE2", "id")).toLowerCase());
            assertEquals("GRADE2", new String(kf.getValue("GRADE2", "id")));
        }
        for (String field : new String[] { "idName", "indexInfo", "accessClassID" }) {
            // The offset reader returns null from getValue for these fields and gives them already
            // trimmed through getValueCharArray, so the whole reader's text is trimmed before the
            // comparison.
            assertNull(offset.getValue("grade2", field), field);
            assertEquals(new String(whole.getValueCharArray("grade2", field)).trim(),
                    new String(offset.getValueCharArray("grade2", field)), field);
        }
        assertEquals("Grade2 name", new String(offset.getValueCharArray("grade2", "idName")));
        assertArrayEquals(whole.getValue("grade2", "key"), offset.getValue("grade2", "key"));
        assertArrayEquals(whole.getKey(0, "AES", "grade2"), offset.getKey(0, "AES", "grade2"));
        for (String field : new String[] { "onlineGradeAuth", "offlineGradeAuth" }) {
            byte[] auth = offset.getValue("grade2", field);
            // The offset reader's auth values can be shorter, so only their length of the whole
            // reader's value is compared.
            assertArrayEquals(auth, Arrays.copyOf(whole.getValue("grade2", field), auth.length), field);
        }
        // A freshly written file must read its online count as four zero bytes.
        assertArrayEquals(new byte[4], offset.getValue("grade2", "onlineCountRead"));
    }

    @Test
    void keyFileEncKeyFailsClearlyWithoutTheKeyServer() throws Exception {
        File file = dir.resolve("enckey.sc").toFile();
        KeyServer.writeV4(file, "mac", "AES", Util.getInstance().getSystemIP(), "SRV-4", "Server", List.of("k1"));
        PropertyManager p = PropertyManager.getInstance();
        String ip = p.readString("ServerIP", null), port = p.readString("ServerPort", null);
        // Binding port 0 takes a free port, and closing the socket right away leaves nothing
        // listening there, so the connection attempt fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            p.setProperty("ServerPort", closed.getLocalPort());
        }
        p.setProperty("ServerIP", "127.0.0.1");
        // PropertyManager is shared by every test, so the old server values are put back in
        // finally, but only where they existed before.
        try {
            assertThrows(KeyFileException.class, () -> new KeyFileV4(file.getPath()).getKeyFileEncKey());
        } finally {
            if (ip != null) p.setProperty("ServerIP", ip);
            if (port != null) p.setProperty("ServerPort", port);
        }
    }

    @Test
    void interruptedWaiterSleepsUntilTheLockIsFree() throws Exception {
        ReadWriteLock lock = new ReadWriteLock();
        lock.writeLock();
        boolean[] interrupted = new boolean[1];
        Thread reader = new Thread(() -> {
            // The reader sets its own interrupt flag before readLock, so it starts waiting with
            // the flag already set.
            Thread.currentThread().interrupt();
            lock.readLock();
            interrupted[0] = Thread.currentThread().isInterrupted();
            lock.readUnlock();
        });
        reader.setDaemon(true);
        reader.start();
        Thread.sleep(100);
        ThreadMXBean mx = ManagementFactory.getThreadMXBean();
        // CPU time is sampled once the reader is waiting and again 300 ms later. Less than
        // 100_000_000 ns, or 0.1 s, of CPU in that window means it sleeps rather than spins.
        long cpu = mx.getThreadCpuTime(reader.getId());
        Thread.sleep(300);
        assertTrue(mx.getThreadCpuTime(reader.getId()) - cpu < 100_000_000L, "waiting reader spins");
        lock.writeUnlock();
        reader.join(5000);
        // Once the writer releases the lock, readLock must return with the interrupt flag still
        // set, not cleared.
        assertTrue(interrupted[0]);
    }
}
