/*
 * Carries GPAValue entries as an examResults list inside nested ResultData.
 */
package com.ixlenor.zentenia.model;

import com.ixlenor.zentenia.bean.GPAValue;

import java.util.List;

public class GPAReq {
    public ResultData resultData;

    public static class ResultData {
        public List<GPAValue> examResults;
    }
}
