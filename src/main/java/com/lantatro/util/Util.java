package com.lantatro.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Util {
	private static final String LOCAL_HOSTNAME = "/127.";
	
	private static class Holder {
		public static Util instance = new Util();
	}
	
	private Util() {}
	
	public static Util getInstance() {
		return Holder.instance;
	}
	
	/**
	 * 
	 * Fuction Name : getBytes
	 * Function Describe : 바이트 파라메터를 스트링 변환 지정된 인코딩 형식을 사용해서 돌려주기
	 * @param	msg		byte[]
	 * @param	enc		charSet
	 * @return	byte[]
	 */
	public byte[] getBytes(byte [] msg, String enc) {
		return getBytes(new String(msg), enc);
	}
	
	/**
	 * 
	 * Fuction Name : getBytes
	 * Function Describe : 스트링 파라메터를 지정된 인코딩 형식을 사용해서 돌려주기 (실패 시 기본 인코딩)
	 * @param	msg		스트링
	 * @param	enc		charSet
	 * @return	byte[]
	 */
	public byte[] getBytes(String msg, String enc) {
		try {
			if(enc.length() > 0) {
				return msg.getBytes(enc);
			}
		} catch (UnsupportedEncodingException e) {}
		return msg.getBytes();	
	}

	/**
	 * 
	 * Fuction Name : getString
	 * Function Describe : 인풋 스트림을 data 길이 만큼 읽고, 스트링으로 반환함
	 * @param	ins		인풋스트림
	 * @param	data	data 길이
	 * @return	String
	 */
	public String getString(InputStream ins, int data) {
		return new String(getByte(ins, data));
	}
	
	/**
	 * 
	 * Fuction Name : getByte
	 * Function Describe : 인풋 스트림을 readLen 길이 만큼 읽고, 바이트로 반환함
	 * @param	ins		인풋스트림
	 * @param	readLen	읽을 길이
	 * @return	byte[]
	 */
	public byte[] getByte(InputStream ins, int readLen) {
		byte[] tBuf = new byte[readLen];
		int blockCount = tBuf.length / 1024;
		try{
			int i = 0;
			for (i = 0; i < blockCount; i++)
				if (ins.readNBytes(tBuf, (i * 1024), 1024) < 1024)
					break;
			if(tBuf.length % 1024 != 0)
				ins.readNBytes(tBuf, (i * 1024), tBuf.length%1024);
		} catch(Exception e) {
			e.printStackTrace();
			return new byte [0];
		}
		return tBuf;
	}
	
	/**
	 * 
	 * Fuction Name : getInt
	 * Function Describe : 인풋 스트림을 읽고 4Byte를 정수로 변환
	 * @param	ins		인풋스트림
	 * @return	int
	 */
	public int getInt(InputStream ins) {
		byte [] tBuf = new byte[4];
		int data = 0;
		try {
			ins.readNBytes(tBuf, 0, 4);
		} catch (Exception e) {
			e.printStackTrace();
			return data;
		}
		data = byteArrayToInt(tBuf, 0);
		return data;	
	}
	
	public boolean compare(byte[] b1, byte[] b2){
		if(b1.length != b2.length)
			return false;
		
		for(int i=0; i < b1.length; i++){
			if(b1[i] != b2[i])
				return false;
		}
		
		return true;
	}

	/**
	 * 
	 * Fuction Name : swap
	 * Function Describe : byte swap 변환
	 * @param	x		byte shift 되는 값 
	 * @return	short
	 */	
	
	public short swap(short x) {
	   return (short) (((x >> 8) & 0xff) | (x << 8));
	}
	
	/**
	 * 
	 * Fuction Name : swap
	 * Function Describe : byte swap 변환
	 * @param	x		byte shift 되는 값 
	 * @return	char
	 */	
	public char swap(char x) {
	   return (char) (((x >> 8) & 0xff) | (x << 8));
	}
	
	/**
	 * 
	 * Fuction Name : swap
	 * Function Describe : byte swap 변환
	 * @param	x		byte shift 되는 값 
	 * @return	int
	 */	
	public int swap(int x) {
		return (swap((short) x) << 16) | (swap((short) (x >> 16)) & 0xFFFF);
	}
	
	/**
	 * 
	 * Fuction Name : swap
	 * Function Describe : byte swap 변환
	 * @param	x		byte shift 되는 값 
	 * @return	long
	 */	
	public long swap(long x) {
		return (((long) swap((int) x)) << 32) | (swap((int) (x >> 32)) & 0xFFFFFFFFL);
	}
	
	/**
	 * 
	 * Fuction Name : swap
	 * Function Describe : byte swap 변환
	 * @param	x		byte shift 되는 값 
	 * @return	float
	 */	
	public float swap(float x) {
		return Float.intBitsToFloat(swap(Float.floatToRawIntBits(x)));
	}
	
	/**
	 * 
	 * Fuction Name : swap
	 * Function Describe : byte swap 변환
	 * @param	x		byte shift 되는 값 
	 * @return	double
	 */	
	public double swap(double x) {
		return Double.longBitsToDouble(swap(Double.doubleToRawLongBits(x)));
	}
	
	/**
	 * 
	 * Fuction Name : xor
	 * Function Describe : xor연산으로 바이트 바꾸기
	 * @param	b1, b2		byte[]
	 * @return	byte[]
	 */	
	public byte[] xor(byte [] b1, byte [] b2) {
		if(b1 == null || b2 == null || b1.length == 0 || b1.length != b2.length)
			return new byte[0];
		byte [] b = new byte[b1.length];
		for(int i=0; i<b1.length; i++) {
			b[i] = (byte)(b1[i] ^ b2[i]);
		}
		return b;
	}

	/**
	 * 
	 * Fuction Name : intsToBytes
	 * Function Describe : 정수를 바이트배열(리틀 엔디안)로 변환후 반환
	 * @param	nData		int 값
	 * @return	byte[]
	 */	
	public byte[] intsToBytes(int nData) {
		int data[] = new int[1];
        byte[] bytes = new byte[4 * data.length];
		data[0] = nData;

        for (int i=0; i<bytes.length; i++) {
                bytes[i] = (byte)( data[i/4] >>> ((i%4)*8) & 0xff );
        }
        return bytes;
    }

	/**
	 * 
	 * Fuction Name : intsToBytes
	 * Function Describe : 정수를 바이트배열로 변환후 반환, 엔디안 변환 적용
	 * @param	integer		int 값
	 * @param	useBigendian	bool
	 * @return	byte[]
	 */	
	public byte[] intsToBytes(int integer, boolean useBigendian){
		if (useBigendian)
			return intsToBytes(swap(integer));
		return intsToBytes(integer);			
	}		

	/**
	 * 
	 * Fuction Name : byteArrayToInt
	 * Function Describe : 바이트 배열을 정수로 변환
	 * @param	byteArray		바이트 배열
	 * @param	pos			pos
	 * @return	int
	 */	
	public int byteArrayToInt(byte[] byteArray, int pos) {
		int n1 = i2b(byteArray[pos]);
		int n2 = i2b(byteArray[pos + 1]) * 256;
		int n3 = i2b(byteArray[pos + 2]) * 256 * 256;
		int n4 = i2b(byteArray[pos + 3]) * 256 * 256 * 256;
		int nSum = n1 + n2 + n3 + n4;
		return nSum;
	}

	/**
	 * 
	 * Fuction Name : byteArrayToInt
	 * Function Describe : 바이트 배열을 정수로 변환, 바이트 배열 0 위치 부터!!
	 * @param	byteArray		바이트 배열
	 * @return	int
	 */	
	public int byteArrayToInt(byte[] byteArray) {
		return byteArrayToInt(byteArray, 0);
	}
	
	/**
	 * 
	 * Fuction Name : byteArrayToInt
	 * Function Describe : 바이트 배열을 정수로 변환
	 * @param	byteArray		바이트 배열
	 * @param	isEndian		bool
	 * @return	int
	 */	
	public int byteArrayToInt(byte[] byteArray, boolean isEndian){
		if (isEndian){
			return swap(byteArrayToInt(byteArray, 0));	
		} else
			return byteArrayToInt(byteArray, 0);
	}
	
    /**
	 * 
	 * Fuction Name : i2b
	 * Function Describe : byte를 부호 없는 정수(0~255)로 변환
	 * @param	b		byte
	 * @return	int
	 */	
	private int i2b(byte b) {
		int n = b;
		if (n < 0) {
			b &= 0x7f;
			n = b;
			n += 128;
		}
		return n;
	}

	/**
	 * 
	 * Fuction Name : getSystemIP
	 * Function Describe : 시스템 IP 인터넷 주소를 스트링으로 받아서 바이트 배열로 반환
	 * @param	ip		IP주소
	 * @return	byte[]
	 */	
	public byte[] getSystemIP(String ip) {
		byte[] systemIP = new byte[16];
		try {
			StringTokenizer st = new StringTokenizer(ip, ".");
			byte[] address = new byte[st.countTokens()];
			for (int i = 0; st.hasMoreTokens();) {
				address[i++] = Integer.valueOf(st.nextToken()
						.trim()).byteValue();
			}
			for (int i = 0; i < address.length; i++) {
				byte[] tBuf = intsToBytes(i2b(address[i]));
				System.arraycopy(tBuf, 0, systemIP, i * 4, tBuf.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return systemIP;
	}
	
	private InetAddress getLocalHost(int idx) throws UnknownHostException {
		ArrayList<byte[]> ipList = new ArrayList<byte[]>();
		InetAddress ia = InetAddress.getLocalHost();
		if (ia.toString().indexOf(LOCAL_HOSTNAME) == -1 && idx <= 0)
			return ia;
		try {
			int curIdx=0;
			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			while(nis.hasMoreElements()) {
				NetworkInterface ni = nis.nextElement();
				Enumeration<InetAddress> ias = ni.getInetAddresses();
				while(ias.hasMoreElements()) {
					ia=ias.nextElement();
					if(ia.toString().indexOf(LOCAL_HOSTNAME) == -1 && !ia.isLoopbackAddress()) {
						Pattern p=Pattern.compile("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}");	
						Matcher m=p.matcher(ia.toString());
						if(m.find()) { 
							if(++curIdx >= idx && !ipList.contains(ia.getAddress())) {
								ipList.clear();
								return ia;
							} else 
								ipList.add(ia.getAddress());
						}
					}
				}
			}
		} catch (SocketException e) {}
		ipList.clear();
		if(idx != 0)
			throw new UnknownHostException();
		return InetAddress.getLocalHost();	
	}
	
	/**
	 * 
	 * Fuction Name : getSystemIP
	 * Function Describe : 시스템 IP 인터넷 주소를 반환
	 * @return		byte[]
	 */	
	public byte[] getSystemIP() {
		byte[] systemIP = new byte[16];
		try {
			InetAddress ia = getLocalHost(0);  
			byte[] address = ia.getAddress();
			for (int i = 0; i < address.length; i++) {
				byte[] tBuf = intsToBytes(i2b(address[i]));
				System.arraycopy(tBuf, 0, systemIP, i * 4, tBuf.length);
			}
		} catch (UnknownHostException e) {}
		return systemIP;
	}
	
	/**
	 * 
	 * Fuction Name : getSystemIP
	 * Function Describe : 시스템 IP 인터넷 주소를 반환
	 * @param	idx		주소 인덱스
	 * @return		byte[]
	 */	
	public byte[] getSystemIP(int idx) {
		byte[] systemIP = new byte[16];
		try {
			InetAddress ia = getLocalHost(idx);
			byte[] address = ia.getAddress();
			for (int i = 0; i < address.length; i++) {
				byte[] tBuf = intsToBytes(i2b(address[i]));
				System.arraycopy(tBuf, 0, systemIP, i * 4, tBuf.length);
			}
			return systemIP;
		} catch (UnknownHostException e) {
			return null;
		}
	}

	/**
	 * 
	 * Fuction Name : getHostAddress
	 * Function Describe : HOST 인터넷 주소를 반환
	 * @return	String
	 */	
	public String getHostAddress() {
		InetAddress ia = null;
		try {
			ia = getLocalHost(0);
		} catch (UnknownHostException e) {
			return new String();
		}
		return ia.getHostAddress();
	}

	/**
	 * 
	 * Fuction Name : getTimeInMillis
	 * Function Describe : 시스템의 millisecond 시간
	 * @return	long
	 */	
	public long getTimeInMillis() {
		Calendar calendar = Calendar.getInstance();
		long curTime = calendar.getTime().getTime();
		return curTime;
	}
	
	/**
	 * 
	 * Fuction Name : getTimeInMillis
	 * Function Describe : 스트링을 날짜로 변환해서 millisecond 시간 리턴
	 * @param	dateString		String
	 * @return	long
	 */	
	public long getTimeInMillis(byte[] dateString) {
		try{
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
		    Date date = format.parse(new String(dateString));
		    return date.getTime(); 
		    
		}  catch (Exception e) {
			return 0;
		}
		
	}
	
	/**
	 * 
	 * Fuction Name : getDate
	 * Function Describe : 현재 날짜 리턴
	 * @return	byte[]
	 */	
	public byte[] getDate() {
		try{
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String dateString = formatter.format(new Date());
			return dateString.getBytes();
		}  catch (Exception e) {
			return new byte[20];
		}
	}
	
	/**
	 * 
	 * Fuction Name : getDate
	 * Function Describe : 현재 시간에 변경 값(초)을 더해서 리턴
	 * @param	time	long
	 * @return	byte[]
	 */	
	public byte[] getDate(long time) {
		try{
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = new Date();  
			date.setTime(date.getTime() + (time * 1000) );  
			String dateString = formatter.format(date);  
			return dateString.getBytes();
		}  catch (Exception e) {
			return new byte[20];
		}
	}

	/**
	 * 
	 * Fuction Name : getTimeToString
	 * Function Describe : 설정된 날짜 리턴
	 * @param	time	long
	 * @return	String
	 */	
	public String getTimeToString(long time) {
		try{
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = new Date(time);  
			String dateString = formatter.format(date);  
			return dateString;
		}  catch (Exception e) {
			return "";
		}
	}

	/**
	 * 
	 * Fuction Name : wideToByte
	 * Function Describe : UTF-16LE 바이트를 기본 인코딩 바이트로 변환
	 * @param	wide	byte[]
	 * @return	byte[]
	 */	
	public byte[] wideToByte(byte [] wide) {
		if(wide == null)
			return null;
		try {
			return new String(wide, "UTF-16LE").getBytes();
		} catch (UnsupportedEncodingException e) {
			return wide;
		}
	}

	/**
	 * 
	 * Fuction Name : getDateAfterNum
	 * Function Describe : 현재 일자가 지난 후 YYYYMMDD로 리턴
	 * @param	num	int		지난 일수
	 * @return	String
	 */	
	public String getDateAfterNum(int num) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, num);
		String year=String.valueOf(calendar.get(Calendar.YEAR));
		String month=String.valueOf(calendar.get(Calendar.MONTH)+1);
		String day=String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
		month = ("1".compareTo(month) == 0 | "2".compareTo(month)==0 |
				 "3".compareTo(month) == 0 | "4".compareTo(month)==0 |
				 "5".compareTo(month) == 0 | "6".compareTo(month)==0 |
				 "7".compareTo(month) == 0 | "8".compareTo(month)==0 |
				 "9".compareTo(month) == 0)? "0" + month : month;
		day = ("1".compareTo(day) == 0 | "2".compareTo(day)==0 |
			   "3".compareTo(day) == 0 | "4".compareTo(day)==0 |
			   "5".compareTo(day) == 0 | "6".compareTo(day)==0 |
			   "7".compareTo(day) == 0 | "8".compareTo(day)==0 |
			   "9".compareTo(day) == 0)? "0" + day : day;
		return year+month+day;
	}
	
	/**
	 * 
	 * Fuction Name : currentTime
	 * Function Describe : 현재 시간 리턴
	 * @return	String
	 */	
	public String currentTime() {
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
		Date currentTime_1 = new Date();
		String strTime = "";
		strTime = formatter.format(currentTime_1);
		return strTime;
	}

	/**
	 * 
	 * Fuction Name : isEncHeadString
	 * Function Describe : 암호화된 헤더 문자열의 형식이 맞는지 체크
	 * @param	headString	String
	 * @return	boolean
	 */	
	public boolean isEncHeadString(String headString) {
		boolean ret = false;
		if(headString.compareTo("SCDSA00200") == 0 || headString.compareTo("SCDSA00300") == 0 || headString.compareTo("SCDSA00400") == 0)
			ret = true;
		return ret;
	}

	/**
	 * 
	 * Fuction Name : addSeparator
	 * Function Describe : 파일 경로 맨끝에 "/" 붙이기.
	 * @param	filename	String
	 * @return	String
	 */	
	public String addSeparator(String filename) {
		if(filename == null) return null;
		if(filename.endsWith("/") || filename.endsWith("\\")) 
			return filename;
		else 
			return filename + "/"; 
	}

	/**
	 * 
	 * Fuction Name : removeString
	 * Function Describe : 스트링을 token으로 split한 후 다시 반환(버퍼처리)
	 * @param	input		String
	 * @param	token	String
	 * @return	String
	 */	
	public String removeString(String input, String token){
		StringTokenizer st;
		st = new StringTokenizer(input, token);
		StringBuffer sb = new StringBuffer();
		while(st.hasMoreTokens()){
			sb.append(st.nextToken());
		}
		return sb.toString();
	}
	
	/**
	 * 
	 * Fuction Name : copyFile
	 * Function Describe : 파일을 복사하고 걸린 시간(ms)을 리턴, 실패 시 Long.MAX_VALUE
	 * @param	srcPath		String
	 * @param	dstPath		String
	 * @param	bufSize int
	 * @return	long
	 */	
	public long copyFile(String srcPath, String dstPath, int bufSize) {
		long beforeTime = System.currentTimeMillis();
		
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		
		try {
			bis = new BufferedInputStream(new FileInputStream(srcPath), bufSize);
			bos = new BufferedOutputStream(new FileOutputStream(dstPath), bufSize);
			int nRead = 0;
			byte[] readBuf = new byte[1024];
			
			if(!new File(srcPath).exists())
				return Long.MAX_VALUE;
			
			while((nRead = bis.read(readBuf)) != -1) {
				bos.write(readBuf, 0, nRead);
			}
			
		} catch(Exception e) {
			e.printStackTrace();
			return Long.MAX_VALUE;
		} finally {
			try {
				if(bis != null){
					bis.close();
					bis = null;
				}
				if(bos != null) {
					bos.close();
					bos = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		long afterTime = System.currentTimeMillis();
		System.out.println("[BUFFER_" + bufSize + "] [SIZE]" + new File(srcPath).length() 
				+ " [TIME]" + (afterTime - beforeTime));
		return (afterTime - beforeTime);
	}
	
	private Runtime runtime = Runtime.getRuntime();
	private long before = 0;
	private long after  = 0;
	
	/**
	 * 
	 * Fuction Name : checkMemory
	 * Function Describe : JVM 여유 메모리의 변화량을 출력
	 * @return	void
	 */	
	public void checkMemory() {
		before = after;
		after = runtime.freeMemory();
		System.out.println((after - before)+"("+runtime.freeMemory()+")");
	}

	/**
	 * 
	 * Fuction Name : toString
	 * Function Describe : 해시 테이블을 키를 붙여서 스트링으로 변형
	 * @param	hashtable Hashtable<String, byte[]>
	 * @return	String
	 */	
	public String toString(Hashtable<String, byte[]> hashtable) {
		StringBuffer sb = new StringBuffer();
		Enumeration<String> enums = hashtable.keys();
		while(enums.hasMoreElements()) {
			String id = enums.nextElement();
			sb.append(id + " : " + new String(hashtable.get(id)) + "\n");
		}
		return sb.toString();
	}

	/**  
	 * 
	 * toString
	 * 바이트 배열을 부호 없는 값의 ", " 구분 문자열로 변환
	 * 
	 * @param	values
	 * @return	String
	 */	
	public String toString(byte[] values) {
		String value = "";
		for (int i = 0; i < values.length; i++) {
			int unsigned = new Byte(values[i]).intValue();
			if(unsigned < 0)
				unsigned += 256;
			value += Integer.toString(unsigned);
			if(i != values.length -1)
				value += ", ";
		}
		return value;
   	}
}
