-- Tables of the policy lookup (SCSL.GetPolicy_KT) and the print log (SCSL.SCInsertLog).
-- PostgreSQL, database dslogdb: psql -d dslogdb -f schema.sql (safe to load again).
-- Schema dbo holds both tables: SCInsertLog names DSLOGDB.dbo.KT_PRINT_INFO,
-- GetPolicy_KT names DS_ACL alone, found through the search_path.
CREATE SCHEMA IF NOT EXISTS dbo;
ALTER DATABASE dslogdb SET search_path TO dbo, public;

CREATE TABLE IF NOT EXISTS dbo.DS_ACL (
    DocClass     VARCHAR(50) NOT NULL,
    UserCategory VARCHAR(50) NOT NULL,
    reqType      VARCHAR(10) NOT NULL,
    ACL          VARCHAR(50),
    PRIMARY KEY (DocClass, UserCategory, reqType)
);

-- FILE_SIZE is bound as a string (setString) by SCInsertLog.
CREATE TABLE IF NOT EXISTS dbo.KT_PRINT_INFO (
    FILE_ID   VARCHAR(100),
    FILE_NAME VARCHAR(260),
    FILE_SIZE VARCHAR(20),
    FILE_SYS  VARCHAR(100)
);
