package com.lantatro.scsl;

public class SCSLException extends java.lang.Exception {

  private static final long serialVersionUID = 300L;

  /**
   * Exception Code를 설정한다.
   */
  int exceptionNo = 0;

  /**
   * SCSLException 생성자
   * Exception Code를 통해서 생성
   * 
   * @param exceptionNo	Exception Code
   */ 
  public SCSLException(int exceptionNo) {
    super("exceptionNo : " + exceptionNo);
		this.exceptionNo = exceptionNo;
  }
  
  /**
   * SCSLException 생성자
   * Exception Code 와 Msg를 통해서 생성
   * 
   * @param exceptionNo		Exception Code
   * @param exceptionMsg	Exception Msg
   */ 
  public SCSLException(int exceptionNo, String exceptionMsg) {
    super("exceptionNo : " + exceptionNo + " :  exceptionMsg : " + exceptionMsg);
		this.exceptionNo = exceptionNo;
  }
  
  /**
   * Exception Code를 return
   *  
   * @return	int	Exception Code
   */ 
  public int getExceptionNo() {
    return exceptionNo;
  }

}
