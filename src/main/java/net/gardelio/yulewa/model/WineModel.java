/*
 * One 存酒 record: an int id, the store's name and address, the item name and count, the deposit
 * time, a getNo value and a qrCode string, all text except the id. It is not Serializable, so
 * passing it through a Bundle means copying its fields out.
 */
package net.gardelio.yulewa.model;

/**
 * 存酒
 */
public class WineModel {

    private int id;
    private String storeName;
    private String address;
    private String objectName;
    /**
     * objectCount is text; parse it before doing arithmetic.
     */
    private String objectCount;
    /**
     * depositTime is a plain string; date comparisons need parsing.
     */
    private String depositTime;
    private String getNo;
    private String qrCode;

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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String getObjectCount() {
        return objectCount;
    }

    public void setObjectCount(String objectCount) {
        this.objectCount = objectCount;
    }

    public String getDepositTime() {
        return depositTime;
    }

    public void setDepositTime(String depositTime) {
        this.depositTime = depositTime;
    }

    /**
     * The field name getNo gives the accessors the doubled names getGetNo and setGetNo.
     */
    public String getGetNo() {
        return getNo;
    }

    public void setGetNo(String getNo) {
        this.getNo = getNo;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }
}
