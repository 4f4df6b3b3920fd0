package com.ixlenor.zentenia.bean;

import java.io.Serializable;

/**
 * One entry of a study plan (the contents beside PlanBean's summary); path is a comma-separated
 * list of files.
 */
public class PlanContent implements Serializable {
	public String name;
	public String result;
	public String evaluation;
	public String entrancescore;
	public String teacher;
	public String path;
	public String schoolYear;
	public String term;

	public String getName() {
		return name;
	}

	public String getResult() {
		return result;
	}
}
