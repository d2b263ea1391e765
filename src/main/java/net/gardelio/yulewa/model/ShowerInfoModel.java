/*
 * Serializable bean for one 演员 profile, so a whole profile can be put in a Bundle or Intent extra.
 * Every field is a String, including age, height, weight and the counts. Numeric use therefore
 * needs parsing first, and any field may be null when the data leaves it unset.
 */
package net.gardelio.yulewa.model;

import java.io.Serializable;

/**
 * 演员资料
 */
public class ShowerInfoModel implements Serializable {

    private String imgKey;
    private String nickname;
    private String distance;
    /**
     * showOrderCount and countFriend are counts stored as text; "12" must be parsed before it can
     * be added to or compared numerically.
     */
    private String showOrderCount;
    private String countFriend;
    private String sex;
    /**
     * appearanceFee is text, so it can be displayed as is but must be parsed before comparing or
     * sorting by amount.
     */
    private String appearanceFee;
    private String profession;
    private String specialVersion;
    private String serviceContent;
    /**
     * height and weight are strings, so units and formatting are whatever the text contains.
     */
    private String height;
    private String weight;
    /**
     * BWH keeps its upper-case name, so its accessors are getBWH and setBWH.
     */
    private String BWH;
    /**
     * age is text; "9" sorts after "10" unless it is parsed first.
     */
    private String age;
    private String signature;
    private String company;

    public String getImgKey() {
        return imgKey;
    }

    public void setImgKey(String imgKey) {
        this.imgKey = imgKey;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getShowOrderCount() {
        return showOrderCount;
    }

    public void setShowOrderCount(String showOrderCount) {
        this.showOrderCount = showOrderCount;
    }

    public String getCountFriend() {
        return countFriend;
    }

    public void setCountFriend(String countFriend) {
        this.countFriend = countFriend;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAppearanceFee() {
        return appearanceFee;
    }

    public void setAppearanceFee(String appearanceFee) {
        this.appearanceFee = appearanceFee;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getSpecialVersion() {
        return specialVersion;
    }

    public void setSpecialVersion(String specialVersion) {
        this.specialVersion = specialVersion;
    }

    public String getServiceContent() {
        return serviceContent;
    }

    public void setServiceContent(String serviceContent) {
        this.serviceContent = serviceContent;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getBWH() {
        return BWH;
    }

    public void setBWH(String BWH) {
        this.BWH = BWH;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }
}
