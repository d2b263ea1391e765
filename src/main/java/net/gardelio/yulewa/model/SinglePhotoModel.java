/*
 * Holds one photo-wall entry as two separate strings, imgKey and imgUrl; unlike ActModel, setting
 * one leaves the other unchanged.
 */
package net.gardelio.yulewa.model;

/**
 * 照片墙的一张照片
 */
public class SinglePhotoModel {

    private String imgKey;
    private String imgUrl;

    public String getImgKey() {
        return imgKey;
    }

    public void setImgKey(String imgKey) {
        this.imgKey = imgKey;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
