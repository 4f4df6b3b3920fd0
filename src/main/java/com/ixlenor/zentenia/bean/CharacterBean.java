package com.ixlenor.zentenia.bean;

/**
 * A character assessment; path is the report file.
 */
public class CharacterBean {
	public String projectName;
	public String result;
	public String path;
}
