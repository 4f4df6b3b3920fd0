/*
 * Serializable holder of one family member's profile, last known position, address and list of
 * saved CommonAddress entries.
 */
package com.ixlenor.zentenia.bean;

import android.text.TextUtils;

import com.ixlenor.zentenia.util.ListUtil;

import java.io.Serializable;
import java.util.List;

public class FamilyMember implements Serializable{
    public String headPortraitUrl;
    public String userId;
    public String username;
    public String  memberId;
    public String latitude;
    public String longitude;
    public List<CommonAddress> commonAddressEntityList;
    public String memeberType;
    public String  nickname;
    public String  address;
    public String  addrLongitude;
    public String  addrLatitude;
    public String timeZone;
    public String positionUploadTime;
    public String  departname;
    public String  userType;
    public String lastUploadTime;

    /**
     * Prefers lastUploadTime. When that is null or empty, it falls back to the createTime of the
     * last saved address, or to an empty string if ListUtil reports the list empty. Example: with
     * lastUploadTime "" and two addresses, it returns the second address's createTime.
     */
    public String getLastPositionTime(){
        String ret = lastUploadTime;
        if (TextUtils.isEmpty(ret)){
            if (ListUtil.isListEmpty(commonAddressEntityList)){
                ret = "";
            }else {
                CommonAddress userAddress = commonAddressEntityList.get(commonAddressEntityList.size() - 1);
                ret = userAddress.createTime;
            }
        }
        return ret;
    }
}
