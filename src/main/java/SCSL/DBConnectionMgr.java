/*
 * Pools JDBC connections behind a lazily created singleton whose driver class, URL, user and
 * password are read once in the constructor. getConnection hands out the first pooled connection
 * that is neither in use nor closed; otherwise it opens a new one and adds it to the pool already
 * marked in use. freeConnection closes the caller's result set and statement, then marks the
 * matching pool entry free again. Every pool operation is synchronized on the manager, so the
 * in-use flags are only read and changed under its lock.
 */
package SCSL;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import com.lantatro.util.PropertyManager;

/**
 * <p/>
 * Title: DB Connection Manager
 * </p>
 * <p>
 * Description: ConnectionObject 의 Pool. 설정(DBDriver, DBUrl, DBUser, DBPassword)은 lantatro.properties 에서 읽는다.
 * </p>
 */
public class DBConnectionMgr {

    private static DBConnectionMgr instance = null;

    private final Vector<ConnectionObject> connections = new Vector<ConnectionObject>();
    private String url;
    private String user;
    private String password;

    private DBConnectionMgr() throws Exception {
        PropertyManager pManager = PropertyManager.getInstance();
        // The working-directory lantatro.properties is loaded only when no property file was set
        // before, so a file chosen earlier (as the tests do) wins.
        if (!pManager.isSetPropertyFile() && new File("lantatro.properties").isFile()) {
            pManager.setPropertyFile("lantatro.properties");
        }
        // Registers the JDBC driver; if this throws, getInstance throws too and instance stays
        // null, so the next call tries again.
        Class.forName(pManager.readString("DBDriver", "org.postgresql.Driver"));
        url = pManager.readString("DBUrl", "jdbc:postgresql://localhost:5432/dslogdb");
        user = pManager.readString("DBUser", "postgres");
        password = pManager.readString("DBPassword", "");
    }

    public static synchronized DBConnectionMgr getInstance() throws Exception {
        if (instance == null) {
            instance = new DBConnectionMgr();
        }
        return instance;
    }

    public synchronized Connection getConnection() throws SQLException {
        for (ConnectionObject co : connections) {
            // Closed connections are skipped but never removed, so the vector only grows.
            if (!co.inUse && !co.connection.isClosed()) {
                co.inUse = true;
                return co.connection;
            }
        }
        // The login timeout is global to DriverManager and applies to every connection opened in
        // the JVM afterwards.
        DriverManager.setLoginTimeout(10);
        Connection connection = DriverManager.getConnection(url, user, password);
        connections.add(new ConnectionObject(connection, true));
        return connection;
    }

    public synchronized void freeConnection(Connection connection, PreparedStatement pstmt, ResultSet rs) {
        try {
            // getPolicy 는 같은 연결을 두 번 반환한다: 두 번째는 그 사이 다른 곳에 준 연결을 놓지 않도록 무시
            if (pstmt != null && pstmt.isClosed()) return;
            if (rs != null) rs.close();
            if (pstmt != null) pstmt.close();
        } catch (SQLException e) {
            // A failure while closing is only printed; the connection below is still released.
            e.printStackTrace(System.err);
        }
        for (ConnectionObject co : connections) {
            // Entries are matched by identity, so a connection that did not come from this pool
            // changes nothing.
            if (co.connection == connection) {
                co.inUse = false;
            }
        }
    }
}
