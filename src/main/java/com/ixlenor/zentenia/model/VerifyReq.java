package com.ixlenor.zentenia.model;

/*
验证码
replyCode
replyMsg
resultData{
    validateCode
   }

修改密码
replyCode
replyMsg
 */
public class VerifyReq {
    public int replyCode;
    public String replyMsg;
    public ResultData resultData;

    public static class ResultData {
        /**
         * Verification code; password-change replies send no resultData, so check that for null
         * first.
         */
        public String validateCode;
    }
}
