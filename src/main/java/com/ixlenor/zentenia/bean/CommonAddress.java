package com.ixlenor.zentenia.bean;

import java.io.Serializable;

/**
 * A saved address of a user: type "01" is home, "02" school.
 * Serializable because FamilyMember holds a list of these, so new fields must be serializable too.
 */
public class CommonAddress implements Serializable{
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

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getAddress() {
        return address;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
