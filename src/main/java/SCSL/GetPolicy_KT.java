/*
 * Looks up the ACL string in table DS_ACL for a document class, user category and request type,
 * using a pooled connection from DBConnectionMgr. Both lookup methods run the same parameterized
 * query and return the ACL column, or an empty string when no row matches. The strDbUrl argument
 * is not read by either method. Errors are printed to standard error and rethrown once the
 * connection, statement and result set are passed back to the manager in finally.
 */
package SCSL;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 *  ACL 정책 얻어옴.
 *  반환 Null 일때, 
 *  접근 불가는 아니므로, 호출하는 부분에서 불가 표시해야함.
 */
public class GetPolicy_KT {

    public String getPolicy(String strDbUrl, String strDocClass, String strUserCategory, String strReqType) throws Exception {
        // Starts empty, so a query that matches no row returns "" rather than null.
        String strAuth = "";
        Connection connect = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        DBConnectionMgr dbMgr = DBConnectionMgr.getInstance();
        try {
            String sql = "Select ACL from DS_ACL where  DocClass=? and UserCategory=? and reqType=?";

            connect = dbMgr.getConnection();
            pstmt = connect.prepareStatement(sql);
            pstmt.setString(1, strDocClass);
            pstmt.setString(2, strUserCategory);
            pstmt.setString(3, strReqType);
            rs = pstmt.executeQuery();
            // If several rows match, each overwrites strAuth, so the last row returned wins.
            while (rs.next()) {
                strAuth = rs.getString("ACL");                
            }

        } catch (Exception e) {
            e.printStackTrace(System.err);
            // Rethrown after printing, so callers see the original exception and must treat it as
            // a failed lookup.
            throw e;
        } finally {
            dbMgr.freeConnection(connect, pstmt, rs);
        }
        dbMgr.freeConnection(connect, pstmt, rs);
        return strAuth;
    }

    //PreparedStatement 사용 버전
    public String getPolicyEx(String strDbUrl, String strDocClass, String strUserCategory, String strReqType) throws Exception {
        String strAuth = "";
        Connection connect = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        DBConnectionMgr dbMgr = DBConnectionMgr.getInstance();
        try {
            String sql = "Select ACL from DS_ACL where  DocClass=? and UserCategory=? and reqType=?";

            connect = dbMgr.getConnection();
            pstmt = connect.prepareStatement(sql);
            pstmt.setString(1, strDocClass);
            pstmt.setString(2, strUserCategory);
            pstmt.setString(3, strReqType);
            rs = pstmt.executeQuery();
            while (rs.next()) {
                strAuth = rs.getString("ACL");
            }

        } catch (Exception e) {
            e.printStackTrace(System.err);
            throw e;
        } finally {
            dbMgr.freeConnection(connect, pstmt, rs);
        }
        return strAuth;
    }
    

    /**
     * Manual check: queries with sample values and prints the ACL, or a blank line when nothing
     * matches.
     */
    public static void main(String[] args) throws Exception {
    	GetPolicy_KT gp = new GetPolicy_KT();
    	String auth = gp.getPolicy("", "dc", "uc", "02");
        System.out.println(auth);
    }
}
