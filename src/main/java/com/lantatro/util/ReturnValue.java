package com.lantatro.util;

/**
 * <pre>
 *
 * <b>Description: </b>
 * 리턴값을 정의한다.
 * 에러와 성공여부를 판단기준을 정의한다.
 * RETVAL_SUCCESS RETVAL_FAIL
 * </pre>
 */
public final class ReturnValue {

	/**
	 * 결과값의 성공을 의미
	 */
	public static final int RETVAL_SUCCESS = 0;

	/**
	 * 결과값의 실패를 의미
	 */
	public static final int RETVAL_FAIL = 1;

	/**
	 * <pre>
	 * <b>에러 코드 정의</b>
	 * 예상하지 못한 오류 일때 사용
	 * </pre>
	 */
	public static final int ERROR_FAIL_CODE = -1;

	/**
	 * 메모리 할당 실패 에러
	 */
	public static final int ERROR_MEM_ALOCATE = -11;

	/**
	 * 메모리 접근 에러
	 */
	public static final int ERROR_MEM_ACCESS = -12;

	/**
	 * 암호 알고리즘 관련 오류
	 */
	public static final int ERROR_SECU_ALG = -21;

	/**
	 * 암호화 키 관련 오류
	 */
	public static final int ERROR_SECU_KEY = -22;

	/**
	 * ACL을 가져오는 과정에서 오류
	 */
	public static final int ERROR_GET_ACL = -26;

	/**
	 * 권한 설정 오류
	 */
	public static final int ERROR_RIGHT_ACL = -27;

	/**
	 * 이미 파일이 존재함을 체크하는 과정에서 오류
	 */
	public static final int ERROR_FILE_EXIST = -31;

	/**
	 * 파일 생성 오류
	 */
	public static final int ERROR_FILE_CREATE = -32;

	/**
	 * 파일 접근 에러
	 */
	public static final int ERROR_FILE_ACCESS = -33;

	/**
	 * 암호화된 파일이 아닌 파일을 암호화된 파일로 판별하여 복호화하려 할때의 에러 반환값
	 */
	public static final int ERROR_FILE_NOTENCRYPTED = -36;

	/**
	 * 암호화된 파일이 손상되어 에러 발생
	 */
	public static final int ERROR_FILE_DAMAGED = -41;

	/**
	 * <pre>
	 * DC용 파일 접근 에러
	 * </pre>
	 */
	public static final int NO_SCDSFILE_ACCESS = -51;

	/**
	 * 예외 처리에러
	 */
	public static final int ERROR_EXCEPTION = -61;

	/**
	 * 파일사이즈가 0일때 에러
	 */
	public static final int ERROR_FILESIZE_ZERO = -62;

	/**
	 * <pre>
	 * <b>에러 코드 정의</b>
	 * 확장자의 처리가 불가능한 확장자의 경우
	 * 계정 설정 정보가 없을경우
	 * 로그 처리 과정의 오류
	 * 인덱스 정보 처리 과정의 오류
	 * 정의되지 않은 인덱스 정보
	 * </pre>
	 */
	public static final int ERROR_EXT_IMPOSSIBLE = -71;

	public static final int ERROR_USER_NOT_FOUND = -72;

	public static final int ERROR_LOG_FAIL = -73;

	public static final int ERROR_INDEXINFO = -74;

	public static final int ERROR_NOT_DEFINE_INDEXINFO = -75;

	/**
	 * <pre>
	 * 사용자 설정에 의한 반환 값. 파일 확장자를 체크하여 Bypass 처리한다.
	 * </pre>
	 */
	public static final int RETVAL_BYPASS = -81;

	/**
	 * <pre>
	 * 스트림의 사이즈가 0
	 * </pre>
	 */
	public static final int ERROR_STREAM_SIZE_ZERO = -91;

	/**
	 * <pre>
	 * 암호화가 안됨
	 * </pre>
	 */
	public static final int STREAM_NOTENCRYPTED = -92;

	/**
	 * <pre>
	 * <b>에러 코드 정의</b>
	 * 구현되지 않음 에러
	 * </pre>
	 */
	public static final int NOT_IMPLEMENTED = -999;

	/**
	 * source 파일 존재하지 않을때 에러(CMVP)
	 */
	public static final int	NO_SOURCE_FILE_EXISTS = 1000;

	/**
	 * source 파일의 사이즈가 0일때 에러(CMVP)
	 */
	public static final int	SOURCE_FILESIZE_ZERO = 1001;

