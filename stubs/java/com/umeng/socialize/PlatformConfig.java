package com.umeng.socialize;

/** Stand-in for Umeng's PlatformConfig: no share service here, so the keys are not kept. */
public class PlatformConfig {

    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setSinaWeibo(String appKey, String appSecret) {
    }

    public static void setQQZone(String appId, String appKey) {
    }
}
