package com.ixlenor.zentenia.model;

import com.ixlenor.zentenia.bean.ServiceRecord;

import java.util.List;

/**
 {
 "replyCode": "0",
 "replyMsg": null,
 "resultData": {
 "vl1": [
 {
 "recordId": "1617",
 "recordTitle": "想名字",
 "recordAbstract": "二中，水木，天津大学",
 "recordTime": "2014-08-02 10:13",
 "recordTypeLevel": "vl1"
 },
 {
 "recordId": "1617",
 "recordTitle": "想成为最棒的学霸",
 "recordAbstract": "二中，水木，天津大学",
 "recordTime": "2014-08-02 10:13",
 "recordTypeLevel": "vl1"
 },
 {
 "recordId": "1617",
 "recordTitle": "想成为最hhh",
 "recordAbstract": "二中，水木，天津大学",
 "recordTime": "2014-08-02 10:13",
 "recordTypeLevel": "vl1"
 }
 ],
 "vl2": null,
 "tl1": null,
 "tl2": null,
 "tl3": null,
 "tl4": null
 }
 }
 */
public class ServiceRecordReq {
    public ResultData resultData;

    /**
     * Maps a tab index to its list: 0 vl1, 1 vl2, 2 tl1, 3 tl2, 4 tl4, 5 tl3. Any other index, or
     * missing resultData, gives null.
     */
    public List<ServiceRecord> getServiceByIndex(int index) {
        List<ServiceRecord> ret = null;
        switch (index) {
            case 0:
                ret = resultData == null ? null : resultData.vl1;
                break;
            case 1:
                ret = resultData == null ? null : resultData.vl2;
                break;
            case 2:
                ret = resultData == null ? null : resultData.tl1;
                break;
            case 3:
                ret = resultData == null ? null : resultData.tl2;
                break;
            case 4:
                ret = resultData == null ? null : resultData.tl4;
                break;
            case 5:
                ret = resultData == null ? null : resultData.tl3;
                break;
        }
        return ret;
    }

    /**
     * Each list may be null when the response sends null for that level, as in the sample.
     */
    public static class ResultData {
        public List<ServiceRecord> vl1;
        public List<ServiceRecord> vl2;
        public List<ServiceRecord> tl1;
        public List<ServiceRecord> tl2;
        public List<ServiceRecord> tl3;
        public List<ServiceRecord> tl4;
    }
}
