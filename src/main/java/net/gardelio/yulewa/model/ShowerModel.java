/*
 * One entry of the 演员 list: user id, image key, nickname, profession and appearance fee, all
 * Strings that stay null until set. It shares field names with ShowerInfoModel but spells nickName
 * with a capital N and is not Serializable, so it cannot go into a Bundle as a Serializable.
 */
package net.gardelio.yulewa.model;

/**
 * 演员列表项
 */
public class ShowerModel {

    private String userId;
    private String imgKey;
    private String nickName;
    private String profession;
    private String appearanceFee;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getImgKey() {
        return imgKey;
    }

    public void setImgKey(String imgKey) {
        this.imgKey = imgKey;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getAppearanceFee() {
        return appearanceFee;
    }

    public void setAppearanceFee(String appearanceFee) {
        this.appearanceFee = appearanceFee;
    }
}
