/*
 * A read-only holder: Gson sets the three private fields directly, so no constructor or setters
 * are needed.
 */
package com.zennovel.data;

/**
 * Answer of the version check, parsed by Gson: the field names are the JSON keys.
 */
public class VersionData {
	/** versionCode of the latest release. */
	private int privateVer;
	/** URL of its APK. */
	private String filepath;
	private String note;

	public int getPrivateVer() {
		return privateVer;
	}

	public String getFilepath() {
		return filepath;
	}

	public String getNote() {
		return note;
	}
}
