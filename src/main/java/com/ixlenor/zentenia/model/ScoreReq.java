package com.ixlenor.zentenia.model;

import com.ixlenor.zentenia.bean.ExamResult;

import java.util.List;

/**
 {
 "replyCode": "0",
 "replyMsg": null,
 "resultData": [{
 * examResults
 * [
 "examItem": {
 "examItemId": 6,
 "examItemName": "物理"
 },
 "examScore": 85.5,
 "examDate": ""
 *]
 *
 }
 */

public class ScoreReq {
    public ResultData resultData;

    public static class ResultData {
        /**
         * Results sit in the examResults list inside resultData, each with an examItem, score and
         * date.
         */
        public List<ExamResult> examResults;
    }
}
