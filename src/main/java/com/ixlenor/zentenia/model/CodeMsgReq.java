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
public class CodeMsgReq {
    /**
     * Only the reply code and message are mapped; any resultData is ignored.
     */
    public int replyCode;
    public String replyMsg;
}
