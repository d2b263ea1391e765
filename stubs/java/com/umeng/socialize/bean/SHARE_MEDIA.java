package com.umeng.socialize.bean;

/** Stand-in for Umeng's SHARE_MEDIA: the platforms the app offers. */
public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA
}
