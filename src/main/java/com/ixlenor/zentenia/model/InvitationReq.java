/*
 * Holds a reply code and message plus an inviteCode string in ResultData.
 */
package com.ixlenor.zentenia.model;

public class InvitationReq {

    public int replyCode;
    public String replyMsg;
    public ResultData resultData;

    public static class ResultData {
        public String inviteCode;
    }
}
