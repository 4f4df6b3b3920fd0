package com.ixlenor.zentenia.model;

import com.ixlenor.zentenia.bean.PositionBean;

import java.util.List;

/*
{
 "replyCode": "0",
 "replyMsg": null,
 "resultData": {
 "positons": [
 {
 "roleId": "",
 "studentId": "",
 "positionId": "2",
 "positionName": "周三",
 "positionStartTime": "14:50",
 "positionEndTime": "15:40",
 "positionDescribe": "班会"
 },
 {
 "roleId": "",
 "studentId": "",
 "positionId": "1",
 "positionName": "周四",
 "positionStartTime": "16:50",
 "positionEndTime": "180:42",
 "positionDescribe": ""
 },
 {
 "roleId": "",
 "studentId": "",
 "positionId": "",
 "positionName": "",
 "positionStartTime": "",
 "positionEndTime": "",
 "positionDescribe": ""
 }
 ]
 }
 }
 */
public class PositionReq {
    public int replyCode;
    public String replyMsg;
    public ResultData resultData;

    public static class ResultData {
        /**
         * Name keeps the response key spelling positons; an entry may be all blank strings, as the
         * last sample item shows.
         */
        public List<PositionBean> positons;
    }
}
