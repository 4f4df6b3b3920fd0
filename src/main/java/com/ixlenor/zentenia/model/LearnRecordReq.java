package com.ixlenor.zentenia.model;

import com.ixlenor.zentenia.bean.ExamRecordBean;

import java.util.List;

/**
 {
 "replyCode": "0",
 "replyMsg": null,
 "resultData": {
 "studyRecordList": [
 {
 "recordId": "1617",
 "recordTitle": "想成为最棒的学霸",
 "recordTime": "2014-08-02 10:13",
 "prepareTime": "5.0",
 "duration": "5.0",
 "score": "9.0",
 "recordAbstract":""
 }
 ]
 }
 }
 */
public class LearnRecordReq {
    public ResultData resultData;

    public static class ResultData {
        /**
         * Study records map to ExamRecordBean; in the sample, times and scores arrive as strings.
         */
        public List<ExamRecordBean> studyRecordList;
    }
}
