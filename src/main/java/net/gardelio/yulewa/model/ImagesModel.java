/*
 * Wraps a single image url string, which stays null until set.
 */
package net.gardelio.yulewa.model;

/**
 * 商家图片
 */
public class ImagesModel {

    private String imgUrl;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
