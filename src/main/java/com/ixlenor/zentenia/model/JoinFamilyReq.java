/*
 * Holds a reply code and message plus a single Family in ResultData.
 */
package com.ixlenor.zentenia.model;

import com.ixlenor.zentenia.bean.Family;

public class JoinFamilyReq {
    public int replyCode;
    public String replyMsg;
    public ResultData resultData;

    public static class ResultData {
        public Family family;
    }
}
