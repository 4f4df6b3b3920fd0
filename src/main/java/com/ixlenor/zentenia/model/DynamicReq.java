package com.ixlenor.zentenia.model;

import java.util.List;

/**
 {
 "replyCode": "0",
 "replyMsg": null,
 "resultData": {
 "realTimeList": [
 {
 "createTime": "2014-11-03 20:16:22",
 "content": "3分钟前修改了数学成绩，请")
 }
 ]
 }
 }
 */
public class DynamicReq {
    public ResultData resultData;

    public static class ResultData {
        /**
         * Entries of realTimeList; each item's type selects its icon.
         */
        public List<DynamicItem> realTimeList;
    }
}
