package com.ixlenor.zentenia.bean;

import com.ixlenor.zentenia.model.helper.ScoreLevel;

/**
 * One exam result. score is a grade point string (e.g. "3.67") in the term results, scale the GPA.
 */
public class ExamResult {
	public String subjectId;
	public String chineseName;
	public String englishName;
	public String code;
	public String comments;
	public String examName;
	public String teachName;
	public String schoolYear;
	public String term;
	public String scale;
	public String score;

	public String getChineseName() {
		return chineseName;
	}

	public String getEnglishName() {
		return englishName;
	}

	public String getCode() {
		return code;
	}

	public String getComments() {
		return comments;
	}

	public String getTeachName() {
		return teachName;
	}

	public String getSchoolYear() {
		return schoolYear;
	}

	public String getTerm() {
		return term;
	}

	public String getScale() {
		return scale;
	}

	public String getScore() {
		return score;
	}

	/**
	 * The letter grade of score; a score that is not one of ScoreLevel's grade points has a null mLevel.
	 */
	public ScoreLevel getScoreLevel() {
		return new ScoreLevel(Float.parseFloat(score));
	}
}
