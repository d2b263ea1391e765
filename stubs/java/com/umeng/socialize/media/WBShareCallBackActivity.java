package com.umeng.socialize.media;

import android.app.Activity;

/** Stand-in for Umeng's Weibo callback activity: no Weibo app answers here, so it is a plain Activity. */
public class WBShareCallBackActivity extends Activity {
}
