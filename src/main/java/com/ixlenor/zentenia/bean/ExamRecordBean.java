/*
 * Read-only holder that Gson fills by field name. Every value, score included, stays the string
 * the server sent, with no parsing or checks here.
 */
package com.ixlenor.zentenia.bean;

/**
 * A study record of one subject, grouped by itemName.
 */
public class ExamRecordBean {
	public String examName;
	public String itemName;
	public String subjectId;
	public String subjectName;
	public String diffLevel;
	public String score;

	public String getExamName() {
		return examName;
	}

	public String getItemName() {
		return itemName;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public String getDiffLevel() {
		return diffLevel;
	}

	public String getScore() {
		return score;
	}
}
