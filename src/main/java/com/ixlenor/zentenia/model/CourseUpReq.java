/*
 * Holds a reply code and message; the nested ResultData declares no fields.
 */
package com.ixlenor.zentenia.model;

/*
上传成绩
replyCode
replyMsg
 */
public class CourseUpReq {
    public int replyCode;
    public String replyMsg;

    public static class ResultData {

    }
}
