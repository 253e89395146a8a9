package com.belleto.Utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class T {
    /** Shows the toast on the main thread, so that request callbacks, which run on their own threads, may call it. */
    public static void showShort(final Context context, final CharSequence message) {
        // Posts to the main looper, so it works from a thread that has no Looper of its own.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
