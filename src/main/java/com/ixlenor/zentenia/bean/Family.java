/*
 * Plain data holder for one family record; every field is a string.
 */
package com.ixlenor.zentenia.bean;

public class Family {
    public String createTime;
    public String name;
    public String groupId;
    public String id;
    public String creatorId;
    public String code;
    public String status;

}
