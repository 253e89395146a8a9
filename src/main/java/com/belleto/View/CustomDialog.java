package com.belleto.View;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

/**
 * A small modal dialog showing a message while a request runs. Back closes it, so that a request
 * that never answers (no network, a reply that is not JSON) leaves no screen stuck behind it.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, String message) {
        super(context);
        // Must come before setContentView, or requestWindowFeature throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        TextView text = new TextView(context);
        text.setText(message);
        // Padding is in pixels, not scaled by density.
        text.setPadding(40, 40, 40, 40);
        setContentView(text);
        setCancelable(true);
    }
}
