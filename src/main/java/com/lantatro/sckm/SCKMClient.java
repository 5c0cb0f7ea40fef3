/*
 * Opens a plain or TLS TCP connection to a host and port, writes byte packets and reads reply
 * bytes until the peer closes its side. connect must run before sendPacket, receivePacket,
 * toInputStream or getSocket have a socket to work on. disconnect closes the socket and sets the
 * field back to null, and isConnected reports that state. The TLS path uses one static SSLContext
 * shared by all instances, and each step is logged through the Log object from Log.getInstance.
 */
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

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

@SuppressWarnings("unused")
public class SCKMClient {

  private Socket	socket;
  private String	ip;
  private int	port;
  private boolean ssl;

  
  protected Log	sckmLog;
  
  /**
   * 기본 신뢰 저장소(JDK cacerts 또는 javax.net.ssl.trustStore)로 서버 인증서를 검증하는 SSLContext 객체.
   * 
   */
  private static SSLContext sSSLClientContext = null;
  
  static {
  
    try {
        // Verify server certificate chains with the default trust managers
        sSSLClientContext = SSLContext.getInstance("TLS");
        // Passing null for key managers, trust managers and random source makes JSSE use its
        // defaults.
        sSSLClientContext.init(null, null, null);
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
   		SSLSocketFactory factory = sSSLClientContext.getSocketFactory();

    	// The socket is created unconnected so the endpoint identification parameters are in place
    	// before the connection and handshake happen.
    	this.socket = factory.createSocket();
    	SSLParameters params = ((SSLSocket) this.socket).getSSLParameters();
    	// With "HTTPS" identification, the handshake fails unless the certificate matches the host
    	// that was given.
    	params.setEndpointIdentificationAlgorithm("HTTPS"); // server certificate must name ip
    	((SSLSocket) this.socket).setSSLParameters(params);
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

    // Requires a prior connect, since the socket field is null until then and again after this
    // method.
    this.socket.close();
    this.socket = null;
  }

  /**
   * socket 연결여부  Mehtod
   * 
   * @return boolean
   */      
  public boolean isConnected() {
    // Only checks the field, so a socket that the peer has already closed still counts as
    // connected until disconnect runs.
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
  public void sendPacket(byte[] packetData) throws IOException {
    sckmLog.out("SCKMClient - sendPacket");

    DataOutputStream dos = null;

    try {
      dos = new DataOutputStream(this.socket.getOutputStream());
      // Writes the whole array in one call; an empty array sends nothing but still flushes.
      dos.write(packetData, 0, packetData.length);
      dos.flush();
      dos = null;
    }
    catch (IOException ioe) {
      sckmLog.out(ioe);
      throw ioe;
    }
  }
  
  /**
   * 데이터 수신 Method
   * 
   * @return byte[]
   */     
  public byte[] receivePacket() throws IOException {
    sckmLog.out("SCKMClient - receivePacket");

    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    try {
      DataInputStream dis = new DataInputStream(this.socket.getInputStream());
      byte[] bBuf = new byte[1024];

      int readCount;

      // Blocks until read returns -1, meaning the peer closed its output; a 2500-byte reply may
      // arrive as reads of 1024, 1024 and 452 bytes.
      while ((readCount = dis.read(bBuf)) != -1) {       	
    	  baos.write(bBuf, 0, readCount);
      }

      dis = null;
    }
    
    catch (SocketException se) {
      sckmLog.out(se);
      throw se;
    }
    catch (IOException ioe) {
      sckmLog.out(ioe);
      throw ioe;
    }
    finally {
    }

    // Returns an empty array when the stream ends before any byte arrives.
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
	    // Returns null when getInputStream fails, after logging the exception.
	    return dis;
  }
}
