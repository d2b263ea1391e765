/*
 * Plain holder for two lists of SinglePhotoModel, list and img, read and written only through
 * getters and setters; either list may be null until it is set.
 */
package net.gardelio.yulewa.model;

import java.util.List;

/**
 * @文件名 PhotosModel
 */

public class PhotosModel {

    private List<SinglePhotoModel> list;
    private List<SinglePhotoModel> img;

    public List<SinglePhotoModel> getList() {
        return list;
    }

    public void setList(List<SinglePhotoModel> list) {
        this.list = list;
    }

    public List<SinglePhotoModel> getImg() {
        return img;
    }

    public void setImg(List<SinglePhotoModel> img) {
        this.img = img;
    }

}
