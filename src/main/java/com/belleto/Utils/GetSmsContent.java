/*
 * On each change notice it queries the inbox newest first, reads only the body column of the first
 * row, and posts any match of the code pattern to the field on the UI thread. The post is needed
 * because onChange may run on a thread other than the UI thread.
 */
package com.belleto.Utils;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Watches the SMS store; on a change it puts the verification code (4 to 6 digits) of the newest
 * message of the inbox into the field.
 */
public class GetSmsContent extends ContentObserver {
    /**
     * The lookarounds reject runs of seven or more digits instead of taking part of them: in "code
     * 1234567" nothing matches, while in "code 123456, ok" 123456 does.
     */
    private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");
    private Activity activity;
    private EditText verifyText;

    public GetSmsContent(Activity activity, Handler handler, EditText verifyText) {
        super(handler);
        this.activity = activity;
        this.verifyText = verifyText;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Cursor cursor = activity.getContentResolver().query(Uri.parse("content://sms/inbox"),
                new String[]{"body"}, null, null, "date desc");
        // A null cursor leaves the field untouched.
        if (cursor == null) {
            return;
        }
        try {
            if (cursor.moveToFirst()) {
                // Only the newest message is checked, and only its first qualifying digit run is
                // used.
                final Matcher matcher = CODE.matcher(cursor.getString(cursor.getColumnIndex("body")));
                if (matcher.find()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            verifyText.setText(matcher.group());
                        }
                    });
                }
            }
        } finally {
            // Closes the cursor even if reading or matching throws.
            cursor.close();
        }
    }
}
