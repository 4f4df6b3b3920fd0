package com.ixlenor.zentenia.model;

import com.ixlenor.zentenia.bean.SubjectsBean;

import java.util.List;

/**
 {
 "replyCode": "0",
 "replyMsg": null,
 "resultData": {
 "examItemEntityList": [
 {
 "examItemName": "语文素养",
 "examItemScore": 60.0
 },
 {
 "examItemName": "数学逻辑",
 "examItemScore": 75.0
 },
 {
 "examItemName": "英语应用",
 "examItemScore": 70.0
 },
 {
 "examItemName": "化学问题",
 "examItemScore": 80.0
 },
 {
 "examItemName": "生物规律",
 "examItemScore": 55.0
 },
 {
 "examItemName": "物理万象",
 "examItemScore": 90.0
 }
 ]
 }
 }
 */
public class SubjectReq {
    public ResultData resultData;

    public static class ResultData {
        /**
         * Per-subject name and score pairs; the sample scores lie between 55.0 and 90.0 and arrive
         * as numbers.
         */
        public List<SubjectsBean> examItemEntityList;
    }
}
