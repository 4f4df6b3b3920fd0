/*
 * Carries Family entries as a familys list inside nested ResultData.
 */
package com.ixlenor.zentenia.model;

import com.ixlenor.zentenia.bean.Family;

import java.util.List;

public class FamilysReq {
    public ResultData resultData;

    public static class ResultData {
        public List<Family> familys;
    }
}
