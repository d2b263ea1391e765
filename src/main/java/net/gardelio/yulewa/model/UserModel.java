/*
 * Holds one user's profile as a Serializable bean that xUtils maps onto the "user" table, with
 * userId as a key the caller must assign. Only userId, nickname, phone and token carry @Column, so
 * those four are the fields mapped to table columns. Every instance field has a getter and setter
 * that store and return the value unchanged. toString prints every instance field on one line for
 * logging.
 */
package net.gardelio.yulewa.model;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 用户实体类
 */
@Table(name = "user")
public class UserModel implements Serializable {

    /**
     * Fixed at 1 so serialized instances stay readable after compatible field changes; changing it
     * makes previously serialized users fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1;
    private String homeCity;//常驻城市

    @Override
    public String toString() {
        // Strings are wrapped in single quotes and ints are printed bare; a null String prints as
        // 'null' inside the quotes, so an unset field looks the same as the literal text null.
        return "UserModel{" +
                "userId=" + userId +
                ", nickname='" + nickname + '\'' +
                ", username='" + username + '\'' +
                ", sex=" + sex +
                ", birthday='" + birthday + '\'' +
                ", phone='" + phone + '\'' +
                ", isMarketer=" + isMarketer +
                ", headShot='" + headShot + '\'' +
                ", heardShort='" + heardShort + '\'' +
                ", spreadUrl='" + spreadUrl + '\'' +
                ", spreadQr='" + spreadQr + '\'' +
                ", qq='" + qq + '\'' +
                ", mm='" + mm + '\'' +
                ", wx='" + wx + '\'' +
                ", DynamicN=" + DynamicN +
                ", userTag='" + userTag + '\'' +
                ", regTime='" + regTime + '\'' +
                ", relation='" + relation + '\'' +
                ", token='" + token + '\'' +
                ", sexString='" + sexString + '\'' +
                ", age='" + age + '\'' +
                ", enrollStatus='" + enrollStatus + '\'' +
                ", signature='" + signature + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", namePin='" + namePin + '\'' +
                ", first='" + first + '\'' +
                ", showStatus=" + showStatus +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", password='" + password + '\'' +
                ", address='" + address + '\'' +
                ", code='" + code + '\'' +
                ", serverAuthCodeId='" + serverAuthCodeId + '\'' +
                ", isMerchant='" + isMerchant + '\'' +
                ", isSeller='" + isSeller + '\'' +
                ", isShow='" + isShow + '\'' +
                ", homeCity='" + homeCity + '\'' +
                '}';
    }

    /**
     * xUtils instantiates rows through this no-argument constructor when reading from the table,
     * so adding a constructor that takes arguments must not remove it.
     */
    public UserModel() {
    }

    /**
     * 设置常驻城市
     */
    public void setHomeCity(String homeCity) {
        this.homeCity = homeCity;
    }

    /**
     * 获取常驻城市
     */
    public String getHomeCity() {
        return homeCity;
    }

    /**
     * 是否为商家
     */
    private String isMerchant;

    /**
     * This flag is a String, like isShow and isSeller, while isMarketer and showStatus are ints,
     * so callers compare text here rather than numbers.
     */
    public String getIsMerchant() {
        return isMerchant;
    }

    public void setIsMerchant(String isMerchant) {
        this.isMerchant = isMerchant;
    }

    /**
     * 是否可见
     */
    private String isShow;

    public String getIsShow() {
        return isShow;
    }

    public void setIsShow(String isShow) {
        this.isShow = isShow;
    }

    /**
     * 是否为卖家
     */
    private String isSeller;

    public String getIsSeller() {
        return isSeller;
    }

    public void setIsSeller(String isSeller) {
        this.isSeller = isSeller;
    }

    /**
     * 可见状态
     */
    private int showStatus;

    /**
     * Returns 0 when never set, since an int field cannot hold null; nothing in this class links
     * it to the separate String isShow.
     */
    public int getShowStatus() {
        return showStatus;
    }

    public void setShowStatus(int showStatus) {
        this.showStatus = showStatus;
    }

