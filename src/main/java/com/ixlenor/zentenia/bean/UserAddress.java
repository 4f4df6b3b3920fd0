package com.ixlenor.zentenia.bean;

import java.io.Serializable;

/**
 * Serializable because FamilyMember holds a list of these, so new fields must be serializable too.
 */
public class UserAddress implements Serializable{
    /**
     * 家庭地址id
     */
    public String id;
    public String userId;
    public String name;
    public String type;
    public String latitude;
    public String longitude;
    public String address;
    public String radius;
    public String creatorId;
    public String createTime;
    public String lastModifyPerson;
    public String lastModifyTime;

}
