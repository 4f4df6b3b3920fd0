/*
 * Carries practice entries in five category lists plus a combination list, which getCombination
 * fills by draining the other five.
 */
package com.ixlenor.zentenia.model;

import com.ixlenor.zentenia.bean.PractiseBean;

import java.util.ArrayList;
import java.util.List;

public class PracticeReq {
    public ResultData resultData;

    public static class ResultData {
        public List<PractiseBean> socials;
        public List<PractiseBean> arts;
        public List<PractiseBean> academics;
        public List<PractiseBean> internship;
        public List<PractiseBean> expands;
        public List<PractiseBean> combination;

        /**
         * Appends academics, arts, socials, internship and expands to combination in that order,
         * after any entries it already holds, then clears each source, so entries move rather than
         * copy. A null list is skipped. For example, 2 academics and 1 art give combination 3
         * entries and leave both sources empty. A repeat call adds nothing unless the sources are
         * refilled.
         */
        public List<PractiseBean> getCombination() {
            if (combination == null) {
                combination = new ArrayList<PractiseBean>();
            }

            if (academics != null) {
                combination.addAll(academics);
                academics.clear();
            }
            if (arts != null) {
                combination.addAll(arts);
                arts.clear();
            }
            if (socials != null) {
                combination.addAll(socials);
                socials.clear();
            }
            if (internship != null) {
                combination.addAll(internship);
                internship.clear();
            }
            if (expands != null) {
                combination.addAll(expands);
                expands.clear();
            }

            return combination;
        }
    }
}
