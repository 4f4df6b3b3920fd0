/*
 * Serializable holder of plan text fields: five private strings behind getters and setters, plus a
 * public path with no accessors.
 */
package com.ixlenor.zentenia.bean;

import java.io.Serializable;

public class PlanBean implements Serializable {

    /**
     * These fields are private, so outside code reaches them only through the accessors below.
     */
    private  String season;//展示年份
    private  String entrancescore;//初试要求
    private  String  entrancedesc;//分支内容
    private  String  teacher;//导师信息
    private  String  totaldesc;//总论内容
    /**
     * Unlike the other fields, path is public and has no accessors, so callers read and write it
     * directly.
     */
    public  String path;

    public String getEntrancescore() {
        return entrancescore;
    }

    public void setEntrancescore(String entrancescore) {
        this.entrancescore = entrancescore;
    }

    public String getEntrancedesc() {
        return entrancedesc;
    }

    public void setEntrancedesc(String entrancedesc) {
        this.entrancedesc = entrancedesc;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getTotaldesc() {
        return totaldesc;
    }

    public void setTotaldesc(String totaldesc) {
        this.totaldesc = totaldesc;
    }

    public String getSeason() {
        return season;
    }

    public void setSeason(String season) {
        this.season = season;
    }
}
