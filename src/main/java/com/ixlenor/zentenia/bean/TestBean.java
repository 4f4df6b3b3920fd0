package com.ixlenor.zentenia.bean;

/**
 * A test score of one subject.
 */
public class TestBean {
	public String subjectName;
	public String testtime;
	public String score;

	public String getSubjectName() {
		return subjectName;
	}

	public String getTesttime() {
		return testtime;
	}

	public String getScore() {
		return score;
	}
}
