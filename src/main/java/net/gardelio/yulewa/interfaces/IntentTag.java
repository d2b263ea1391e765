/*
 * Shared constants: string keys for intent extras, request codes for pickers started for a result,
 * and integer codes for order views and order states. Interface fields are implicitly public
 * static final, so implementers can use them unqualified.
 */
package net.gardelio.yulewa.interfaces;

/**
 * 常定义接口
 */
public interface IntentTag {


    //腾讯开发平台APP凭证
    String Tencent_QQ_APPID = "YOUR_QQ_APP_ID";
    //微信开发平台APP凭证
    String WX_SHARE_APPID = "YOUR_WX_APP_ID";
    //微信支付商户秘钥
    String WX_PAY_API_KEY = "YOUR_WX_PAY_API_KEY";
    //微信支付商户号
    String MCH_ID = "YOUR_MCH_ID";
    //微信支付结果回传广播
    String WX_PAY_SUCCESS_BROADCAST = "net.gardelio.ylw.WX_PAY_BROADCAST";

    String SMS_LOGIN = "sms_login";

    /**
     * Intent extra keys; the sender and the receiver must use the same constant.
     */
    String TITLE = "title";
    String IMAGECOUNT = "imageCount";
    String CART = "cart";
    String COUPON = "coupon";
    String CART_TOTAL_AMOUNT = "cartTotalAmount";
    String STORE = "store";
    String STORE_ID = "storeId";
    String STORE_MEMBERCARD = "memberCard";
    String STORE_TYPE = "storeType";
    String DISTANCE = "distance";
    String PRODUCT = "product";
    String URL = "url";
    String WXPAY_TAG = "wxPay";
    String PRODUCT_ID = "productId";
    String PRODUCT_TYPE = "productType";
    String CHOOSE_CITY = "chooseCity";
    String CHOOSE_REGION = "chooseRegion";
    /**
     * Request codes must stay distinct so that a returning result can be matched to the picker
     * that produced it.
     */
    int CHOOSE_PRODUCT_REQUEST_CODE = 1;
    int CHOOSE_CITY_REQUEST_CODE = 2;
    int CHOOSE_REGION_REQUEST_CODE = 3;

    String SHOW_ORDER_TYPE = "showOrderType";
    int ATTEND_ORDER = 0;
    int ESTABLISH_ORDER = 1;

    /**
     * Order states are numbered 0 to 9 in sequence.
     */
    int ORDER_STATUS_STAY = 0;//0未付款待确认
    int ORDER_STATUS_PAY = 1;//1已付款待确认
    int ORDER_STATUS_SETTLE = 2;//已完成（结算）
    int ORDER_STATUS_REFUND_I = 3;//退款处理中
    int ORDER_STATUS_REFUND_D = 4;//退款成功
    int ORDER_STATUS_REFUND_REJECT = 5;//拒绝退款
    int ORDER_STATUS_COMMENT_N = 6;//未评论
    int ORDER_STATUS_COMMENT_Y = 7;//已评论
    int ORDER_STATUS_CANCELED = 8;//已取消订单
    int ORDER_STATUS_DELETED = 9;//已关闭

    /**
     * These share the values 1 and 5 with the state codes above, so the two groups cannot be told
     * apart by value alone.
     */
    int NOW_ORDER_STATUS = 1;//正在处理的订单
    int HISTORY__ORDER_STATUS = 5;//历史订单的订单
    int HISTORY_ORDER = 261;//历史订单
    int GOING_ORDER = 262;//正在处理的订单
    int SMS = 4;



}
