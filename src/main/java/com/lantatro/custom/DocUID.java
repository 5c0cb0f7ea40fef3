package com.lantatro.custom;

import com.lantatro.crypto.Has160;
import com.lantatro.crypto.SCBase64;
import com.lantatro.util.PropertyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DocUID {
	
	private static class Holder {
		public static DocUID instance = new DocUID();
	}
	
	private final SecureRandom random = new SecureRandom();
	
	private DocUID() {
	}
	
	public static DocUID getInstance() {
		return Holder.instance;
	}
    
    /**
     * Local MAC 주소를 사용하여 유일 번호를 생성하는 함수
     * @param prefix
     * @return
     */
    public byte[] MakeDocumentUID(String prefix) {
    	return MakeDocumentUIDEx(prefix, 0);
    }
    
    /**
     * prefix 뒤에 최대 32자리 유일 번호를 붙여서 생성하는 함수
     * 
     * 생성 순서는 <br>
     * 1) 날짜 + WriterID + 로컬 MAC + 난수 <br>
     * 또는 <br> 			
     * 2) 날짜 + WriterID + 프로퍼티의 더미 MAC주소 + 난수 <br>
     * 를 HAS-160으로 해시하고, base64 인코딩 후 특수문자를 치환한다.
     *
     * @param prefix
     * 
     * @param nWithoutMAC 0 : 로컬 MAC주소사용, 그 외: 더미 MAC주소사용 
     * @return
     */
    public byte[] MakeDocumentUIDEx(String prefix, int nWithoutMAC) {
        String docUID = GetDateTime();
        docUID += GetWriterID();
        if(nWithoutMAC == 0)		docUID += GetLocalMacAddress();	// 로컬 MAC주소 사용
        else						docUID +=  PropertyManager.getInstance().readString("autoGenDummyMac", "000000000000");  // 더미 MAC주소사용
        docUID += random.nextLong();	// 같은 밀리초에 만든 번호도 서로 다르도록
        
        // docUID 값을 해시함수를 이용하여 해시값을 구함
        docUID = new String(has160(docUID), Charset.forName("MS949"));
        
        // docUID를 BASE64 인코딩
        docUID = new String(SCBase64.encode(docUID.getBytes()));
        
        // docUID에서 '='를 제거하고 '+', '/'를 '-', '_'로 치환함.
        docUID = replaceCharacters(docUID);
        
        // docUID의 길이가 32보다 긴 경우 앞 32글자만 사용
        if(docUID.length() > 32) {
            docUID = docUID.substring(0, 32);
        }
        
        if(prefix.length() > 0) {
            docUID = prefix + docUID;
        }
        
        return docUID.getBytes();
    }

    
    /**
     * Local MAC주소를 사용하지 않는 UID 생성 함수
     * 
     * @param prefix
     * @return
     */
    public byte[] MakeDocumentUIDWithoutMAC(String prefix) {
    	return MakeDocumentUIDEx(prefix, 1);
    }

    /**
     * 현재 날짜 및 시간을 반환한다.
     * @return 날짜 + 시간
     */
    private String GetDateTime() {
        
        // 날짜 및 시간을 구한다.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        
        return dateFormat.format(new Date());
    }

    /**
     * Writer ID를 반환한다.
     * @return Writer ID
     */
    private String GetWriterID() {
        
        PropertyManager pManager = PropertyManager.getInstance();
        
        // 프로퍼티에서 Writer ID를 구한다.
        String writerID = pManager.readString("WriterID", "Acme");
        writerID = writerID.toUpperCase();

        return writerID;        
    }
        
    /**
     * '=' 문자를 제거하고 '+', '/' 문자를 '-', '_'로 치환한다.
     * @param input - 대상 문자열
     * @return 치환된 문자열
     */
    private String replaceCharacters(String input) {
        
        String replacedString;
        
        replacedString = input.replace("=", "");
        replacedString = replacedString.replace("+", "-");
        replacedString = replacedString.replace("/", "_");
        
        return replacedString;
    }    

    /**
     * HAS-160 알고리즘을 사용해서 입력 문자열의 해시값을 반환한다.
     * @param input 해시 대상 문자열
     * @return HAS-160 결과값
     */
    private byte[] has160(String input) {
        Has160 md = new Has160();
        
        byte[] inputBytes = input.getBytes();
        md.update(inputBytes, 0, inputBytes.length);
        return md.digest();
    }
    
    private String GetLocalMacAddress(){
    	String macAddress = PropertyManager.getInstance().readString("autoGenDummyMac", "000000000000");
    	
    	try {
        
            InetAddress ip = InetAddress.getLocalHost();
            	
            NetworkInterface network = NetworkInterface.getByInetAddress(ip);
            byte[] mac = network.getHardwareAddress(); 
            StringBuilder sb = new StringBuilder(); 
            
            for(int i=0;i<mac.length;i++){ 
                sb.append(String.format("%02X", new Byte(mac[i]))); 
            }       
            
            macAddress = sb.toString();
            
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (SocketException e){
            e.printStackTrace();
        }
        catch(Exception e){
            
        }

        // MAC주소를 구하지 못하면 프로퍼티의 더미 MAC주소 사용
        if(macAddress.equals("") || macAddress == null) {
            macAddress = PropertyManager.getInstance().readString("autoGenDummyMac", "000000000000");
        }
           
        return macAddress;
    }
}
