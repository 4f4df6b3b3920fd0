/*
 * Carries SchoolVisitsBean entries as a visits list inside nested ResultData.
 */
package com.ixlenor.zentenia.model;

import com.ixlenor.zentenia.bean.SchoolVisitsBean;

import java.util.List;

public class InterviewReq {
    public ResultData resultData;

    public static class ResultData {
        public List<SchoolVisitsBean> visits;
    }
}
