package com.lantatro.scsl;

import com.lantatro.util.Log;
import com.lantatro.util.PropertyManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * 비트 연산을 위한 유틸리티 모듈
 * 
 */
public final class SLBsUtil {
	private static final SecureRandom RANDOM = new SecureRandom();

	private PropertyManager pManager = null;

	private static class Holder {
		public static SLBsUtil instance = new SLBsUtil();
	}

	private SLBsUtil() {
		pManager = PropertyManager.getInstance();
	}

	public static SLBsUtil getInstance() {
		return Holder.instance;
	}

	/**
	 * 
	 * 바이트 배열로 변환 한다.
	 * 
	 * @param data
	 *            바이트
	 * @return
	 */
	public byte[] getBytes(byte data) {
		byte[] tmp = new byte[1];
		tmp[0] = data;
		return tmp;
	}

	/**
	 * 
	 * 고정된 크기의 바이트를 문자열 인코딩으로 바꾸어 바이트 배열로 변환한다.
	 * 
	 * @param bytes
	 *            고정된 크기의 바이트
	 * @param charsetName
	 *            문자열 인코딩
	 * @return
	 */
	public byte[] getBytes(byte[] bytes, String charsetName) {
		return getBytes(new String(bytes), charsetName);
	}

	/**
	 * 
	 * <pre>
	 *  문자열을 문자열 인코딩 바꾸어 바이트 배열로 변환한다.
	 * 
	 * @param text 	문자열
	 * @param charsetName	문자열 인코딩
	 * @return
	 */
	public byte[] getBytes(String text, String charsetName) {
		try {
			if (charsetName.length() > 0)
				return text.getBytes(charsetName);
		} catch (UnsupportedEncodingException e) {
		}
		return text.getBytes();
	}

	public int GetInttoBytes(byte[] byteArray, int nStart) {
		int ntest1 = i2b(byteArray[nStart]);
		int ntest2 = i2b(byteArray[nStart + 1]) * 256;
		int ntest3 = i2b(byteArray[nStart + 2]) * 256 * 256;
		int ntest4 = i2b(byteArray[nStart + 3]) * 256 * 256 * 256;

		return ntest1 + ntest2 + ntest3 + ntest4;
	}

	public void GetDatatoBytes(byte[] byteArray, byte[] b, int nStart, int nSize) {
		for (int i = 0; i < nSize; i++) {
			b[i] = byteArray[nStart + i];
		}
	}

	public int GetIdtoBytes(byte[] byteArray, byte[] b, int nStart, int nSize) {
		for (int i = 0; i < nSize; i++) {
			if (byteArray[nStart + i] == 0) {
				return i;
			}
			b[i] = byteArray[nStart + i];
		}
		return nSize;
	}

	public int i2b(byte b) {
		int n = b;

		if (n < 0) {
			n = b;
			n = n & 0x7f;
			n = n + 128;
		}

		return n;
	}

	public byte[] intsToBytes(int nData) {
		int[] tmp = new int[1];
		byte[] values = new byte[4 * tmp.length];
		tmp[0] = nData;
		for (int i = 0; i < values.length; i++)
			values[i] = (byte) (tmp[i / 4] >>> (8 * (i % 4)) & 0xff);

		return values;
	}

	public int GetStringLength(byte[] byteArray) {
		return GetStringLength(byteArray, byteArray.length);
	}

	public int GetStringLength(byte[] byteArray, int nSize) {
		for (int i = 0; i < nSize; i++) {
			if (byteArray[i] == 0)
				return i;
		}

		return nSize;
	}

	/**
	 * 메모리 복사
	 * 
	 * @param bSrcBuffer
	 *            소스버퍼
	 * @param nSrcStart
	 *            소스의 시작 위치
	 * @param nSize
	 *            데이터 크기
	 * @param bDestBuffer
	 *            타겟버퍼
	 * @param nStart
	 *            타겟 시작 위치
	 */
	public void memCopy(byte[] bSrcBuffer, int nSrcStart, int nSize, byte[] bDestBuffer, int nStart) {
		System.arraycopy(bSrcBuffer, nSrcStart, bDestBuffer, nStart, nSize);
	}

