package com.ixlenor.zentenia.bean;

/**
 * The latest app version: version is the version code as a string, versionShort the name.
 */
public class UpdateBean {
	public String version;
	public String versionShort;
	public String changelog;
	public String installUrl;

	public String getVersion() {
		return version;
	}

	public String getVersionShort() {
		return versionShort;
	}

	public String getChangelog() {
		return changelog;
	}

	public String getInstallUrl() {
		return installUrl;
	}
}
