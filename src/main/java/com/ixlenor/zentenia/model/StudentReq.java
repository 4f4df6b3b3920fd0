/*
 * Carries a UserBean student list in ResultData; replyCode here is a String, not an int.
 */
package com.ixlenor.zentenia.model;

import com.ixlenor.zentenia.bean.UserBean;

import java.util.List;

public class StudentReq {
    public String replyCode;
    public ResultData resultData;

    public static class ResultData{
        public List<UserBean> studentList;
    }
}
