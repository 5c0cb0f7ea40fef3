/*
 * Integration tests against a live PostgreSQL database. settings writes a properties file into a
 * temporary folder and points PropertyManager at it before any test runs, so DBConnectionMgr and
 * the log writer use that database. sql runs raw statements over its own DriverManager connection
 * to prepare rows and check results, and stdout captures what a job prints. The tests cover
 * GetPolicy_KT printing ACLs, the pool surviving a second free, and SCInsertLog writing rows or,
 * with a bad password, writing none.
 */
package SCSL;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import com.lantatro.util.PropertyManager;

/** Needs the PostgreSQL database that .ci/run starts: localhost:5432/dslogdb, postgres/postgres, sql/schema.sql loaded. */
class DatabaseTest {

    static final String URL = "jdbc:postgresql://localhost:5432/dslogdb";
    static final String NL = System.lineSeparator();

    @TempDir
    static Path dir;

    interface Job {
        void run() throws Exception;
    }

    @BeforeAll
    static void settings() throws Exception {
        Path file = dir.resolve("lantatro.properties");
        // The policy and log connections both point at the same database.
        Files.writeString(file, "DBDriver=org.postgresql.Driver\nDBUrl=" + URL + "\nDBUser=postgres\nDBPassword=postgres\n"
                + "LogDBDriver=org.postgresql.Driver\nLogDBUrl=" + URL + "\nLogDBUser=postgres\nLogDBPassword=postgres\n");
        PropertyManager.getInstance().setPropertyFile(file.toString());
    }

    static String sql(String sql) throws Exception {
        try (Connection c = DriverManager.getConnection(URL, "postgres", "postgres"); Statement s = c.createStatement()) {
            // Statements without a result set return null. Rows come back as columns joined by "|"
            // and ended by "\n"; for example, one row with values a and b gives "a|b\n". A query
            // with no rows gives "".
            if (!s.execute(sql)) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            ResultSet rs = s.getResultSet();
            while (rs.next()) {
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    sb.append(rs.getString(i)).append(i < rs.getMetaData().getColumnCount() ? "|" : "\n");
                }
            }
            return sb.toString();
        }
    }

    static String stdout(Job job) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Autoflush makes sure every printed line reaches buf before it is read.
        System.setOut(new PrintStream(buf, true));
        try {
            job.run();
        } finally {
            // System.out is restored even when the job throws.
            System.setOut(old);
        }
        return buf.toString();
    }

    @Test
    void policyMainPrintsAclOfRowAndEmptyLineWithout() throws Exception {
        // Deletes are limited to the test's own key, so other rows in DS_ACL stay untouched.
        String where = " where DocClass='dc' and UserCategory='uc' and reqType='02'";
        sql("delete from dbo.DS_ACL" + where);
        sql("insert into dbo.DS_ACL (DocClass, UserCategory, reqType, ACL) values ('dc', 'uc', '02', '011100110')");
        try {
            assertEquals("011100110" + NL, stdout(() -> GetPolicy_KT.main(new String[0])));
            // getPolicy frees its connection twice; the pool still serves the next lookups
            assertEquals("011100110", new GetPolicy_KT().getPolicyEx("", "dc", "uc", "02"));
            // No row exists for reqType 03, so the lookup yields an empty string.
            assertEquals("", new GetPolicy_KT().getPolicy("", "dc", "uc", "03"));
        } finally {
            sql("delete from dbo.DS_ACL" + where);
        }
        // With the row gone, main prints only a line separator.
        assertEquals(NL, stdout(() -> GetPolicy_KT.main(new String[0])));
    }

    @Test
    void secondFreeOfGetPolicyKeepsAConnectionHandedOnMeanwhile() throws Exception {
        DBConnectionMgr mgr = DBConnectionMgr.getInstance();
        // Trace: a is freed, so b is the same pooled connection as a. The second free of a returns
        // early because p is already closed, so b stays in use and c must be a new connection.
        // Without that guard, c would equal b.
        Connection a = mgr.getConnection();
        PreparedStatement p = a.prepareStatement("select 1");
        mgr.freeConnection(a, p, null); // getPolicy's finally
        Connection b = mgr.getConnection(); // another caller takes it
        mgr.freeConnection(a, p, null); // getPolicy's second free
        Connection c = mgr.getConnection();
        assertNotSame(b, c);
        mgr.freeConnection(b, null, null);
        mgr.freeConnection(c, null, null);
    }

    @Test
    void insertLogLeavesOneRowPerRecord() throws Exception {
        String a = UUID.randomUUID().toString(), b = UUID.randomUUID().toString();
        SCInsertLog log = new SCInsertLog();
        String out = stdout(() -> {
            log.InsertLog(a, "a.doc", 1234, "EDMS");
            log.InsertLog(b, "b 문서.hwp", 0, "PORTAL");
        });
        assertEquals(2, out.split("executeUpdate: 1").length - 1, out);
        // Ordering by FILE_SIZE descending puts the 1234-byte record before the 0-byte one.
        assertEquals(a + "|a.doc|1234|EDMS\n" + b + "|b 문서.hwp|0|PORTAL\n",
                sql("select FILE_ID, FILE_NAME, FILE_SIZE, FILE_SYS from dbo.KT_PRINT_INFO where FILE_ID in ('" + a + "', '" + b
                        + "') order by FILE_SIZE desc"));
    }

    @Test
    @Timeout(30)
    void insertLogWithWrongPasswordReportsAndInsertsNothing() throws Exception {
        String id = UUID.randomUUID().toString();
        // The wrong password applies to this one call only and is restored in finally, so later
        // tests connect normally.
        PropertyManager.getInstance().setProperty("LogDBPassword", "wrong");
        String out;
        try {
            out = stdout(() -> new SCInsertLog().InsertLog(id, "x.doc", 1, "EDMS"));
        } finally {
            PropertyManager.getInstance().setProperty("LogDBPassword", "postgres");
        }
        assertTrue(out.startsWith("DB ..... org.postgresql.util.PSQLException"), out);
        assertFalse(out.contains("executeUpdate"), out);
        // sql returns "" for a query with no rows, so this proves nothing was inserted.
        assertEquals("", sql("select FILE_ID from dbo.KT_PRINT_INFO where FILE_ID = '" + id + "'"));
    }
}