    /**
     * With autoGen = false xUtils does not generate the key, so a userId that was never set is
     * stored as 0 and every such user shares that key.
     */
    @Column(name = "userId", isId = true, autoGen = false)
    private int userId;
    private String first;
    @Column(name = "nickname")
    private String nickname;
    private String username;//用户名
    /**
     * Numeric sex code; sexString holds display text and is set on its own, so changing one does
     * not update the other.
     */
    private int sex;
    private String birthday;
    @Column(name = "phone")
    private String phone;
    /**
     * Kept as an int, unlike the String flags isMerchant, isSeller and isShow.
     */
    private int isMarketer;
    private String headShot;// 用户头像
    private String heardShort;
    private String spreadUrl;// 推广
    private String spreadQr;// 推广二维码
    private String qq;
    private String mm;
    private String wx;
    private int DynamicN; //动态数
    private String userTag; // 用户标签
    /**
     * The only instance field with an initial value, so getRegTime returns an empty string rather
     * than null for a fresh instance.
     */
    private String regTime = "";
    private String relation;//用户关系
    @Column(name = "token")
    private String token;
    private String sexString;//性别中文
    private String age;//年龄
    private String enrollStatus;//报名状态
    private String signature;//个性签名
    private String imgUrl;
    private String namePin;//拼音
    /**
     * Latitude and longitude are kept as text, so callers must parse them before numeric use and
     * may get null.
     */
    private String latitude;//纬度
    private String longitude;//经度
    private String password;
    private String address;//地址
    private String code;
    private String serverAuthCodeId;

    public void setServerAuthCodeId(String serverAuthCodeId) {
        this.serverAuthCodeId = serverAuthCodeId;
    }

    public String getServerAuthCodeId() {
        return serverAuthCodeId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getNamePin() {
        return namePin;
    }

    public void setNamePin(String namePin) {
        this.namePin = namePin;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getEnrollStatus() {
        return enrollStatus;
    }

    public void setEnrollStatus(String enrollStatus) {
        this.enrollStatus = enrollStatus;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getSexString() {
        return sexString;
    }

    public void setSexString(String sexString) {
        this.sexString = sexString;
    }

    /**
     * 密码
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    /**
     * 地址
     */
    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getRegTime() {
        return regTime;
    }

    /**
     * Passing null replaces the empty-string default, so readers of regTime must handle null as
     * well.
     */
    public void setRegTime(String regTime) {
        this.regTime = regTime;
    }

    public String getUserTag() {
        return userTag;
    }

    public void setUserTag(String userTag) {
        this.userTag = userTag;
    }

    public int getDynamicN() {
        return DynamicN;
    }

    /**
     * The field name starts with a capital letter, so this assigns DynamicN directly; the
     * parameter dynamicN differs from it only in case.
     */
    public void setDynamicN(int dynamicN) {
        DynamicN = dynamicN;
    }

    public String getWx() {
        return wx;
    }

    public void setWx(String wx) {
        this.wx = wx;
    }

    public String getMm() {
        return mm;
    }

    public void setMm(String mm) {
        this.mm = mm;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getSpreadQr() {
        return spreadQr;
    }

    public void setSpreadQr(String spreadQr) {
        this.spreadQr = spreadQr;
    }

    public String getSpreadUrl() {
        return spreadUrl;
    }

    public void setSpreadUrl(String spreadUrl) {
        this.spreadUrl = spreadUrl;
    }

    public String getHeardShort() {
        return heardShort;
    }

    public void setHeardShort(String heardShort) {
        this.heardShort = heardShort;
    }

    public String getHeadShot() {
        return headShot;
    }

    public void setHeadShot(String headShot) {
        this.headShot = headShot;
    }

    public int getIsMarketer() {
        return isMarketer;
    }

    public void setIsMarketer(int isMarketer) {
        this.isMarketer = isMarketer;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }


    /**
     * 设置纬度
     */
    public void setLatitude(String latitude) {
        // Accepts any text, including null or non-numeric values; nothing here checks the range.
        this.latitude = latitude;
    }

    /**
     * 获取纬度
     */
    public String getLatitude() {
        return latitude;
    }

    /**
     * 设置经度
     */
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * 获取经度
     */
    public String getLongitude() {
        return longitude;
    }
}
