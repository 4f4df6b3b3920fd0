/*
 * Holds one school entry as strings: names, school id, collect flag and two rankings, each public
 * and also behind a getter and setter.
 */
package com.ixlenor.zentenia.bean;

public class SimulationBean {
    public String englishName;
    public String chineseName;
    public String schoolId;
    /**
     * A string flag, so checks compare it as text rather than as a boolean.
     */
    public String isCollect;
    /**
     * Both rankings are strings, unlike MajorBean's int ranking, so any numeric ordering needs
     * parsing first; compared as text, "10" comes before "9".
     */
    public String ranking;

    public String comprehensiveRanking;

    public String getEnglishName() {
        return englishName;
    }

    public void setEnglishName(String englishName) {
        this.englishName = englishName;
    }

    public String getChineseName() {
        return chineseName;
    }

    public void setChineseName(String chineseName) {
        this.chineseName = chineseName;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(String isCollect) {
        this.isCollect = isCollect;
    }

    public String getRanking() {
        return ranking;
    }

    public void setRanking(String ranking) {
        this.ranking = ranking;
    }

    public String getComprehensiveRanking() {
        return comprehensiveRanking;
    }

    public void setComprehensiveRanking(String comprehensiveRanking) {
        this.comprehensiveRanking = comprehensiveRanking;
    }
}
