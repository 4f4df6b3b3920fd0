/*
 * Pairs a grade-point score with its letter grade and background drawable by exact lookup in a
 * fixed table running from 4.33 down to 0.0.
 */
package com.ixlenor.zentenia.model.helper;

import com.ixlenor.zentenia.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 「A」 表示成绩评估为四分
 * 「A-」表示成绩评估为三点六七分
 */
public class ScoreLevel {
    public float mScore;
    public LevelBgMap mLevel;

    /**
     * Keys are float grade points: A grades use green, B grades blue, C grades yellow, D grades
     * dark yellow and F red.
     */
    private static final Map<Float,LevelBgMap> SCORE_LEVEL_MAP = new HashMap<Float,LevelBgMap>();
    static {
        SCORE_LEVEL_MAP.put(4.33f,  new LevelBgMap("A+", R.drawable.circle_green));
        SCORE_LEVEL_MAP.put(4.0f,   new LevelBgMap("A", R.drawable.circle_green));
        SCORE_LEVEL_MAP.put(3.67f,  new LevelBgMap("A-", R.drawable.circle_green));
        SCORE_LEVEL_MAP.put(3.33f,  new LevelBgMap("B+", R.drawable.circle_blue));
        SCORE_LEVEL_MAP.put(3.0f,   new LevelBgMap("B", R.drawable.circle_blue));
        SCORE_LEVEL_MAP.put(2.67f,  new LevelBgMap("B-", R.drawable.circle_blue));
        SCORE_LEVEL_MAP.put(2.33f,  new LevelBgMap("C+", R.drawable.circle_yellow));
        SCORE_LEVEL_MAP.put(2.0f,   new LevelBgMap("C", R.drawable.circle_yellow));
        SCORE_LEVEL_MAP.put(1.67f,  new LevelBgMap("C-", R.drawable.circle_yellow));
        SCORE_LEVEL_MAP.put(1.33f,  new LevelBgMap("D+", R.drawable.circle_dark_yellow));
        SCORE_LEVEL_MAP.put(1.0f,   new LevelBgMap("D", R.drawable.circle_dark_yellow));
        SCORE_LEVEL_MAP.put(0.67f,  new LevelBgMap("D-", R.drawable.circle_dark_yellow));
        SCORE_LEVEL_MAP.put(0.0f,   new LevelBgMap("F", R.drawable.circle_red));
    }

    /**
     * Looks up the score by exact float equality, so only the thirteen listed keys match. For
     * example, 4.0f yields A on green, while 3.5f or 11f/3f leaves mLevel null.
     */
    public ScoreLevel(float score) {
        mScore = score;
        mLevel = SCORE_LEVEL_MAP.get(score);
    }

    /**
     * Pairs a letter-grade label with the drawable resource id used as its background.
     */
    public static class LevelBgMap {
        public String mLevel;
        public int resBgId;
        public LevelBgMap(String level, int resId) {
            mLevel = level;
            resBgId = resId;
        }
    }
}
