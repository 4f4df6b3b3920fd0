/*
 * Describes one school with identifiers, names, admission figures, tuition, ranking, location and
 * introduction. Each field is public and also paired with a getter and setter, so both forms read
 * and write the same value.
 */
package com.ixlenor.zentenia.bean;

public class MajorBean {
    /**
     * Kept as a string rather than a boolean, so any check of it has to compare text.
     */
    public String isCollect;
    /**
     * The numeric figures are primitive ints, so when never set they read as 0 rather than null,
     * and an unset value cannot be told apart from a real zero.
     */
    public int acceptanceRate;
    public String id;
    public String chineseName;
    /**
     * Pairs with satReqMin as the two ends of one requirement range; each setter writes only its
     * own end, so a caller updating the range must set both.
     */
    public int satReqMax;
    public String cityId;
    public int satReqMin;
    public int  toeflRequirement;
    public String address;
    public String publicOrPrivate;
    public String builtUpTime;
    public String englishName;
    public String featureMajor;
    public int tuition;
    /**
     * Coordinates stay strings, so any map or distance use must parse them first and handle text
     * that is not a number.
     */
    public String latitude;
    public String longitude;
    /**
     * An int here, while SimulationBean keeps its ranking as a string.
     */
    public int  ranking;
    public String introduction;
    /**
     * Held apart from id; each has its own accessor pair and neither is derived from the other.
     */
    public String schoolId;

    public String getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(String isCollect) {
        this.isCollect = isCollect;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getAcceptanceRate() {
        return acceptanceRate;
    }

    public void setAcceptanceRate(int acceptanceRate) {
        this.acceptanceRate = acceptanceRate;
    }

    public int getSatReqMax() {
        return satReqMax;
    }

    public void setSatReqMax(int satReqMax) {
        this.satReqMax = satReqMax;
    }

    public String getChineseName() {
        return chineseName;
    }

    public void setChineseName(String chineseName) {
        this.chineseName = chineseName;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public int getSatReqMin() {
        return satReqMin;
    }

    public void setSatReqMin(int satReqMin) {
        this.satReqMin = satReqMin;
    }

    public int getToeflRequirement() {
        return toeflRequirement;
    }

    public void setToeflRequirement(int toeflRequirement) {
        this.toeflRequirement = toeflRequirement;
    }

    public String getPublicOrPrivate() {
        return publicOrPrivate;
    }

    public void setPublicOrPrivate(String publicOrPrivate) {
        this.publicOrPrivate = publicOrPrivate;
    }

    public String getBuiltUpTime() {
        return builtUpTime;
    }

    public void setBuiltUpTime(String builtUpTime) {
        this.builtUpTime = builtUpTime;
    }

    public String getEnglishName() {
        return englishName;
    }

    public void setEnglishName(String englishName) {
        this.englishName = englishName;
    }

    public String getFeatureMajor() {
        return featureMajor;
    }

    public void setFeatureMajor(String featureMajor) {
        this.featureMajor = featureMajor;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getTuition() {
        return tuition;
    }

    public void setTuition(int tuition) {
        this.tuition = tuition;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public int getRanking() {
        return ranking;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }
}
