package com.ixlenor.zentenia.model;

import com.ixlenor.zentenia.bean.TestBean;

import java.util.List;

/**
 {
 "replyCode": "0",
 "replyMsg": null,
 "resultData": {
 "characters": [
 {
 "characterId": "666",
 "characterName": "假单身狗",
 "characterDesc": "我旧了，退休吧~~！",
 "currentResult": "1"
 },
 {
 "characterId": "123",
 "characterName": "真单身狗",
 "characterDesc": "我不旧，世间好物还不坚。",
 "currentResult": "0"
 }
 ]
 }
 }
 */
public class TestReq {
    public ResultData resultData;

    public static class ResultData {
        /**
         * Same characters key as ArchiveAdapterReq, but each entry also carries a name and
         * currentResult.
         */
        public List<TestBean> characters;
    }
}
