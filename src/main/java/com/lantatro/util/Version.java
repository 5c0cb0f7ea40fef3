package com.lantatro.util;

public class Version {

	/**
	 * 빌드 버전 (scsl.jar 의 Implementation-Version)
	 */
	public static String version() {
		String version = Version.class.getPackage().getImplementationVersion();
		return version != null ? version : "1.0.0";
	}
}
