/*
 * Holds a school year, term and scale, all kept as strings.
 */
package com.ixlenor.zentenia.bean;

public class GPAValue {
    public String schoolYear;
    public String scale;
    public String term;
}
