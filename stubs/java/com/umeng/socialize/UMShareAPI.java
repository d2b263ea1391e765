package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

/** Stand-in for Umeng's UMShareAPI: no share app ever returns a result here, so there is nothing to pass on. */
public class UMShareAPI {

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
