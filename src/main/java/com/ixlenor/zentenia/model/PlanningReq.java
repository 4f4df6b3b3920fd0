/*
 * Carries one PlanBean and a list of PlanContent inside ResultData.
 */
package com.ixlenor.zentenia.model;

import com.ixlenor.zentenia.bean.PlanBean;
import com.ixlenor.zentenia.bean.PlanContent;

import java.io.Serializable;
import java.util.List;

public class PlanningReq {

    public ResultData resultData;

    /**
     * Only ResultData implements Serializable; the outer class does not.
     */
    public static class ResultData implements Serializable{
        public PlanBean data;
        public List<PlanContent> contents;
    }
}
