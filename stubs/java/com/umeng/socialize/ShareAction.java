package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * Stand-in for Umeng's ShareAction. No share app is installed here, so share() does what the
 * service does then: it reports onError to the listener (on the main thread) and shares nothing.
 */
public class ShareAction {

    private UMShareListener listener;
    private SHARE_MEDIA platform;

    public ShareAction(Activity activity) {
    }

    public void setCallback(UMShareListener listener) {
        this.listener = listener;
    }

    public void withTitle(String title) {
    }

    public void withText(String text) {
    }

    public void withTargetUrl(String url) {
    }

    public void withMedia(UMImage image) {
    }

    public void setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
    }

    public void share() {
        if (listener != null) new Handler(Looper.getMainLooper()).post(() ->
                listener.onError(platform, new IllegalStateException("没有安装应用: " + platform)));
    }
}
