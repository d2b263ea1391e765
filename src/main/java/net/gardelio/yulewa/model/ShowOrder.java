/*
 * Serializable value object for one booking order, holding the booked person's details, the
 * meeting venue and time, contact data, fee, status and order number. Fields are package-private,
 * so code in this package can read and write them directly as well as through the accessors;
 * nothing is validated or derived.
 */
package net.gardelio.yulewa.model;

import java.io.Serializable;

/**
 * @文件名 ShowOrder
 * 秀场立即预约／约会地点预约订单类
 */
public class ShowOrder implements Serializable{

    /**
     * Fixed stream version id; changing it breaks deserialization of earlier serialized instances.
     */
    private static final long serialVersionUID = -6087555892397461958L;
    String meetStoreName;
    int meetStoreId;
    /**
     * Raw integer status code, stored and returned without any range check.
     */
    int status;
    String imgKey;
    String nickname;
    String profession;
    /**
     * The fee is held as a double, so fractional amounts may show rounding error in arithmetic.
     */
    double appearanceFee;
    String orderNo;
    /**
     * Kept as text; no date parsing or format check happens in this class.
     */
    String addTime;
    String call;
    String contactsPhone;
    String remark;
    String storeName;
    String address;
    String storeTel;
    int id;
    int showUserId;
    /**
     * meetTime and meetTimeDay are independent strings, and the class never keeps them consistent.
     */
    String meetTime;
    /**
     * Distance is text, so any unit or formatting is whatever the setter received.
     */
    String distance;
    String meetTimeDay;

    /**
     * Prints all 20 fields, with meetTime, meetTimeDay and remark placed differently from their
     * declaration order.
     */
    @Override
    public String toString() {
        // meetTimeDay is the only string printed without surrounding quotes.
        return "ShowOrder{" +
                "meetStoreName='" + meetStoreName + '\'' +
                ", meetStoreId=" + meetStoreId +
                ", status=" + status +
                ", imgKey='" + imgKey + '\'' +
                ", nickname='" + nickname + '\'' +
                ", profession='" + profession + '\'' +
                ", appearanceFee=" + appearanceFee +
                ", orderNo='" + orderNo + '\'' +
                ", addTime='" + addTime + '\'' +
                ", call='" + call + '\'' +
                ", contactsPhone='" + contactsPhone + '\'' +
                ", meetTime='" + meetTime + '\'' +
                ", meetTimeDay=" + meetTimeDay +
                ", storeName='" + storeName + '\'' +
                ", address='" + address + '\'' +
                ", storeTel='" + storeTel + '\'' +
                ", remark='" + remark + '\'' +
                ", id=" + id +
                ", showUserId=" + showUserId +
                ", distance='" + distance + '\'' +
                '}';
    }

    /**
     * The accessors below only read or assign the matching field, with no copying or validation.
     */
    public String getMeetStoreName() {
        return meetStoreName;
    }

    public void setMeetStoreName(String meetStoreName) {
        this.meetStoreName = meetStoreName;
    }

    public int getMeetStoreId() {
        return meetStoreId;
    }

    public void setMeetStoreId(int meetStoreId) {
        this.meetStoreId = meetStoreId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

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

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    /**
     * Returns the fee as stored; no currency or rounding is applied.
     */
    public double getAppearanceFee() {
        return appearanceFee;
    }

    public void setAppearanceFee(double appearanceFee) {
        this.appearanceFee = appearanceFee;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getCall() {
        return call;
    }

    public void setCall(String call) {
        this.call = call;
    }

    public String getContactsPhone() {
        return contactsPhone;
    }

    public void setContactsPhone(String contactsPhone) {
        this.contactsPhone = contactsPhone;
    }

    /**
     * Returns the text exactly as set; it is null until a setter or same-package code assigns it.
     */
    public String getMeetTime() {
        return meetTime;
    }

    public void setMeetTime(String meetTime) {
        this.meetTime = meetTime;
    }

    public String getMeetTimeDay() {
        return meetTimeDay;
    }

    public void setMeetTimeDay(String meetTimeDay) {
        this.meetTimeDay = meetTimeDay;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * storeTel and contactsPhone are separate fields, so one never fills in for the other.
     */
    public String getStoreTel() {
        return storeTel;
    }

    public void setStoreTel(String storeTel) {
        this.storeTel = storeTel;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getShowUserId() {
        return showUserId;
    }

    public void setShowUserId(int showUserId) {
        this.showUserId = showUserId;
    }

    /**
     * Returns the same text that setDistance received, or null if it was never set.
     */
    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}
