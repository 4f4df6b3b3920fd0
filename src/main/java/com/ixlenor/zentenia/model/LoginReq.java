/*
 * Carries the login reply: one user and a list of students, both typed as UserBean, inside
 * ResultData; no reply code or message field is declared.
 */
package com.ixlenor.zentenia.model;

import com.ixlenor.zentenia.bean.UserBean;

import java.util.List;

/*
{"resultData":{"studentList":[{"studentSubject":"111111","studentCity":"34","studentId":"5","studentSchool":"待添加学校",
 "studentGrade":"0","studentPhone":"unkown","studentName":"想名字"}],"user":{"userId":"2","userRole":"4","userDesc":"我的登录账号"}},
 "replyMsg":null,"replyCode":"0"}
 */
public class LoginReq {
    public ResultData resultData;

    public static class ResultData {
        public List<UserBean> studentList;
        public UserBean user;
    }
}
