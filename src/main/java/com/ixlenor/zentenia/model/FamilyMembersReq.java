/*
 * Carries FamilyMember entries as a members list inside nested ResultData.
 */
package com.ixlenor.zentenia.model;

import com.ixlenor.zentenia.bean.FamilyMember;

import java.util.List;

public class FamilyMembersReq {

    public ResultData resultData;

    public static class ResultData {
        public List<FamilyMember> members;
    }
}
