/*
 * Carries ExamResult entries as an examResults list inside nested ResultData.
 */
package com.ixlenor.zentenia.model;

import com.ixlenor.zentenia.bean.ExamResult;

import java.util.List;

public class ScoreCompReq {
    public ResultData resultData;

    public static class ResultData {
        public List<ExamResult> examResults;
    }
}
