/*
 * Carries a single department name string, with no accessors.
 */
package com.ixlenor.zentenia.bean;

public class Department  {

    public String departname;


}
