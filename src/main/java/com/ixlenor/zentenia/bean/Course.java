/*
 * Plain holder of one course's names, place, date, week and time strings.
 */
package com.ixlenor.zentenia.bean;

public class Course {
    public String englishName;
    public String name;
    public String place;
    public String date;
    public String week;
    public String startTime;
    public String endTime;
}
