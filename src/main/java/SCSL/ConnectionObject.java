package SCSL;

import java.sql.Connection;

/**
 * <p/>
 * Title: Connection Object
 * </p>
 * <p>
 * Description: DB Connection Object
 * </p>
 * <p/>
 */
public class ConnectionObject {

    public Connection connection = null;
    public boolean inUse = false;

    public ConnectionObject(Connection connection, boolean use) {
        this.connection = connection;
        inUse = use;
    }
}
