package com.umeng.socialize.media;

import android.content.Context;

/** Stand-in for Umeng's UMImage: nothing is shared here, so the image is not kept. */
public class UMImage {

    public UMImage(Context context, String url) {
    }

    public UMImage(Context context, int resId) {
    }
}
