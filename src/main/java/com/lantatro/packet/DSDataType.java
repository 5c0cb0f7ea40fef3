package com.lantatro.packet;

/**
 * 패킷 메시지 타입 및 데이터 타입 정의
 */
public class DSDataType {
	public static final int DMT_SERVICELINKER_UNI_REGISTER_35 = 904;          // [SERVICELINKER][COMMON] 서비스링커 등록
	public static final int DMT_SERVICELINKER_UNI_SENDLOG_35 = 906;      // [SERVICELINKER][COMMON] 서비스링커 보안로그 전송
	public static final int DMT_SERVICELINKER_UNI_REQUESTKEY2 = 907;          // [SERVICELINKER][COMMON] 서비스링커 정책요청
	public static final int DMT_SERVICELINKER_UNI_REQUESTSERVICES_35 = 908;          // [SERVICELINKER][COMMON] 서비스링커 서비스목록 요청
	public static final int DMT_SERVICELINKER_UNI_REQUESTKEYMANAGERS_35 = 909;          // [SERVICELINKER][COMMON] 서비스링커 정책 변경, 삭제목록 요청
	public static final int DMT_SERVICELINKER_UNI_REQUESTKEY3 = 910;          // [SERVICELINKER][COMMON] 서비스링커 정책요청

	public static final int DMT_MDS_UNI_REGISTER_MOBILEINFO = 11000;	      // [MOBILE][COMMON] 모바일 단말에 대하여 인증키 발급(id/pw필요, 인증서 미사용)
	public static final int DMT_MDS_UNI_MOBILE_AUTHENTICATEINFO=11001;	      // [MOBILE][COMMON] 모바일 인증(I/N, OS, LIP, 정책버전 필요, 인증서 사용)
	public static final int DMT_MDS_UNI_SEND_MOBILELOGINFO=11002;	      	  // [MOBILE][COMMON] 모바일 로그 전송

	public static final int DMT_MDS_UNI_REGISTER_MOBILEINFO_NOPW = 11004;	  // [MOBILE][COMMON] 모바일 단말 정보 등록(None ID/PW)
	public static final int DMT_MDS_UNI_MOBILE_AUTHENTICATEINFO_NOPW = 11005; // [MOBILE][COMMON] 모바일 인증(None ID/PW)

	public static final int DMT_MDS_UNI_REQUEST_OTP = 11010;				// [MOBILE][COMMON] OTP번호 요청 (Manager ID ,PW)
	public static final int DMT_MDS_UNI_MOBILE_AUTHENTICATEINFO_OTP = 11011;				// [MOBILE][COMMON] 모바일 인증 (OTP번호)
	public static final int DMT_MDS_UNI_CHECK_ENCRYPT_IDPW =11012;		// [MOBILE][COMMON] 모바일 계정비밀번호 암호화여부 조회
	public static final int DMT_MDS_UNI_FIND_MOBILECHECKVERLISTINFO = 11013;				// [MOBILE] 모바일 최신버전 정보

	public static final int DDT_KEY_TYPE = 3128;
	public static final int DDT_ERRCODE = 701;
	public static final int DDT_COUNT_USERKEY = 3129;
	public static final int DDT_COUNT_GROUPKEY = 3130;
	public static final int DDT_COUNT_CATEGORYKEY = 3131;
	public static final int DDT_COUNT_GRADEKEY = 3132;
	public static final int DDT_COUNT_APPROACHGROUPKEY = 4220;		// 접근가능그룹키 수
	public static final int DDT_SERVERID = 1526;

	public static final int DDT_SERVERNAME = 1527;

	public static final int DDT_MASTERKEY = 601;
	public static final int DDT_BACKUPTIME = 1311;
	public static final int DDT_DSHEADERKEY = 4069;
	public static final int DDT_TARGET_ID = 3014;
	public static final int DDT_TARGET_NAME = 3015;
	public static final int DDT_ENCRYPTKEY = 603;
	public static final int DDT_ENCRYPTKEY_ID = 3059;
	public static final int DDT_DISTRIBID = 10;
	public static final int DDT_ONLINE_AUTH = 3133;
	public static final int DDT_OFFLINE_AUTH = 3134;
	public static final int DDT_COUNTREAD = 107;
	public static final int DDT_COUNTPRINT = 108;
	public static final int DDT_OFFLINE_COUNTREAD = 3080;
	public static final int DDT_OFFLINE_COUNTPRINT = 3085;
	public static final int DDT_GROUPPATH = 19;

	public static final int DDT_SERVICEID = 3002;
	public static final int DDT_SERVICENAME = 3003;
	public static final int DDT_STANDARDTIME = 3005;
	public static final int DDT_USE_SERVICELINKER = 3006;
	public static final int DDT_USE_SECPROPERTY_FILE = 4127;
	public static final int DDT_PCIP = 802;
	public static final int DDT_VERSION = 110;

