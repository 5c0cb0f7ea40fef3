package com.lantatro.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * <pre>
 *
 * <b>Description: </b>
 * Log를 레벨별로 파일에 기록한다.
 * 단일객체로 설계되었다.
 *
 * <b>Warning: </b>
 * 로그 필터에 의해 필터링이 되므로 Log.getInstance().out(Log.LOG_DEBUG, "Test");
 * 과 같이 사용하면 Log Msg를 Log Level에 맞게 필터링 할 수 있다.
 * </pre>
 */
public final class Log {

  /**
   * 로그의 필터의 구분자를 정의. 예를들어, ERROR, DEBUG 는 ERROR;DEBUG
   */
  public static final String DELIM = ";";

  public static final String LOG_MIN = "MIN";
  public static final String LOG_ERROR = "ERROR";
  public static final String LOG_WARNING = "WARNING";
  public static final String LOG_INFO = "INFO";
  public static final String LOG_DEBUG = "DEBUG";
  public static final String LOG_LIB = "LIB";
  public static final String LOG_MAX = LOG_ERROR + DELIM + LOG_WARNING + DELIM + LOG_INFO + DELIM + LOG_DEBUG + DELIM + LOG_LIB;
  public static final String LOG_DEFAULT = LOG_ERROR + DELIM + LOG_WARNING + DELIM + LOG_INFO;


  private Util util = null;
  private PropertyManager pManager = null;
  private Hashtable<String,String> hashtable = null;
  private boolean showLog = false;
  // Log FileName config '[Description] [Date].log'
  private String logFileName = "";


  private static class Holder {

    public static Log instance = new Log();

  }


  private  Log() {
    util = Util.getInstance();
    pManager = PropertyManager.getInstance();
    hashtable = new Hashtable<String,String>();
    setLogFilter(LOG_MAX);
  }


  /**
   *
   * <pre>
   * <b>Description: </b>
   *  유일한 Log객체를 반환한다. Singleton Pattern 구현에 사용된다.
   * </pre>
   *
   * @return
   */
  public static Log getInstance() {
    return Holder.instance;
  }


