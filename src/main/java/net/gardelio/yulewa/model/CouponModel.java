/*
 * Serializable bean for one coupon, so it can travel in a Bundle or Intent extra. It holds a code,
 * a name, an int product id, two double amounts, a validity window as text, a numeric type and an
 * int price. It carries no logic, and unset fields read as null or 0.
 */
package net.gardelio.yulewa.model;

import java.io.Serializable;

/**
 * 卡券
 */
public class CouponModel implements Serializable {

    private String couponCode;
    private String couponName;
    private int productId;
    /**
     * discount and cash are doubles, so they cannot hold every decimal exactly; 0.1 + 0.2
     * evaluates to 0.30000000000000004.
     */
    private double discount;
    private double cash;
    /**
     * startTime and endTime are plain strings; any expiry or ordering check must parse them first.
     */
    private String startTime;
    private String endTime;
    /**
     * couponType and price are ints that read 0 when the data leaves them unset.
     */
    private int couponType;
    private int price;

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public String getCouponName() {
        return couponName;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public double getCash() {
        return cash;
    }

    public void setCash(double cash) {
        this.cash = cash;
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

    public int getCouponType() {
        return couponType;
    }

    public void setCouponType(int couponType) {
        this.couponType = couponType;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }
}
