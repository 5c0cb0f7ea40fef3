/*
 * Checks how the facade classifies files and makes identifiers: SLBsUtil.isEncryptFile on files
 * with given leading bytes, SLDsFile.DSIsSupportFile against the ExtensionList setting, and DocUID
 * uniqueness. One settings file and one SLDsFile are made once for the whole class in a static
 * temporary folder. The log path is set before that SLDsFile is built.
 */
package SCSL;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lantatro.custom.DocUID;
import com.lantatro.util.PropertyManager;

/** The document identifiers, settings-file marks and extension-list key, as the facade sees them. */
class IdentifiersTest {

    @TempDir
    static Path dir;

    static SLDsFile sFile;

    @BeforeAll
    static void settings() throws Exception {
        Path prop = dir.resolve("lantatro.properties");
        Files.writeString(prop, "ExtensionList=txt;hwp\n");
        PropertyManager.getInstance().setProperty("LogPath", dir.resolve("log") + "/");
        sFile = new SLDsFile();
        sFile.SettingPathForProperty(prop.toString());
    }

    /**
     * Writes head followed by 16 more characters, so the file is longer than a ten-character
     * identifier, and returns its path.
     */
    private static String file(String name, String head) throws Exception {
        Path p = dir.resolve(name);
        Files.write(p, (head + "0123456789abcdef").getBytes());
        return p.toString();
    }

    @Test
    void documentIdentifiersAreRecognisedAsEncrypted() throws Exception {
        SLBsUtil util = new SLBsUtil();
        for (String id : new String[] { "SCDSA00200", "SCDSA00300", "SCDSA00400" }) {
            assertEquals(10, id.length());
            assertTrue(id.startsWith("SCDSA00"), id); // the SOM linker tests this prefix
            assertEquals(1, util.isEncryptFile(file(id + ".txt", id)), id);
        }
        // An identifier of the same shape but outside the accepted set gives 0, and so does plain
        // text.
        assertEquals(0, util.isEncryptFile(file("other.txt", "SCDSA00100")));
        assertEquals(0, util.isEncryptFile(file("plain.txt", "plain text")));
    }

    @Test
    void extensionListDecidesWhatIsSupported() {
        // Set directly as well, so the check does not rely only on the file loaded in settings.
        sFile.setProperty("ExtensionList", "txt;hwp");
        // Matching ignores case and uses the last extension: TXT counts, and a.b.hwp counts
        // through hwp.
        assertEquals(1, sFile.DSIsSupportFile("report.TXT"));
        assertEquals(1, sFile.DSIsSupportFile("a.b.hwp"));
        assertEquals(0, sFile.DSIsSupportFile("report.pdf"));
    }

    @Test
    void documentUidsMadeInOneMillisecondDiffer() {
        Set<String> uids = new HashSet<>();
        // A thousand calls run in a tight loop, and every value must be distinct.
        for (int i = 0; i < 1000; i++)
            uids.add(new String(DocUID.getInstance().MakeDocumentUID("")));
        assertEquals(1000, uids.size());
    }
}
