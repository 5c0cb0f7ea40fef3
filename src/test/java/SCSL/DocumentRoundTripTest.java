/*
 * Round-trips random data of several sizes through MAC, DAC and grade encryption at document
 * versions 3 and 4. Each output must start with its version's identifier, be recognised as
 * encrypted and decrypt to the original bytes. A second test reads DAC fields at fixed offsets of
 * the header info buffer. It then rebuilds the header with EncFile to append a recent-user entry
 * and checks that the entry is read back and the document still decrypts. Key files are written
 * once for the class, and neutral puts the shared document version back to 3.
 */
package SCSL;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import com.lantatro.file.EncFile;
import com.lantatro.util.PropertyManager;
import com.lantatro.util.Util;

import stubs.KeyServer;

/** Documents are written with the identifier of their version, recognised, and read back. */
class DocumentRoundTripTest {

    @TempDir
    static Path dir;

    static String mac, dac, grade;

    @BeforeAll
    static void keyFiles() throws Exception {
        // Set before any facade call, so the library's logs land in the temporary directory.
        PropertyManager.getInstance().setProperty("LogPath", dir.resolve("log") + "/");
        mac = key("mac", "CAT1=Category");
        dac = key("dac", "user1=Kim");
        grade = key("grade", "GRADE1=Secret");
    }

    /**
     * Writes <type>.sc with a single id=name entry and returns its path.
     */
    static String key(String type, String entry) throws Exception {
        File file = dir.resolve(type + ".sc").toFile();
        KeyServer.writeV3(file, type, "AES", "SRV1", "Key Server", List.of(entry));
        return file.getPath();
    }

    @AfterAll
    static void neutral() {
        new SLDsFile().setProperty("DocumentVersion", 3);
    }

    /**
     * The settings land in shared properties, not just this instance, so every test calls this
     * with its own version before encrypting.
     */
    static SLDsFile facade(int version) {
        SLDsFile sFile = new SLDsFile();
        sFile.setProperty("ExtensionList", "txt");
        sFile.setProperty("DocumentVersion", version);
        return sFile;
    }

    static String path(String name) {
        return dir.resolve(name).toString();
    }

    @ParameterizedTest
    @ValueSource(ints = { 3, 4 })
    void macDacAndGradeDocumentsRoundTripAcrossChunkEdges(int version) throws Exception {
        SLDsFile sFile = facade(version);
        SLBsUtil util = new SLBsUtil();
        String head = version == 4 ? "SCDSA00400" : "SCDSA00200";
        // Sizes below, at and above 1024, plus 15, which is under one 16-byte block. Each size
        // seeds its own data, so runs repeat.
        for (int size : new int[] { 1, 15, 1023, 1024, 1039, 3000 }) {
            byte[] data = new byte[size];
            new Random(size).nextBytes(data);
            String src = path(version + "-" + size + ".txt");
            Files.write(Path.of(src), data);
            for (String kind : new String[] { "mac", "dac", "grade" }) {
                String enc = path(version + "-" + size + "." + kind + ".txt");
                String dec = enc + ".out";
                String what = kind + " v" + version + " " + size;
                if (kind.equals("mac")) {
                    assertEquals(0, sFile.CreateEncryptFile(mac, "CAT1", "Category", src, enc, 0), what);
                    assertEquals(0, sFile.CreateDecryptFile(mac, "CAT1", enc, dec), what);
                } else if (kind.equals("dac")) {
                    sFile.SLDsInitDAC();
                    // An empty expire date and zero limits.
                    assertEquals(0, sFile.SLDsAddUserDAC("user1", "111111101", "", 0, 0), what);
                    assertEquals(0, sFile.SLDsEncFileDAC(dac, src, enc, 0), what);
                    assertEquals(0, sFile.CreateDecryptFileDAC(dac, "user1", enc, dec), what);
                } else {
                    sFile.SLDsInitGrade();
                    assertEquals(0, sFile.DSSLDocuGradeEnc(grade, "Sys", "kind", "GRADE1", "user1", "group;", "extra", src, enc, 0, 0), what);
                    // The grade document decrypts here through the DAC entry point, with the grade
                    // id in the user's place.
                    assertEquals(0, sFile.CreateDecryptFileDAC(grade, "GRADE1", enc, dec), what);
                }
                assertEquals(1, util.isEncryptFile(enc), what);
                assertEquals(head, new String(Arrays.copyOf(Files.readAllBytes(Path.of(enc)), 10)), what);
                assertArrayEquals(data, Files.readAllBytes(Path.of(dec)), what);
            }
        }
        // outside the extension list: copied, -71
        String pdf = path(version + ".pdf");
        Files.writeString(Path.of(pdf), "not encrypted");
        assertEquals(-71, sFile.CreateEncryptFile(mac, "CAT1", "Category", pdf, pdf + ".out", 0));
        assertEquals("not encrypted", Files.readString(Path.of(pdf + ".out")));
    }

