package com.umeng.socialize;

import android.app.Dialog;

/** Stand-in for Umeng's Config: the dialog the share service would show while it works. */
public class Config {
    public static Dialog dialog;
}
