package com.ixlenor.zentenia.model;

import com.ixlenor.zentenia.bean.CollegeAbcBean;

import java.util.List;

/**
 {
 "replyCode": "0",
 "replyMsg": null,
 "resultData":
 {
 "contentItems": [
 {
 "relatedAbcIds": "",
 "releaseTime": 1426147200,
 "contentAbstract": "棒棒生的母公司，棒棒生的英文名，棒棒生的社交传播渠道、3G、4G、5G的前世已来",
 "relatedIds": "2015031700004",
 "relatedType": "01",
 "contentId": "2015031700012",
 "category": "",
 "abcParentId": ""
 }
 ]
 }
 }
 */
public class ConsultNewsReq {
    public ResultData resultData;

    public static class ResultData {
        /**
         * Filled from the contentItems array of the response; the field name matches that JSON
         * key.
         */
        public List<CollegeAbcBean> contentItems;
    }
}