    @ParameterizedTest
    @ValueSource(ints = { 3, 4 })
    void headerReturnsDacAndRuiFields(int version) throws Exception {
        SLDsFile sFile = facade(version);
        SLDsEncDecHeader header = new SLDsEncDecHeader();
        String src = path("h" + version + ".txt");
        Files.writeString(Path.of(src), "header test");
        String enc = path("h" + version + ".enc.txt");
        sFile.SLDsInitDAC();
        assertEquals(0, sFile.SLDsAddUserDAC("user1", "101011101", "20991231", 3, 0));
        assertEquals(0, sFile.SLDsEncFileDAC(dac, src, enc, 0));

        byte[] info = new byte[4200];
        assertEquals(0, header.GetDacOfHeaderV2(enc, info));
        assertEquals("1user1", new String(info, 0, 6));                 // DAC_TYPE, DAC_TYPE_ID
        assertEquals("0", new String(info, 71, 1));                      // DAC_READ
        assertEquals(3, Util.getInstance().byteArrayToInt(info, 72));    // DAC_READ_NUM_LIMIT
        assertEquals("101", new String(info, 76, 3));                    // DAC_EDIT, DAC_DECRYPT, DAC_SOM
        assertEquals("20991231", new String(info, 85, 8));               // DAC_EXPIRE_DATE

        // a viewer's recent-user list, added to the header as the library rewrites it
        EncFile encFile = new EncFile(enc);
        // The body starts right after the header and is copied after the rebuilt header unchanged.
        int docStart = encFile.getHeaderStart() + encFile.getHeaderSize();
        Hashtable<String, byte[]> rui = new Hashtable<String, byte[]>();
        rui.put("20001", Util.getInstance().intsToBytes(1050));
        rui.put("5401", "viewer1".getBytes());
        rui.put("5402", "Viewer One".getBytes());
        // Appended at the current count, after the existing entries, so those keep their indices.
        encFile.addInfoList(encFile.getInfoListCount(), rui);
        byte[] old = Files.readAllBytes(Path.of(enc));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(encFile.toByteArray());
        out.write(old, docStart, old.length - docStart);
        String withRui = path("h" + version + ".rui.txt");
        Files.write(Path.of(withRui), out.toByteArray());

        assertEquals(1, header.GetRuiCountOfHeader(withRui));
        byte[] ruiInfo = new byte[145];
        assertEquals(0, header.GetRuiOfHeader(withRui, ruiInfo));
        assertEquals("viewer1", new String(ruiInfo, 0, 7));              // RUI_USER_ID
        assertEquals("Viewer One", new String(ruiInfo, 20, 10));         // RUI_USER_NAME
        String dec = path("h" + version + ".out");
        // The document still decrypts, so the rebuilt header kept the key data usable.
        assertEquals(0, sFile.CreateDecryptFileDAC(dac, "user1", withRui, dec));
        assertEquals("header test", Files.readString(Path.of(dec)));
    }
}
