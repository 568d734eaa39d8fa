/*
 * Turns the tap on the clipboard notification into an activity start: only the clipboard action is
 * handled, and its url extra is passed unchanged to MainActivity, which checks that link.
 */
package com.belraria.videodownloader.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belraria.videodownloader.MainActivity;

/**
 * Receives the tap on the clipboard notification and opens the home screen checking that link.
 */
public class MyReceiver extends BroadcastReceiver {
    public static String ACTION_NOTIFY_CLIPBOARD_DATA = "ACTION_NOTIFY_CLIPBOARD_DATA";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_NOTIFY_CLIPBOARD_DATA.equals(intent.getAction())) {
            Intent toMain = new Intent(context, MainActivity.class);
            toMain.putExtra("url", intent.getStringExtra("url"));
            // NEW_TASK is needed to start an activity from a receiver's context; CLEAR_TOP with
            // SINGLE_TOP hands the intent to a MainActivity already at the top instead of stacking
            // a second one.
            toMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(toMain);
        }
    }
}
