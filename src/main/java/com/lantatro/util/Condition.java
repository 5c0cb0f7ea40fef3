package com.lantatro.util;

public final class Condition {

	/**
	 * <pre>
	 * 군 S/W 확산사업진행여부
	 * <b>true</b> : 군 S/W 확산사업진행중
	 * <b>false</b> : 군 S/W 확산사업완료
	 * </pre>
	 */
	public static final boolean ARMY_5163 = false;


	/**
	 * <pre>
	 * Viewer 기능 사용 여부.
	 * </pre>
	 */
	public static final boolean VIEWER = false;

	
	/**
	 * CMVP 빌드 여부
	 * true 일 경우 CMVP 빌드로 설정
	 */
	public static final boolean CMVP = false;

	
	/**
	 * Keyfile 3.0 포멧 사용 여부
	 * true : Key3.0
	 * false : Key1.0 Key2.0 old 버전 사용 가능 
	 */
	public static final boolean SUPPORT_KEYFILE_V3 = true;


	private Condition(){ }

}
