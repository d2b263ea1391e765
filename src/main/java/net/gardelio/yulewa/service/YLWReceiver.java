/*
 * Android broadcast receiver whose onReceive returns at once, ignoring its context and intent.
 */
package net.gardelio.yulewa.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class YLWReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
