/*
 * Bean for an order that also carries the fields AliPay.startPay reads to build its request: order
 * number, amount, order info and the Alipay notify url. Alias setters let differently named
 * sources fill the same fields. setAmount, setObjectPrice and setTotalPrice all overwrite one
 * amount, and the last call wins. The nested ChileOrderModel list holds each line's product name,
 * count and price as text.
 */
package net.gardelio.yulewa.model;

import java.util.List;

/**
 * 订单, also the payment request. amount/objectPrice/totalPrice, orderInfo/nickName/objectName,
 * alipayNotifyUrl/noticeUrlForAli, wxNotifyUrl/noticeUrlForWx and settleNo/password each name one field.
 */
public class OrderModel {

    private String id;
    private String orderNo;
    /**
     * amount is text and goes into the payment request unchanged, so "12.50" is sent as
     * total_fee=12.50.
     */
    private String amount;
    /**
     * orderInfo becomes the subject of the payment request; setNickName and setObjectName also
     * write this field.
     */
    private String orderInfo;
    private String alipayNotifyUrl;
    private String wxNotifyUrl;
    /**
     * status is an int that reads 0 when never set.
     */
    private int status;
    private String storeImg;
    private String storeName;
    private String subCount;
    /**
     * settleNo is also read and written through getPassword and setPassword.
     */
    private String settleNo;
    private String wwei;
    /**
     * list stays null until setList is called, so check it before iterating.
     */
    private List<ChileOrderModel> list;
    /**
     * 退款原因, JSON text {id: label}
     */
    public String cause;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }

    public String getAlipayNotifyUrl() {
        return alipayNotifyUrl;
    }

    public void setAlipayNotifyUrl(String alipayNotifyUrl) {
        this.alipayNotifyUrl = alipayNotifyUrl;
    }

    public String getWxNotifyUrl() {
        return wxNotifyUrl;
    }

    public void setWxNotifyUrl(String wxNotifyUrl) {
        this.wxNotifyUrl = wxNotifyUrl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStoreImg() {
        return storeImg;
    }

    public void setStoreImg(String storeImg) {
        this.storeImg = storeImg;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getSubCount() {
        return subCount;
    }

    public void setSubCount(String subCount) {
        this.subCount = subCount;
    }

    public String getSettleNo() {
        return settleNo;
    }

    public void setSettleNo(String settleNo) {
        this.settleNo = settleNo;
    }

    public String getWwei() {
        return wwei;
    }

    public void setWwei(String wwei) {
        this.wwei = wwei;
    }

    public List<ChileOrderModel> getList() {
        return list;
    }

    public void setList(List<ChileOrderModel> list) {
        this.list = list;
    }

    public String getObjectPrice() {
        return amount;
    }

    public void setObjectPrice(String objectPrice) {
        this.amount = objectPrice;
    }

    public String getTotalPrice() {
        return amount;
    }

    public void setTotalPrice(String totalPrice) {
        this.amount = totalPrice;
    }

    public String getNickName() {
        return orderInfo;
    }

    public void setNickName(String nickName) {
        this.orderInfo = nickName;
    }

    public String getObjectName() {
        return orderInfo;
    }

    public void setObjectName(String objectName) {
        this.orderInfo = objectName;
    }

    /**
     * These aliases have setters only; read the values back through getAlipayNotifyUrl and
     * getWxNotifyUrl.
     */
    public void setNoticeUrlForAli(String noticeUrlForAli) {
        this.alipayNotifyUrl = noticeUrlForAli;
    }

    public void setNoticeUrlForWx(String noticeUrlForWx) {
        this.wxNotifyUrl = noticeUrlForWx;
    }

    /**
     * getPassword returns settleNo, and setPassword overwrites it.
     */
    public String getPassword() {
        return settleNo;
    }

    public void setPassword(String password) {
        this.settleNo = password;
    }

    /**
     * 子订单
     */
    public static class ChileOrderModel {

        /**
         * count and price are text, so a line total needs both parsed first; "2" and "15.00" give
         * 30.00.
         */
        private String productName;
        private String count;
        private String price;

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public String getCount() {
            return count;
        }

        public void setCount(String count) {
            this.count = count;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }
    }
}