	/**
	 * 메모리 복사
	 * 
	 * @param bSrcBuffer
	 *            소스버퍼
	 * @param nSize
	 *            데이터 크기
	 * @param bDestBuffer
	 *            타겟버퍼
	 * @param nStart
	 *            타겟 시작 위치
	 */
	public void memCopy(byte[] bSrcBuffer, int nSize, byte[] bDestBuffer, int nStart) {
		System.arraycopy(bSrcBuffer, 0, bDestBuffer, nStart, nSize);
	}

	/**
	 * 버퍼를 0으로 채운다.
	 * 
	 * @param bBuffer
	 *            버퍼
	 * @param nSize
	 *            채울 크기
	 */
	public void memSet(byte[] bBuffer, int nSize) {
		for (int i = 0; i < nSize; i++)
			bBuffer[i] = (byte) 0;
	}

	/**
	 * 버퍼를 n으로 채운다.
	 * 
	 * @param bBuffer
	 *            버퍼
	 * @param n
	 *            채울 값
	 * @param nSize
	 *            채울 크기
	 */
	public void memSet(byte[] bBuffer, int n, int nSize) {
		for (int i = 0; i < nSize; i++)
			bBuffer[i] = (byte) n;
	}

	/**
	 * 버퍼의 지정된 영역을 n으로 채운다.
	 * 
	 * @param bBuffer
	 *            버퍼
	 * @param nIndex
	 *            시작 위치
	 * @param n
	 *            채울 값
	 * @param nSize
	 *            채울 크기
	 */
	public void memSet(byte[] bBuffer, int nIndex, int n, int nSize) {
		for (int i = nIndex; i < (nSize + nIndex); i++)
			bBuffer[i] = (byte) n;
	}

	/**
	 * 
	 * 메모리를 복사한다. 소스 버퍼와 타겟 버퍼가 지정된 크기보다 작을 경우 에러를 출력한다.
	 * 
	 * @param bDestBuffer
	 *            타겟버퍼
	 * @param bSrcBuffer
	 *            소스버퍼
	 * @param nSize
	 *            복사할 크기
	 */
	public final void memCpy(byte[] bDestBuffer, byte[] bSrcBuffer, int nSize) {
		Log slLog = Log.getInstance();

		if (bDestBuffer.length < nSize) {
			slLog.out("ERROR", "" + new String(bSrcBuffer) + ": " + bDestBuffer.length + " < " + nSize);
		}
		if (bSrcBuffer.length < nSize) {
			slLog.out("ERROR", "" + new String(bSrcBuffer) + ": " + bSrcBuffer.length + " < " + nSize);
		}

		for (int i = 0; i < nSize; i++) {
			bDestBuffer[i] = bSrcBuffer[i];
		}
	}

	/**
	 * 16바이트 난수 키를 생성하여 넣는다.
	 * 
	 * @param docuKey
	 *            난수 버퍼
	 */
	public void generateKey(byte[] docuKey) {
		for (int i = 0; i < 16; i++) {
			double ranDouble = RANDOM.nextDouble();
			int ranInt = ((int) (ranDouble * 256) % 256);
			docuKey[i] = (byte) ranInt;
		}
		return;
	}

	/**
	 * docuKey에 지정된 길이만큼 영숫자 난수값을 생성하여 넣는다.
	 * 
	 * @param docuKey
	 *            난수 버퍼
	 * @param length
	 *            난수 길이
	 */
	public void generateKey(byte[] docuKey, int length) {
		for (int length_idx = 0; length_idx < length; length_idx++) {
			double ranDouble = RANDOM.nextDouble();
			int ranInt = ((int) (ranDouble * 124) % 124);

			if (47 < ranInt && ranInt < 58 || 64 < ranInt && ranInt < 91 || 96 < ranInt && ranInt < 123) {
				docuKey[length_idx] = (byte) ranInt;
			} else {
				length_idx--;
			}
		}
		return;
	}

	/**
	 * Get Server Time
	 */
	public void timeOfServer(byte[] svrTime) {
		byte[] arrTemp = new byte[16];
		try {
			SimpleDateFormat formatter;
			formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date currentTime_1 = new Date();
			String dateString = formatter.format(currentTime_1);
			arrTemp = dateString.getBytes();
			memCpy(svrTime, arrTemp, 16);
		} catch (Exception e) {
			System.out.println("Exception error : " + e);
		}
	}

