/*
 * One square post: the author's user id, an imgs string and the text content. imgs is a single
 * String rather than a list, so callers must split it themselves if it holds several entries.
 */
package net.gardelio.yulewa.model;

/**
 * 广场动态
 */
public class SquareItemModel {

    private String userId;
    private String imgs;
    private String content;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getImgs() {
        return imgs;
    }

    public void setImgs(String imgs) {
        this.imgs = imgs;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
