package com.ixlenor.zentenia.model;

import com.ixlenor.zentenia.bean.MemberBean;

/**
 {
 "replyCode": "0",
 "replyMsg": null,
 "resultData":
 {
 "members": {
 "memberId": "408243",
 "memberSex": 0,
 "memberAddress": null,
 "memberStatus": 1,
 "revNums": 0,
 "createTime": 1410309361,
 "memberHaovps": null,
 "landingCount": 84
 }
 }
 * }
 */
public class CommonAddressReq {
    public int replyCode;
    public String replyMsg;
    public ResultData resultData;

    public static class ResultData {
        /**
         * A single member object despite the plural name, matching the members key in the
         * response.
         */
        public MemberBean members;
    }
}
