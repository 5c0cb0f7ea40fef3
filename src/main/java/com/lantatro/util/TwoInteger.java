package com.lantatro.util;

public class TwoInteger {

	private int ansi;
	private int unicode;


	/** 
	 * unicode 값은 Integer.MIN_VALUE 로 설정된다.
	 *  
	 * @param ansi 
	 */
	public TwoInteger(int ansi) {
		this.ansi = ansi;
		this.unicode = Integer.MIN_VALUE;
	}


	/** 
	 * @param ansi 
	 * @param unicode 
	 */
	public TwoInteger(int ansi, int unicode) {
		this.ansi = ansi;
		this.unicode = unicode;
	}

	/** 
	 * @return int 
	 */
	public int getAnsi() {
		return this.ansi;
	}


	/** 
	 * @return int 
	 */
	public int getUnicode() {
		return this.unicode;
	}
}