  /**
   *
   * <pre>
   * <b>Description: </b>
   *  출력할 Log레벨을 설정한다.
   *  LOG_MIN, LOG_ERROR, LOG_WARNING, LOG_INFO, LOG_DEBUG, LOG_LIB 가 있다.
   *  <option>setLogFilter("ERROR;DEBUG");
   *  설정에 의해 ERROR와 DEBUG 레벨에 해당되는 로그메시가 출력될 것이다.
   * </pre>
   *
   * @param filter
   */
  public void setLogFilter(String filter) {
    hashtable.clear();
    try {
      StringTokenizer st = new StringTokenizer(filter, DELIM);
      while (st.hasMoreTokens()) {
        String token = st.nextToken().trim();
        hashtable.put(token, token);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * <pre>
   * 로그의 문자열을 출력할때 디스플레이에 출력할지 여부를 설정한다.
   * </pre>
   *
   * @param showLog <b>Boolean</b>
   */
  public void setShowLog(boolean showLog) {
    this.showLog = showLog;
    out(LOG_DEBUG, "setShowLog() : " + this.showLog);
  }


  /**
   * <pre>
   * 로그 파일이름을 설정한다.
   * </pre>
   *
   * @param logFileName <b>String</b>
   */
  public void setLogFileName(String logFileName) {
    this.logFileName = logFileName;
    out(LOG_DEBUG, "setLogFileName() : " + this.logFileName);
  }


  /**
   * @param msg <b>String</b>
   */
  public void outHeadline(String msg) {
    _inputLog("" + msg + "", false);
  }


  /**
   * @param logLevel <b>String</b>
   * @param msg <b>String</b>
   * @param isWriteBlank <b>boolean</b>
   */
  public void out(String logLevel, String msg, boolean isWriteBlank) {
    if (isWriteBlank) {
      if (hashtable.containsKey(logLevel)) {
        _inputLog("\r\n", false);
      }
    }
    out(logLevel, msg);
  }


  /**
   *
   * <pre>
   * 디폴트 레벨 디버그로 int형 데이터 출력.
   * </pre>
   *
   * @param msg <b>int</b>
   */
  public void out(int msg) {
    out(LOG_DEBUG, Integer.toString(msg));
  }


  /**
   *
   * <pre>
   * 디폴트 레벨 디버그로 로그 메시지를 출력.
   * </pre>
   *
   * @param msg <b>String</b>
   */
  public void out(String msg) {
    out(LOG_DEBUG, msg);
  }


  /**
   * <pre>
   * 입력된 로그레벨과 메시지를 기록한다.
   * </pre>
   *
   * @param logLevel <b>String</b>
   * @param msg <b>int</b>
   */
  public void out(String logLevel, int msg) {
    out(logLevel, Integer.toString(msg));
  }


  /**
   * <pre>
   * 입력된 로그레벨과 메시지를 기록한다.
   * </pre>
   *
   * @param logLevel <b>String</b>
   * @param msg <b>String</b>
   */
  public void out(String logLevel, String msg) {
    if (hashtable.containsKey(logLevel)) {
      _inputLog("[" + logLevel + "] " + msg + "\r\n");
    }
  }


  /**
   * <pre>
   * 예외클래스를 로그 파일로 기록할때 사용한다.
   * e.printStackTrace()와 동일한 기록을 남긴다.
   * </pre>
   *
   * @param e <b>Exception</b>
   */
  public synchronized void out(Exception e) {
    try {
      if (hashtable.containsKey(LOG_ERROR)) {
        PrintStream printStream = null;
        ByteArrayOutputStream bos = null;;
        bos = new ByteArrayOutputStream();
        printStream = new PrintStream(bos);

        e.printStackTrace(printStream);
        if (printStream != null)
          printStream.close();

        String stackTrace = bos.toString();
        out(LOG_ERROR, stackTrace);
      }
    } catch (Exception ee) {
    }
  }


  /**
   * <pre>
   * propperty를 문자열로 리턴해준다.
   * 파일의 맨 처음에 이 스트링을 기록한다.
   * 운영체제 정보와 사용자 설정 디렉토리 정보를 기록한다.
   * </pre>
   *
   * @param propperty <b>String</b>
   * @return <b>String</b>
   */
  private String getProperty(String propperty) {
    String propertyValue = System.getProperty(propperty);
    if (propertyValue == null) {
      propertyValue = "   " + propperty + " : null" + "\r\n";
    } else {
      propertyValue = "   " + propperty + " : " + propertyValue + "\r\n";
    }
    return propertyValue;
  }


  /**
   * <pre>
   * 로그 파일명을 반환한다.
   * </pre>
   *
   * @return <b>String</b>
   */
  private String getLogFileName() {
    String logFileName = this.logFileName + util.getDateAfterNum(0) + ".log";
    return logFileName;
  }


  /**
   * <pre>
   * 로그 파일을 생성한다. 로그디렉토리가 없을 경우 자동으로 생성.
   * </pre>
   *
   * @return <b>File</b>
   * @throws Exception
   */
  private File getLogFile() throws Exception {
    String logPath = pManager.readString("LogPath", "./log/");
    logPath = util.addSeparator(logPath);
    File logDir = new File(logPath);

    if (!logDir.exists()) {
      logDir.mkdir();
    }

    File logFile = new File(logPath + getLogFileName());
    return logFile;
  }


  /**
   * <pre>
   * 로그를 기록한다. 파일이 비어 있을 경우 시스템 프로퍼티를 함께 기록한다.
   * </pre>
   *
   * @param msg
   * @param isWriteTime
   */
  private synchronized void _inputLog(String msg, boolean isWriteTime) {
    RandomAccessFile raf = null;
    int isLogWrite = pManager.readInteger("LogWrite", 1);

    try {
      if (isLogWrite != 0) {
        if (isWriteTime) {
          msg = util.currentTime() + " " + msg;
        }
        byte[] byteBuf = msg.getBytes();

        File logFile = getLogFile();
        // 파일크기가 0이면 새로생성하거나 또는 첫 부팅시 기록
        if (logFile.length() == 0) {
          raf = new RandomAccessFile(logFile, "rw");
          raf.write("".getBytes());
          raf.write(getProperty("user.home").getBytes());
          raf.write(getProperty("java.home").getBytes());
          raf.write(getProperty("java.vendor").getBytes());
          raf.write(getProperty("java.version").getBytes());
          raf.write(getProperty("os.name").getBytes());
          raf.write(getProperty("os.arch").getBytes());
          raf.write(getProperty("os.version").getBytes());
          raf.write(getProperty("sun.cpu.endian").getBytes());
          raf.write(getProperty("user.timezone").getBytes());
          raf.write(getProperty("file.encoding").getBytes());
          raf.write("".getBytes());
          raf.close();
        }
        raf = new RandomAccessFile(logFile, "rw");
        raf.seek(logFile.length());
        raf.write(byteBuf, 0, byteBuf.length);
      }

      if (showLog) {
        System.out.print(msg);
      }
    } catch (Exception e) {
    } finally {
      try {
        if (raf != null) {
          raf.close();
          raf = null;
        }
      } catch (Exception e) {
      }
    }

  }


  /**
   * @param msg <b>String</b>
   */
  private synchronized void _inputLog(String msg) {
    _inputLog(msg, true);
  }

}
