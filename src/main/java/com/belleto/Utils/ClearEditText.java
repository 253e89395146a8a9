/*
 * Focus changes and text changes both call setClearIconVisible, which rewrites only the right
 * compound-drawable slot and passes the other three through unchanged. A touch that ends over that
 * slot while it holds the clear icon empties the text, and the emptying then hides the icon
 * through onTextChanged.
 */
package com.belleto.Utils;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * An edit field with a clear icon at its right while it has focus and text; a tap on the icon
 * empties it. An icon that the screen sets there itself is left alone.
 */
public class ClearEditText extends AppCompatEditText implements TextWatcher {
    private Drawable mClearDrawable;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mClearDrawable = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        // setCompoundDrawables draws with the drawable's own bounds, so without this the icon
        // would have no size; it is 60 by 60 pixels.
        mClearDrawable.setBounds(0, 0, 60, 60);
        addTextChangedListener(this);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // Index 2 is the right slot; a drawable there that is not the clear icon means this method
        // never shows or hides anything.
        if (drawables[2] != null && drawables[2] != mClearDrawable) {
            return;
        }
        setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // The icon needs both focus and text, so leaving the field hides it.
        setClearIconVisible(focused && length() > 0);
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP counts, and only to the right of the text area: getWidth minus the total
        // right padding is where the right drawable and its padding begin. The event still goes to
        // super, so focus and cursor handling run as usual.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] == mClearDrawable
                && event.getX() > getWidth() - getTotalPaddingRight()) {
            setText("");
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int count, int after) {
        if (mClearDrawable != null) {
            // Uses hasFocus, so text set while the field is unfocused shows no icon until focus
            // arrives.
            setClearIconVisible(hasFocus() && s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
