package com.lantatro.sckm;

import com.lantatro.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

@SuppressWarnings("unused")
public class SCKMClient {

  private Socket	socket;
  private String	ip;
  private int	port;
  private boolean ssl;

  
  protected Log	sckmLog;
  
  /**
   * 인증서에 대한 무결성체크를 하지 않는 SSLContext 객체 생성.
   * 
   */
  private static SSLContext sSSLClientContextNotTrustProcess = null;
  
  static {
  
    try {
 	  	// Create a trust manager that does not validate certificate chains
  	  	TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
  	  		public java.security.cert.X509Certificate[] getAcceptedIssuers() {return null;}
  	  		public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException{  }
  	  		public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException{  }
 	  	}	};	
        // Install the all-trusting trust manager
        sSSLClientContextNotTrustProcess = SSLContext.getInstance("TLS");
        sSSLClientContextNotTrustProcess.init(null, trustAllCerts, null);
    } catch(Throwable t) {
    	t.printStackTrace();
    }
  }
  
  
  
  
  /**
   * 생성자
   * 
   * @param ip                  ip
   * @param port                port
   */
  public SCKMClient(String ip, int port)  {
    this(ip, port, false);
  }
  
  public SCKMClient(String ip, int port,boolean ssl){
	  this.ip = ip;
	  this.port= port;   
	  this.ssl = ssl;
	  this.sckmLog = Log.getInstance();   
  }

  /**
   * 서버 접속
   * 
   * @throws Exception
   */
  public void connect() throws Exception {
	  
    sckmLog.out("DEBUG", "==================================================");  
    if(ssl){
    	sckmLog.out("AKS SSL connect (" + this.ip + ", " + this.port + ")");
	    SocketAddress sockaddr = new InetSocketAddress(ip, port);
   		SSLSocketFactory factory = sSSLClientContextNotTrustProcess.getSocketFactory();

    	this.socket = factory.createSocket();
    	this.socket.connect(sockaddr);
    }
    else{
    	sckmLog.out("AKS connect (" + this.ip + ", " + this.port + ")");
    	this.socket = new Socket(this.ip, this.port);}
  }

  /**
   * 서버와 접속 끊기
   */  
  public void disconnect() throws Exception {
    sckmLog.out("AKS disconnect (" + this.ip + ", " + this.port + ")");

    this.socket.close();
    this.socket = null;
  }

  /**
   * socket 연결여부  Mehtod
   * 
   * @return boolean
   */      
  public boolean isConnected() {
    if (this.socket == null) 
    	return false;
    else
    	return true;
  }
  
  /**
   * socket 반환 Mehtod
   * 
   * @return Socket
   */      
  public Socket getSocket() {
    return this.socket;
  }
  
  /**
   * 데이터 전송 Method
   * 
   * @param packetData 전송하고자 하는 Data
   */   
  public void sendPacket(byte[] packetData) {
    sckmLog.out("SCKMClient - sendPacket");

    DataOutputStream dos = null;

    try {
      dos = new DataOutputStream(this.socket.getOutputStream());
      dos.write(packetData, 0, packetData.length);
      dos.flush();
      dos = null;
    }
    catch (IOException ioe) {
      sckmLog.out(ioe);
    }
  }
  
  /**
   * 데이터 수신 Method
   * 
   * @return byte[]
   */     
  public byte[] receivePacket() {
    sckmLog.out("SCKMClient - receivePacket");

    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    try {
      DataInputStream dis = new DataInputStream(this.socket.getInputStream());
      byte[] bBuf = new byte[1024];

      int readCount;

      while ((readCount = dis.read(bBuf)) != -1) {       	
    	  baos.write(bBuf, 0, readCount);
      }

      dis = null;
    }
    
    catch (SocketException se) {
      sckmLog.out(se);
    }
    catch (IOException ioe) {
      sckmLog.out(ioe);
    }
    finally {
    }

    return baos.toByteArray();
  }
  
  
  

  public InputStream toInputStream() {
	    sckmLog.out("SCKMClient - toInputStream");
	    DataInputStream dis = null;
	    try {
		      dis = new DataInputStream(this.socket.getInputStream());
		}
	    catch (Exception e) {
	      sckmLog.out(e);
	    }
	    return dis;
  }
}
