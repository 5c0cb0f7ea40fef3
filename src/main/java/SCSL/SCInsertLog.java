/*
 * Writes one print record (file id, name, size and system) into table KT_PRINT_INFO of the log
 * database. InsertLog opens a fresh JDBC connection from the LogDB* properties, runs a
 * parameterized insert, and closes the statement and connection in finally. Failures at any step
 * are only printed to standard output and never thrown, so callers cannot tell whether the row was
 * written.
 */
package SCSL;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;

import com.lantatro.util.PropertyManager;

public  class SCInsertLog
{
	/**
	 * Held as fields so the finally block in InsertLog can close whatever was opened; sm stays
	 * null if the statement was never prepared.
	 */
	Statement sm = null;
	Connection conn = null;
	StringBuffer sbSql = null;
	
	public void InsertLog(String file_id, String file_name, int file_size, String file_sys)
	{
		try
		{
			conn = connect_database();
			
			sbSql = new StringBuffer();
			
			// SQL Server
			if ( conn != null )
			{
				// insert
				sbSql.delete(0, sbSql.length());
				sbSql.append("\n INSERT INTO ");
				sbSql.append("\n DSLOGDB.dbo.KT_PRINT_INFO  ");
				sbSql.append("\n ( ");
				sbSql.append("\n   FILE_ID, ");
				sbSql.append("\n   FILE_NAME, ");
				sbSql.append("\n   FILE_SIZE, ");
				sbSql.append("\n \t FILE_SYS ");
				sbSql.append("\n ) VALUES ");
				sbSql.append("\n ( ");
				sbSql.append("\n \t ?, ");
				sbSql.append("\n \t ?, ");
				sbSql.append("\n \t ?, ");
				sbSql.append("\n \t ? ");
				sbSql.append("\n ) ");

				outLog(sbSql.toString());

				PreparedStatement pstmt = conn.prepareStatement(sbSql.toString());
				sm = pstmt;
				pstmt.setString(1, file_id);
				pstmt.setString(2, file_name);
				// The size is bound as text, so 1024 is sent as "1024".
				pstmt.setString(3, Integer.toString(file_size));
				pstmt.setString(4, file_sys);
				// ret is the number of rows inserted, 1 on success.
				int ret = pstmt.executeUpdate();

				outLog("executeUpdate: " + ret);
			}
		} 
		catch (Exception e)
		{
			outLog("Exception ..... " + e.toString());
		}
		finally
		{
			disconnect_database( conn, sm );
		}
	}

	private Connection connect_database()
	{
		// 설정 LogDBDriver, LogDBUrl, LogDBUser, LogDBPassword (출력 로그 DB, DSLOGDB)
		PropertyManager pManager = PropertyManager.getInstance();
		String db_driver = pManager.readString("LogDBDriver", "com.microsoft.sqlserver.jdbc.SQLServerDriver");
		String db_url = pManager.readString("LogDBUrl", "jdbc:sqlserver://203.0.113.10:1433;databaseName=DSLOGDB;");
		String db_user = pManager.readString("LogDBUser", "sa");
		String db_password = pManager.readString("LogDBPassword", "<DB_PASSWORD>");

		Connection conn = null;
		
		try
		{
			// A missing driver class is only logged; the connect attempt below still runs, and if
			// it fails conn stays null.
			Class.forName(db_driver);
		}
		catch(ClassNotFoundException e) 
		{
			outLog("JDBC ..... " + e.toString());
		}
		
		try
		{
			conn = DriverManager.getConnection(db_url, db_user, db_password);
			
			System.out.println(db_url + " connected.");
		}
		catch (Exception e)
		{
			outLog("DB ..... " + e.toString());
			conn = null;
		}
		
		// Null means the connection failed, and InsertLog then skips the insert.
		return conn;
	}
	
	/**
	 * Returns false if closing throws; InsertLog ignores the result.
	 */
	private boolean disconnect_database(Connection conn, Statement sm)
	{
		try
		{
			// The statement is closed before its connection, and each close is skipped when its
			// argument is null.
			if ( sm != null ) sm.close();
			if ( conn != null ) conn.close();
		}
		catch ( Exception e )
		{
			outLog("disconnect_database ..... " + e.toString());
			return false;
		}
		
		return true;
	}

    private void outLog(String str)
    {
        System.out.println(str);
    }
}
