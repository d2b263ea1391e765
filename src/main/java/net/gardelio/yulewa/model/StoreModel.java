/*
 * Serializable bean for one store, so it can travel in a Bundle or Intent extra. It holds names,
 * two image fields, address and phone text, the int fields memberCard, coupon and act, a list of
 * Combo packages and an image count. Combo is also Serializable, which the combo list needs in
 * order to serialize along with the store.
 */
package net.gardelio.yulewa.model;

import java.io.Serializable;
import java.util.List;

/**
 * 商家 (KTV、酒吧)
 */
public class StoreModel implements Serializable {

    private int id;
    private String storeName;
    private String imgUrl;
    /**
     * imgUrl and storeImg are separate fields, not aliases, so each must be set on its own.
     */
    private String storeImg;
    private String distance;
    private String tag;
    /**
     * memberCard, coupon and act read 0 when absent; the code here gives their values no fixed
     * meaning.
     */
    private int memberCard;
    private int coupon;
    private int act;
    private String facility;
    /**
     * Serializing a StoreModel also writes each Combo in this list; the list is null until set.
     */
    private List<Combo> combo;
    private String address;
    private String tel;
    /**
     * imgCount is only a number and is not tied to any image list in this class.
     */
    private int imgCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getStoreImg() {
        return storeImg;
    }

    public void setStoreImg(String storeImg) {
        this.storeImg = storeImg;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getMemberCard() {
        return memberCard;
    }

    public void setMemberCard(int memberCard) {
        this.memberCard = memberCard;
    }

    public int getCoupon() {
        return coupon;
    }

    public void setCoupon(int coupon) {
        this.coupon = coupon;
    }

    public int getAct() {
        return act;
    }

    public void setAct(int act) {
        this.act = act;
    }

    public String getFacility() {
        return facility;
    }

    public void setFacility(String facility) {
        this.facility = facility;
    }

    public List<Combo> getCombo() {
        return combo;
    }

    public void setCombo(List<Combo> combo) {
        this.combo = combo;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public int getImgCount() {
        return imgCount;
    }

    public void setImgCount(int imgCount) {
        this.imgCount = imgCount;
    }

    /**
     * 套餐
     */
    public static class Combo implements Serializable {

        private String name;
        /**
         * discount is a double, so values such as 0.1 are stored approximately.
         */
        private double discount;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public double getDiscount() {
            return discount;
        }

        public void setDiscount(double discount) {
            this.discount = discount;
        }
    }
}