	public static final int DDT_PERIOD = 1309;
	public static final int DDT_VALIDTIME = 133;
	public static final int DDT_RSA_PRIVATEKEY = 4042;
	public static final int DDT_RSA_PUBLICKEY = 4043;
	public static final int DDT_REQUESTCOUNT = 137;
	public static final int DDT_OPT_STARTEND = 3071;

	public static final int DDT_LAST_TARGET_TYPE = 4072; // 마지막 요청 대상자(PC or User or Group 구분용)
	public static final int DDT_LAST_TARGET_ID = 4073; // 마지막 요청 대상자(PC or User or Group용)
	public static final int DDT_LOGTYPEID = 913;
	public static final int DDT_TIMESTAMP = 111;
	public static final int DDT_USERID = 1;
	public static final int DDT_USERNAME = 3;
	public static final int DDT_GROUPNAME = 4;
	public static final int DDT_DUTYNAME = 5;
	public static final int DDT_PCID = 801;
	public static final int DDT_PCMAC = 803;
	public static final int DDT_FNAME = 902;
	public static final int DDT_SRCFNAME = 903;
	public static final int DDT_CREATETIME = 113;
	public static final int DDT_SOMREASONTEXT = 908;
	public static final int DDT_CATEGORYNAME = 112;
	public static final int DDT_WORKNAME = 1503;
	public static final int DDT_DOCTYPE = 2110;
	public static final int DDT_DOCGRADE = 2111;
	public static final int DDT_OTHERMATTERS = 2112;
	public static final int DDT_COMPANY_SERVERID = 3096;

	//SERVICELINKER 로그 상세LogText
	public static final int DDT_LOGTEXT = 901;
	public static final int DDT_CREATEUSERID = 921;
	public static final int DDT_USERKEY	= 4119;

	//SERVICELINKER LinkSystem
	public static final int DDT_LINKSYSTEM = 929;

	public static final int DDT_INTRANET_LOG = 3126;

	//DOC_UID(2개이상의 문서를 구분하기 위한 고유번호)
	public static final int DDT_DOC_UID = 934;

	//모바일 관련
	public final static int DDT_MOBILE_ID = 4147;       // 모바일폰0ID
	public final static int DDT_MOBILE_UUID = 4148;     // 모바일폰0UUID
	public final static int DDT_MOBILE_SYSINFO = 4149;  // 모바일폰0시스템정보
	public final static int DDT_MOBILE_IP = 4150;  	// 모바일폰0IP
	public final static int DDT_MOBILE_MAC = 4210;  	// 모바일폰0MAC

	//모바일 로그조회서버정보 관련
	public final static int DDT_DSSERVER_IP = 3090;
	public final static int DDT_DSSERVER_PORT = 3091;

	//모바일 최신버전 정보 관련
	public final static int DDT_MOBILEVERLIST_OSTYPE = 10010;	// 모바일 OS 타입
	public final static int DDT_MOBILEVERLIST_CLIENTVERSION = 10011;	// 모바일 클라이언트 바전
	public final static int DDT_MOBILEVERLIST_DOWNLOADURL = 10012;	// 모바일 클라이언트 다운로드 URL

	public final static int DDT_MOBILE_CLIENT_VERSION = 10017;	//로그인 요청시 넘겨야 하는 디바이스 클라이언트 버전

	//custompolicy 관련
	public static final int DMT_COMMON_UNI_FIND_CUSTOMPOLICYAUTHINFO2_40 = 9027;                        // [COMMON] 커스텀 정책을 위한 인증정보 요청

	public static final int DDT_TARGET_TYPE = 3013;
	public static final int DDT_POLICY_ID = 4092;

	public static final int 	DDT_POLICY_TITLE = 4128;
	public static final int 	DDT_MNG_USE_POLICY = 4129;
	public static final int 	DDT_MNG_USE_USERPOLICY = 4130;
	public static final int 	DDT_POLICY_DESC = 4131;
	public static final int 	DDT_POLICY_VALUE = 4132;
	public static final int 	DDT_CUSTOMPOLICY_PRODUCT_TYPE = 30125;

	//모바일 로그아웃
	public static final int DMT_MDS_UNI_LOGOUT_MOBILEINFO = 11019;         // [MOBILE] 모바일 단말에 대하여 인증취소 정보 등록

	public static final int DDT_MOBILEAUTH_LOGINKEEP_AUTH = 10026;
	public static final int DDT_MOBILEAUTH_LOGINKEEP_TIME = 10027;
	public static final int DDT_MOBILEAUTH_LOGINKEEP_UNIT = 10028;	// 0:분, 1:시간, 2:일, 3:월


	public static final int DDT_GRADE_ID = 3057;
}
