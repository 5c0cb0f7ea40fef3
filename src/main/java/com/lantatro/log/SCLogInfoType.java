package com.lantatro.log;

/**
 * 공용으로 사용하는 로그 상수 정의
 */
public final class SCLogInfoType {
	public static final int SENDLOG_FILE_MODE = 0;           // SendLog 로그파일만 사용
	public static final int SENDLOG_PACKET_MODE = 1;         // SendLog 패킷 단위 사용
	public static final int SENDLOG_PACKET_LIST_MODE = 2;    // SendLog 패킷 차수 별 사용

	public static final int SENDLOG_FILE_FORMAT_V1 = 1;     // 로컬 SendLog 파일 포맷 버전 1
	public static final int SENDLOG_FILE_FORMAT_V2 = 2;     // 로컬 SendLog 파일 포맷 버전 2

	public static final int API_MON_FILE_MODE = 0;           // API 모니터링 사용
	public static final int API_MON_EXTENTED_MODE = 1;           // API 모니터링 늘림모드

	// 보안 로그 유형
	public static final String DLT_SECURITY_CREATION = "100";          //문서 생성

	public static final String DLT_SECURITY_EDIT = "101";              //읽기 시도
    public static final String DLT_SECURITY_DECRYPT = "102";           //복호화 시도
	public static final String DLT_SECURITY_PRINT = "103";             //인쇄

	public static final String DLT_SECURITY_SOM = "104";               //Delete (SOM)
	public static final String DLT_SECURITY_AUTODESTRUCTION = "105";   //Auto-Destruction
	public static final String DLT_SECURITY_MODIFYRIGHT = "106";       //Modify Rights
	public static final String DLT_SECURITY_MODIFYCATEGORY = "107";    //Modify Category

	public static final String DLT_SECURITY_READSUCCESS = "108";  	//성공적인읽기
	public static final String DLT_SECURITY_READFAIL = "109";      	//읽기거부
	public static final String DLT_SECURITY_EDITSUCCESS = "101";       //편집가능편집시도
	public static final String DLT_SECURITY_EDITFAIL = "110";       	//편집불능편집시도

	public static final String DLT_SECURITY_PRINTSUCCESS = "103";     //성공적인 인쇄 : 103
	public static final String DLT_SECURITY_PRINTFAIL = "111"; //거부된 인쇄 : 111
	public static final String DLT_SECURITY_DECRYPTSUCCESS = "102";   //성공적인 복호화 : 102
	public static final String DLT_SECURITY_DECRYPTFAIL = "112";  	//거부된 복호화 : 112

	public static final String DLT_SECURITY_MARKINGIMAGE = "113";  	// 표식첨부
	public static final String DLT_SECURITY_CHANGERIGHTDAC = "114";  	// 임의접근제어권한변경
	public static final String DLT_SECURITY_CHANGERIGHTMAC = "115";	// 강제접근제어권한변경

	public static final String DLT_SECURITY_SOMFAIL = "116";			// SOM 시도(실패만)

	public static final String DLT_SECURITY_MODIFYRIGHTFAIL = "117";   //실패한 Modify Rights

    public static final String DLT_SECURITY_DESTRUCTION = "118";       //파일폐기조치
    public static final String DLT_SECURITY_DELETE = "119";            //삭제

	public static final String DLT_SECURITY_CREATION_SERVICELINKER = "120";          //서비스링커 문서 생성
	public static final String DLT_SECURITY_CREATIONFAIL_SERVICELINKER = "121";          //서비스링커 문서 생성 실패

	public static final String DLT_SECURITY_CREATIONCANCEL = "122";    // 문서 생성 중단

	public static final String DLT_SECURITY_DECRYPT_SERVICELINKER = "123";       //서비스링커에 의한 복호화 시도
	public static final String DLT_SECURITY_DECRYPTFAIL_SERVICELINKER = "124";    //서비스링커에 의한 거부된 복호화

	//모바일 성공적인읽기
	public static final String DLT_SECURITY_MOBILE_READSUCCESS = "125";

	//모바일 읽기거부
	public static final String DLT_SECURITY_MOBILE_READFAIL = "126";

	public static final String DLT_SECURITY_WEBSECU_CAPTURE_SUCCESS = "127";  	//화면캡쳐시도 성공
	public static final String DLT_SECURITY_WEBSECU_CAPTURE_FAIL = "128";      	//화면캡쳐시도 거부

	public static final String DLT_SECURITY_AUTODESTRUCTION_CQMS_BLOCKLIST = "129";   //CQMS차단리스트삭제 모바일

}
