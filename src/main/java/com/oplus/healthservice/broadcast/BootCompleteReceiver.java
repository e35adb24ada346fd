/*
 * Logs the action of each broadcast it receives, using an empty string when the intent is null,
 * and does nothing else.
 */
package com.oplus.healthservice.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.log.LogUtil;

public class BootCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.debug("BootCompleteReceiver", "BootCompleteReceiver onReceive action:"
                + (intent != null ? intent.getAction() : ""));
    }
}
