/*
 * Serializable bean for one 趴局 record, so a whole record can be put into a Bundle or Intent extra.
 * Several accessor pairs are aliases onto shared fields. Whichever setter a caller or parser uses
 * fills the same value, and when two aliases are both set, the last call wins. Team is a nested
 * serializable holder for one user id and one image url.
 */
package net.gardelio.yulewa.model;

import java.io.Serializable;

/**
 * 趴局. id/actId, imgUrl/imgKey/actImg, startTime/stime and endTime/etime each name one field.
 */
public class ActModel implements Serializable {

    private String id;
    private String actName;
    private String imgUrl;
    private String heardHort;
    private String sponsor;
    private String storeName;
    private String storeAddress;
    private String storeTel;
    private String date;
    private String startTime;
    private String endTime;
    private String applyType;
    /**
     * status is a primitive int, so it reads 0 when never set, while the String fields read null.
     */
    private int status;
    /**
     * applyNum and maxApply are text; compare them only after parsing, because string order puts
     * "10" before "9".
     */
    private String applyNum;
    private String maxApply;
    private String distance;
    private String actDetails;
    /**
     * isJoin is a String rather than a boolean, so any check must compare its text.
     */
    private String isJoin;
    /**
     * man and woman default to 0 when the data leaves them unset.
     */
    private int man;
    private int woman;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getActName() {
        return actName;
    }

    public void setActName(String actName) {
        this.actName = actName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getHeardHort() {
        return heardHort;
    }

    public void setHeardHort(String heardHort) {
        this.heardHort = heardHort;
    }

    public String getSponsor() {
        return sponsor;
    }

    public void setSponsor(String sponsor) {
        this.sponsor = sponsor;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getStoreAddress() {
        return storeAddress;
    }

    public void setStoreAddress(String storeAddress) {
        this.storeAddress = storeAddress;
    }

    public String getStoreTel() {
        return storeTel;
    }

    public void setStoreTel(String storeTel) {
        this.storeTel = storeTel;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getApplyType() {
        return applyType;
    }

    public void setApplyType(String applyType) {
        this.applyType = applyType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getApplyNum() {
        return applyNum;
    }

    public void setApplyNum(String applyNum) {
        this.applyNum = applyNum;
    }

    public String getMaxApply() {
        return maxApply;
    }

    public void setMaxApply(String maxApply) {
        this.maxApply = maxApply;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getActDetails() {
        return actDetails;
    }

    public void setActDetails(String actDetails) {
        this.actDetails = actDetails;
    }

    public String getIsJoin() {
        return isJoin;
    }

    public void setIsJoin(String isJoin) {
        this.isJoin = isJoin;
    }

    public int getMan() {
        return man;
    }

    public void setMan(int man) {
        this.man = man;
    }

    public int getWoman() {
        return woman;
    }

    public void setWoman(int woman) {
        this.woman = woman;
    }

    /**
     * getActId and setActId work on the same id field as getId and setId, so setActId("7") makes
     * getId return "7".
     */
    public String getActId() {
        return id;
    }

    public void setActId(String actId) {
        this.id = actId;
    }

    /**
     * setImgKey, setActImg and setImgUrl all write imgUrl; after setImgKey("a") and then
     * setActImg("b"), every image getter returns "b".
     */
    public String getImgKey() {
        return imgUrl;
    }

    public void setImgKey(String imgKey) {
        this.imgUrl = imgKey;
    }

    public String getActImg() {
        return imgUrl;
    }

    public void setActImg(String actImg) {
        this.imgUrl = actImg;
    }

    /**
     * stime and etime read and write startTime and endTime, so setStime overwrites a value given
     * through setStartTime.
     */
    public String getStime() {
        return startTime;
    }

    public void setStime(String stime) {
        this.startTime = stime;
    }

    public String getEtime() {
        return endTime;
    }

    public void setEtime(String etime) {
        this.endTime = etime;
    }

    /**
     * 主办团队成员
     */
    public static class Team implements Serializable {

        /**
         * Team's own userId and imgUrl are independent of ActModel's fields; Team's imgUrl has no
         * alias accessors.
         */
        private String userId;
        private String imgUrl;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }
    }
}
