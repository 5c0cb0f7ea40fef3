/*
 * Six user-describing strings, each starting as a new empty string rather than null.
 */
package com.lantatro.scsom;

/**
 * SOM用户信息类
 */
class SLSOMUserInfo
{
	String  strUserID = new String();
    String  strUserName = new String();
	String	strUserGroup = new String();
	String	strUserGroupID = new String();
	String	strUserDuty = new String();
	String	strExtraInfo = new String();
}
