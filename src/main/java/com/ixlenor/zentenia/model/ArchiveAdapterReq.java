package com.ixlenor.zentenia.model;

import com.ixlenor.zentenia.bean.CharacterBean;

import java.util.List;

/**
 {
 "replyCode": "0",
 "replyMsg": null,
 "resultData": {
 "characters": [
 {
 "characterId": "666",
 "characterDesc": "我旧了，退休吧~~！"
 },
 {
 "characterId": "123",
 "characterDesc": "我不旧，世间好物还不坚。"
 }
 ]
 }
 }
 */
public class ArchiveAdapterReq {
    /**
     * Holds the characters list from the response; replyCode and replyMsg are not mapped here.
     */
    public ResultData resultData;

    public static class ResultData {
        public List<CharacterBean> characters;
    }
}
