package com.belleto.Utils;

import android.app.Activity;
import android.os.Build;

public class StatusBarCompat {
    // Colours the status bar where the platform lets an app do so (Android 5.0 on).
    public static void compat(Activity activity, int statusColor) {
        // setStatusBarColor exists from API 21; on older versions nothing happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(statusColor);
        }
    }
}