	/**
	 * 에러 처리, 확장자가 정의되지 않았을 경우 에러(CMVP)
	 */
	public static final int UNKNOWN_TYPE_OF_FILE = 1002;

	/**
	 * 암호화 파일 처리에 사용되는 시큐파일 사이즈를 가져오지 못하고 impossible encrypted file...
	 */
	public static final int ENCFILE_SIZE_FAIL = 1003;

	/**
	 * Not DAC FIle
	 */
	public static final int ENCFILE_IS_NOT_DAC	= 1004;

	/**
	 * Not MAC FIle
	 */
	public static final int ENCFILE_IS_NOT_MAC	= 1005;

	/**
	 * Not Grade FIle
	 */
	public static final int ENCFILE_IS_NOT_GRADE = 1006;

	/**
	 * 암호화 데이터 해시값 오류
	 */
	public static final int ERROR_ENCFILE_HASH_VALUE = 1010;

	/**
	 * 올바르지 않은 keyfile header에서 유효한 key를 찾지 못한 경우
	 * dummyfile 생성부분에서 잘못된 key로 데이터를 추출할 경위 발생
	 */
	public static final int NO_MATCH_HEADER_KEY	= 1020;

	/**
	 * <pre>
	 * 최상위 패키지 메소드 리턴코드
	 * 파라메터가 NULL인 경우
	 * 파라메터가 올바르지 않은 경우
	 * 소스파일과 dst 경로(파일명 제외)가 같을 경우
	 * 암/복호화 일련 프로세스를 진행하기 위해 사전 인증정보 처리가 불가능한 경우
	 * </pre>
	 */
	public static final int	NULL_PARAMETER = 2000;

	public static final int	INVALID_PARAMETER = 2001;

	public static final int	SAME_FILEPATH = 2002;

	public static final int	INVALID_AUTHINFO = 2010;

	/**
	 * <pre>
	 * KeyFile 관련 리턴코드
	 * 지정 디렉토리에 키 파일이 존재하지 않을경우
	 * DC용 deternal_ids의 존재하지 않을경우
	 * </pre>
	 */
	public static final int	NO_KEYFILE_EXISTS = 3000;

	public static final int	NO_SEARCH_IDs_KEY = 3001;

	public static final int	MAKE_DOCUMENT_KEY_FAIL = 3002;

	/**
	 * 키파일 찾기 실패
	 */
	public static final int NOT_FOUND_KEYFILE = 3003;

	/**
	 * 키파일 생성하기 위해 마스터 키를 임시 보관하기 위한 파일이 없는 경우
	 */
	public static final int	NO_SEARCH_MASTER_KEY = 3004;

	/**
	 * 암/복호화 프로세스에 사용된 마스터키와 기존 마스터 키가 서로 다를 경우
	 * 암호화시 로딩한 마스터키와 키파일 생성시 로딩한 마스터키가 다른 경우
	 */
	public static final int	DIFFERENT_MASTER_KEY = 3005;

	/**
	 * <pre>
	 * KeyFile Header 내부의 TAG가 다른 경우
	 * </pre>
	 */
	public static final int	DIFFERENT_TYPE_OF_KEYFILE = 3010;

	public static final int	KEYFILE_IS_NOT_DAC = 3011;

	/**
	 * DRM용 keyfile이 아닐경우 에러
	 */
	public static final int	KEYFILE_IS_NOT_MAC	= 3012;

	/**
	 * Grade File 에러
	 * Grade Key 도 SIN/SININ/MEK 임을 판단할 수 없다
	 */
	public static final int KEYFILE_IS_NOT_GRADE = 3013;

	/**
	 * 존재하지 않는 KeyFile의 타입
	 */
	public static final int	UNKNOWN_TYPE_OF_KEYFILE = 3014;

	/**
	 * <pre>
	 * KeyFile Parsing 시 에러가 발생했을경우
	 * keyfile 크기가 잘못된 경우
	 * </pre>
	 */
	public static final int	KEYFILE_PARSING_FAIL = 3020;

	public static final int KEYFILE_HEADER_INFO_FAIL = 3021;

	public static final int	KEYFILE_SIZE_FAIL = 3022;

	/**
	 * Keyfile 의 인증 검증 실패
	 * 키 변조 의심(CMVP)
	 */
	public static final int	NOT_AUTHENTICATION_KEYFILE = 3030;

