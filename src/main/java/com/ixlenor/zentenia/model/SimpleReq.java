/*
 * Holds only a reply code and message, with no result data.
 */
package com.ixlenor.zentenia.model;

public class SimpleReq {
    public int replyCode;
    public String replyMsg;
}
