/*
 * Wraps a raw ListRequestBean in resultData, so its element type is unchecked.
 */
package com.ixlenor.zentenia.bean;

public class ObjectRequestBean {
    public ListRequestBean resultData;
}