	/**
	 * KeyFile Version 3 지원하지 않는 경우 Exception (CMVP)
	 */
	public static final int	NOT_SUPPORT_KEYFILE_V3 = 3031;

	/**
	 * Keyfile 복호화 실패
	 */
	public static final int	KEYFILE_DECRYPT_FAIL = 3040;

	/**
	 * <pre>
	 * 서버 정책 리턴값
	 * 지원하지 않는 암호 알고리즘
	 * </pre>
	 */
	public static final int	NOT_SUPPORT_ALGORITHM = 3050;

	/**
	 * 입력된 Server ID와 Key File 내부의 Server ID가 다를 경우
	 */
	public static final int	DIFFERENT_SERVER_ID = 3051;

	/**
	 * <pre>
	 * 입력된 KeyFile 버전과 다를 경우 - Cryptogram 버전을 지원하지 않는 경우
	 * </pre>
	 */
	public static final int	DIFFERENT_KEY_VER = 3052;

	/**
	 * <pre>
	 * 암호관련(API)<br>
	 * 복호화 실패 에러
	 * </pre>
	 */
	public static final int DECRYPT_FAIL = 4001;

	/**
	 * <pre>
	 * 암호관련(API)<br>
	 * 지원하지 않는 암호 알고리즘을 사용하는 경우
	 * </pre>
	 */
	public static final int NO_SUCH_ALGORITHM = 4010;

	/**
	 * <pre>
	 * 암호관련(API)<br>
	 * 암/복호화 과정에서 지원되지 않는 키 사용하는 경우
	 * </pre>
	 */
	public static final int INVALID_KEY = 4020;

	/**
	 * <pre>
	 * 암호관련(API)<br>
	 * 암/복호화 과정에 파라메터 정보가 NULL 또는 엉뚱할때
	 * </pre>
	 */
	public static final int INVALID_ARGUMENT = 4030;

	/**
	 * <pre>
	 * 암호관련(API)<br>
	 * 암/복호화 다른 알고리즘으로 데이터 처리시도시
	 * </pre>
	 */
	public static final int ERROR_ALGORITHM = 4040;

	/**
	 * <pre>
	 * PropertyManager 관련 리턴 코드<br>
	 * 설정파일이 존재하지 않을경우
	 * </pre>
	 */
	public static final int NO_PROPERTY_FILE_EXISTS = 5000;

	/**
	 * Propertiy 평문 오류
	 */
	public static final int NOT_SECURE_PROPERTY_FILE = 5010;

	/**
	 * Property 복호화 실패
	 */
	public static final int PROPERTY_FILE_DECRYPT_FAIL = 5020;

	/**
	 * 설정 파일을 복호화 하기위한 암호 알고리즘을 지원하지 않는 경우
	 */
	public static final int PF_NOT_SUPPORT_ALGORITHM = 5030;

	/**
	 * <pre>
	 * 예외적인 목적의 복호화시 <br>
	 * 복호화가 진행되지 않아야 될 경우
	 * </pre>
	 */
	public static final int EXCEPT_DECRYPT_ID = 6000;

	/**
	 * 복호화 권한이 없는 사용자에 대해서
	 */
	public static final int NOT_ALLOW_READ_AUTH = 6001;

	/**
	 * 위장 KeyFile 처리시에 해당 IP가 동작하지 않게끔 처리
	 */
	public static final int NOT_ALLOW_EDIT_AUTH = 6003;

	/**
	 * 암호를 건너뛰어야 할 정보를 처리할 때
	 */
	public static final int SENDLOG_ENC_BYPASS = 6010;

	/**
	 * 암호를 건너뛰어야 할 정보를 처리할 때
	 */
	public static final int SENDLOG_DEC_BYPASS = 6011;

	/**
	 * 파일 다운로드 속성인 suudownloadephm20 파일이 없거나 값이 없을때
	 */
	public static final int ERROR_DOWNLOAD_PROPERTY_NULL = -101;

	/**
	 * 암복호화 프로세스의 속성인 suuencrydecrymethod 파일이 없거나 값이 없을때
	 */
	public static final int ERROR_KEY_PROPERTY_NULL = -102;

	/**
	 * <pre>
	 * 다운로드 속성이 패스로 설정되어 있을경우
	 * </pre>
	 */
	public static final int ERROR_DOWNLOAD_PROPERTY_PASS = -103;

	private ReturnValue() {
	}

}
