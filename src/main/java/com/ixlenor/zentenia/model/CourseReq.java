package com.ixlenor.zentenia.model;

import com.ixlenor.zentenia.bean.Course;

import java.util.List;

/*
课表
replyCode
replyMsg
resultData
   {
	String contentId;
	String contentTitle;
	String address;
	String courseType;
	String courseTitle;
	int startJc;
	int endJc;
	String week;
	String finishWeeks;
	String store;
    }
*/
public class CourseReq {
    public int replyCode;
    public String replyMsg;
    public ResultData resultData;

    public static class ResultData {
        /**
         * Course rows arrive in the courseDatas array inside resultData.
         */
        public List<Course> courseDatas;
    }
}