	/**
	 * Get Current Server Time
	 */
	public byte[] getCurrentTime() {
		try {
			SimpleDateFormat formatter;
			formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date date = new Date();
			String dateString = formatter.format(date);
			return dateString.getBytes();
		} catch (Exception e) {
			return new byte[16];
		}
	}
	
	/**
	 * 
	 * long형 시간을 스트링으로 변환한다.
	 * 
	 * @param time 시간
	 * @return
	 */
	public byte[] getTimeToByte(long time) {
		try {
			SimpleDateFormat formatter;
			formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date date = new Date(time);
			String dateString = formatter.format(date);
			return dateString.getBytes();
		} catch (Exception e) {
			return new byte[16];
		}
	}

	/**
	 * 
	 * 바이트 배열로 변환 한다.
	 * 
	 * @param data
	 *            정수 배열
	 * @return
	 */
	public static final byte[] intsToBytes(int[] data) {
		byte[] values = new byte[4 * data.length];
		for (int i = 0; i < values.length; i++)
			values[i] = (byte) (data[i / 4] >>> (8 * (i % 4)) & 0xff);

		return values;
	}

	/**
	 * 지정된 날수만큼 지난 후의 일자를 반환한다.
	 * 
	 * @param nDay
	 *            날수
	 * @return 지난 후의 일자 (연 + 월 + 일)
	 */
	public int GetDateTime(int nDay) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, nDay);

		int nDate = 0;
		int nTmp = 0;
		int nYear = calendar.get(Calendar.YEAR);
		int nMonth = calendar.get(Calendar.MONTH);
		nMonth++;
		int nDay2 = calendar.get(Calendar.DAY_OF_MONTH);

		nTmp = nYear;
		nTmp = nTmp - 1980; // 년도는 1980부터 시작한다.
		nDate = nTmp << 25;

		nTmp = nMonth;
		nDate += nTmp << 21;

		nTmp = nDay2;
		nDate += nTmp << 16;
		return nDate;

	}

	/** GetDateTime 형식의 일자를 "연-월-일" 문자열로 바꾼다. */
	public String GetDateString(int nDate) {
		if (nDate == 0)
			return "";
		System.out.println("nDate       : " + nDate);
		int nTmp = nDate >> 25;
		System.out.println("nTemp       : " + nTmp);
		int nYear = nTmp + 1980;
		System.out.println("nYear       : " + nYear);
		nTmp = nDate << 7;
		System.out.println("nTemp       : " + nTmp);
		int nMonth = nTmp >>> 28;
		System.out.println("nMonth       : " + nMonth);
		nTmp = nDate << 11;
		System.out.println("nTemp       : " + nTmp);
		int nDay = nTmp >>> 27;
		System.out.println("nDay       : " + nDay);

		String szDate = nYear + "-" + nMonth + "-" + nDay;
		return szDate;
	}

	/**
	 * 입력받은 수만큼 더한 날을 스트링(yyyymmdd) 으로 반환
	 */
	public String getDateAfterNum(int numAdd) {
		String strDate;

		// 날짜 계산하기 위한 변수
		Calendar calendar;

		String strYear;
		String strMonth;
		String strDay;
		calendar = Calendar.getInstance();
		// 오늘 날짜에 지정된 날수 더하기
		calendar.add(Calendar.DATE, numAdd);
		// 년도 얻기
		strYear = String.valueOf(calendar.get(Calendar.YEAR));

		// 월 얻기(월 계산시 +1을 해줘야 해당달의 값을 얻는다.)
		strMonth = String.valueOf(calendar.get(Calendar.MONTH) + 1);

		// 일 얻기
		strDay = String.valueOf(calendar.get(Calendar.DATE));

		boolean bres = (strMonth.compareTo("1") == 0) | (strMonth.compareTo("2") == 0) | (strMonth.compareTo("3") == 0) | (strMonth.compareTo("4") == 0)
				| (strMonth.compareTo("5") == 0) | (strMonth.compareTo("6") == 0) | (strMonth.compareTo("7") == 0) | (strMonth.compareTo("8") == 0)
				| (strMonth.compareTo("9") == 0);

		if (bres) {
			strMonth = "0" + strMonth;
		}

		bres = (strDay.compareTo("1") == 0) | (strDay.compareTo("2") == 0) | (strDay.compareTo("3") == 0) | (strDay.compareTo("4") == 0)
				| (strDay.compareTo("5") == 0) | (strDay.compareTo("6") == 0) | (strDay.compareTo("7") == 0) | (strDay.compareTo("8") == 0)
				| (strDay.compareTo("9") == 0);

		if (bres) {
			strDay = "0" + strDay;
		}

		strDate = strYear + strMonth + strDay;

		return strDate;
	}

	/**
	 * 
	 * 바이트 순서를 바꾼다.
	 * 
	 * <pre>
	 * JAVA의 기본 엔디안이 빅 엔디안이므로 비트를 왼쪽으로 8비트씩 이동한 후 교체해줌
	 * </pre>
	 * 
	 * @param x
	 *            short형
	 * @return
	 */

	public short swap(short x) {
		return (short) ((x << 8) | ((x >> 8) & 0xFF));
	}

	/**
	 * 
	 * 바이트 순서를 바꾼다.
	 * 
	 * <pre>
	 * JAVA의 기본 엔디안이 빅 엔디안이므로 비트를 왼쪽으로 8비트씩 이동한 후 교체해줌
	 * </pre>
	 * 
	 * @param x
	 *            char형
	 * @return
	 */
	
	public char swap(char x) {
		return (char) ((x << 8) | ((x >> 8) & 0xFF));
	}

	/**
	 * 
	 * 바이트 순서를 바꾼다.
	 * 
	 * <pre>
	 * JAVA의 기본 엔디안이 빅 엔디안이므로 비트를 왼쪽으로 8비트씩 이동한 후 교체해줌.
	 * 하나의 int형에 2개의 short 자료형 (2bytes)를 저장
	 * 
	 * ex. 0x12345678 -> 0x56781234 -> 0x78563412
	 * -- 자료형 int는 4byte(32bit)
	 * short는 2byte(16bit)
	 * </pre>
	 * 
	 * @param x
	 *            int형
	 * @return
	 */
	public int swap(int x) {
		return (swap((short) x) << 16) | ((swap((short) (x >> 16))) & 0xffff);
	}

	/**
	 * 
	 * 바이트 순서를 바꾼다.
	 * 
	 * <pre>
	 * JAVA의 기본 엔디안이 빅 엔디안이므로 비트를 왼쪽으로 8비트씩 이동한 후 교체해줌.
	 * 하나의 long 자료형에 2개의 int 자료형 (4bytes)를 저장
	 * 
	 * ex. 0x1234567890ABCDEF -> 0x90ABCDEF12345678 -> 0xEFCDAB9078563412
	 * -- 자료형 long는 8byte(64bit)
	 * int는 4byte(32bit)
	 * </pre>
	 * 
	 * @param x
	 *            long형
	 * @return
	 */
	public long swap(long x) {
		return (((long) swap((int) x)) << 32) | (((swap((int) (x >> 32))) & 0xffffffffL));
	}

	/**
	 * 
	 * 바이트 순서를 바꾼다.
	 * 
	 * <pre>
	 * JAVA의 기본 엔디안이 빅 엔디안이므로 비트를 왼쪽으로 8비트씩 이동한 후 교체해줌
	 * </pre>
	 * 
	 * @param x
	 *            float형
	 * @return
	 */
	public float swap(float x) {
		return Float.intBitsToFloat(swap(Float.floatToRawIntBits(x)));
	}

	/**
	 * 
	 * 바이트 순서를 바꾼다.
	 * 
	 * <pre>
	 * JAVA의 기본 엔디안이 빅 엔디안이므로 비트를 왼쪽으로 8비트씩 이동한 후 교체해줌
	 * </pre>
	 * 
	 * @param x
	 *            double형
	 * @return
	 */
	public double swap(double x) {
		return Double.longBitsToDouble(swap(Double.doubleToRawLongBits(x)));
	}

	/**
	 * 파일 복사
	 * 
	 * @param srcPath
	 *            원본경로
	 * @param destPath
	 *            타겟경로
	 * @return
	 */
	public int CopyFile(String srcPath, String destPath) {
		long beforeTime = System.currentTimeMillis();

		BufferedInputStream fis = null;
		BufferedOutputStream fos = null;

		try {
			File srcFile = new File(srcPath);
			if (srcFile.exists() == false) {
				return -31;
			}
			fis = new BufferedInputStream(new FileInputStream(srcPath));
			File destFile = new File(destPath);
			fos = new BufferedOutputStream(new FileOutputStream(destFile));
			byte[] readBuf = new byte[1024];

			int nRead;
			while ((nRead = fis.read(readBuf)) != -1) {
				fos.write(readBuf, 0, nRead);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -61;
		} finally {
			try {
				if (fis != null) {
					fis.close();
					fis = null;
				}
				if (fos != null) {
					fos.close();
					fos = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return -61;
			}
		}

		long afterTime = System.currentTimeMillis();

		Log.getInstance().out("[COPYFILE][SIZE]" + new File(srcPath).length() + "[STIME]" + beforeTime + "[ETIME]" + afterTime + "[TIME]" + (afterTime - beforeTime));

		return 0;
	}

	/**
	 * 현재 시간 구하기
	 * 
	 * @return
	 */
	public String currentTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date currentTime_1 = new Date();
		String strTime = "";
		strTime = formatter.format(currentTime_1);
		return strTime;
	}

	/**
	 * 파일이 암호화 파일인지 검사한다.
	 * 
	 * @param strFile
	 *            파일 명
	 * @return 1:암호화 파일, 0:암호화 파일 아님, -1:읽기 실패
	 */
	public int isEncryptFile(String strFile) {
		byte[] inData = new byte[128];

		try {
			int nSize = 0;
			File inFile = new File(strFile);
			FileInputStream inStream = new FileInputStream(inFile);
			nSize = inStream.read(inData, 0, 10);
			if (nSize == 10) {
				String CheckBuf = new String(inData, 0, 10);
				if (isEncHeadString(CheckBuf)) {
					inStream.close();
					return 1;
				}
				inStream.close();
			} else {
				inStream.close();
				return -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

		return 0;
	}

	/***
	 * 파일이 지원되는 형식의 파일인지 검사한다.
	 * 
	 * @param strSrcPath
	 *            확장자를 검사할 파일명
	 * @return 1:성공, 0:실패
	 */
	public int CheckExtensionSupportFile(String strSrcPath) {
		String strBufferstrSrcPath = null; // 소스파일 이름
		String strExtData = null; // 파일 확장자 타입
		String strBufferStrExtData = null; // 파일확장자타입
		String strTokenStrExtData = null; // 확장자 String 파싱을 위한 토큰
		String lastToken = null; // 파일명의 마지막 토큰(확장자)

		strBufferstrSrcPath = strSrcPath;

		try {
			strExtData = pManager.readString("ExtensionList", "");
		} catch (Exception e) {
			return 0;
		}

		StringTokenizer strTokenizer = new StringTokenizer(strBufferstrSrcPath, ".");
		while (strTokenizer.hasMoreElements()) {
			lastToken = strTokenizer.nextToken();
		}

		/* ToLowerCase : 파일 명의 확장자를 소문자화 */
		lastToken = lastToken.toLowerCase();

		/* 지원되는 확장자 파일 목록을 지원확장자파일리스트에 저장 */
		strBufferStrExtData = strExtData;
		/* 지원 확장자 파일 목록을 ';' 단위로 파싱 */
		StringTokenizer strFileListTokenizer = new StringTokenizer(strBufferStrExtData, ";");

		while (strFileListTokenizer.hasMoreElements()) {
			strTokenStrExtData = strFileListTokenizer.nextToken();
			if (lastToken.compareTo(strTokenStrExtData) == 0) {
				return 1;
			}

		}
		return 0;
	}

	/**
	 * 암호화 파일의 암호화 종류 얻기
	 * 
	 * @param strFile
	 *            파일 명
	 * @return int 0, 1, 2:암호화 종류, -31:파일 없음, -36:잘못된 EnType, -1:읽기 실패
	 */
	public int DSEncType(String strFile) {
		byte[] inData = new byte[128];

		try {
			int nSize = 0;
			File inFile = new File(strFile);
			
			if (!inFile.exists()) return -31;
			
			FileInputStream inStream = new FileInputStream(inFile);
			nSize = inStream.read(inData, 0, 10);
			if (nSize == 10) {
				String CheckBuf = new String(inData, 0, 10);
				if (CheckBuf.compareTo(SLDsFile.EncHead002) == 0) {
					inStream.close();
					return 0;
				}
				if (CheckBuf.compareTo(SLDsFile.EncHead003) == 0) {
					inStream.close();
					return 1;
				}
				if (CheckBuf.compareTo(SLDsFile.EncHead004) == 0) {
					inStream.close();
					return 2;
				}
				inStream.close();
				return -36;
			} else
				inStream.close();

		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return -1;
	}

	/**
	 * 암호화 헤더인지 아닌지 검사
	 * 
	 * @param headString
	 * @return
	 */
	public boolean isEncHeadString(String headString) {
		boolean ret = false;

		if (headString.compareTo(SLDsFile.EncHead002) == 0 || headString.compareTo(SLDsFile.EncHead003) == 0 || headString.compareTo(SLDsFile.EncHead004) == 0)
			ret = true;
		else
			ret = false;

		return ret;
	}

	/**
	 * 파일경로의 끝에 구분자를 추가한다.
	 * 
	 * @param filename
	 *            파일명
	 * @return
	 */
	public String addSeparator(String filename) {
		if (filename == null)
			return null;

		if (!(filename.endsWith("/") || filename.endsWith("\\")))
			return filename + "/";

		return filename;
	}

	/**
	 * 파일이 SOM 파일인지 아닌지 확인한다.
	 * 
	 * @param filepath
	 * @return
	 */
	public boolean isSOMFile(String filepath) {
		int sft = getSOMFileType(filepath);
		if (sft != 0 && sft != 1 && sft != 2)
			return false;
		else
			return true;
	}

	/**
	 * 파일의 SOM 타입을 알아낸다.
	 * 
	 * @param filepath
	 *            파일경로명
	 * @return 일반 SOM : 0, OLE SOM : 1, 단순 SOM : 2, 기타 : -1
	 */
	public int getSOMFileType(String filepath) {
		byte[] inData = new byte[128];
		FileInputStream fis = null;

		try {
			fis = new FileInputStream(new File(filepath));
			if (fis.skip(1000) != 1000)
				return -1;

			if (fis.read(inData, 0, 17) != 17)
				return -1;

			String somString = new String(inData, 0, 17);

			if (somString.compareTo("SOMDOCUMENTNORMAL") == 0)
				return 0;
			else if (somString.compareTo("SOMDOCUMENTOLESOM") == 0)
				return 1;
			else if (somString.compareTo("SOMDOCUMENTSIMPLE") == 0)
				return 2;

		} catch (Exception e) {
			Log.getInstance().out(e);
		} finally {
			try {
				if (fis != null) {
					fis.close();
					fis = null;
				}
			} catch (Exception e) {
			}
		}

		return -1;
	}

	/** ***********************************************************************************************************************************************************************************************
	 * UUID 생성
	 * 
	 * @param uuid
	 *            생성된 UUID를 받을 버퍼 {8-4-4-4-12} 형태
	 **************************************************************************************************************************************************************************************************/
	public void MakeUuid(byte[] uuid) {
		String dateText = new String();

		SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmm");
		Date date = new Date();
		dateText = formatter.format(date);
		byte[] szSystemTime = new byte[10];
		memSet(szSystemTime, 0, 10);
		szSystemTime = dateText.getBytes();

		// 난수 생성
		byte[] uuid1 = new byte[8]; // random key 8자리
		byte[] uuid2 = new byte[4]; // random key 4자리
		byte[] uuid3 = new byte[4]; // random key 4자리
		byte[] uuid4 = new byte[4]; // random key 4자리
		byte[] uuid5 = new byte[12]; // random key 12자리
		generateKey(uuid1, 8);
		generateKey(uuid2, 4);
		generateKey(uuid3, 4);
		generateKey(uuid4, 4);
		generateKey(uuid5, 12);

		// '{' + random + 구분자(-) + ... + '}'
		uuid[0] = 0x7b;
		memCopy(uuid1, 8, uuid, 1);
		uuid[9] = 0x2d;
		memCopy(uuid2, 4, uuid, 10);
		uuid[14] = 0x2d;
		memCopy(uuid3, 4, uuid, 15);
		uuid[19] = 0x2d;
		memCopy(uuid4, 4, uuid, 20);
		uuid[24] = 0x2d;
		memCopy(uuid5, 12, uuid, 25);
		uuid[37] = 0x7d;
	}
}
