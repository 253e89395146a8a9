/*
 * onMeasure and onLayout run the same row-breaking walk, so their rules must stay in step: measure
 * sizes each child and sums the row heights, and layout places the children at the same x and y.
 * Example: width 300, no padding, children 120 wide: x goes 0, then 130, then 260; the third child
 * would end at 380, past 300, so it starts row two at y equal to the row height plus 10.
 */
package com.belleto.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children left to right and starts a new row when the next one does not fit.
 */
public class WordWrapView extends ViewGroup {
    /**
     * Gap in pixels between children in a row and between rows.
     */
    private static final int SPACING = 10;

    public WordWrapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child may be at most the full width and as tall as it likes.
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // The x check keeps a child wider than the row on a row of its own, rather than
            // breaking before the first child and leaving an empty row.
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > width - getPaddingRight()) {
                x = getPaddingLeft();
                y += rowHeight + SPACING;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + SPACING;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // Width always takes the given size; height is the last row's bottom plus the bottom
        // padding, limited by resolveSize to what the parent allows.
        setMeasuredDimension(width, resolveSize(y + rowHeight + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            // r - l is this view's width, the same bound that onMeasure used when the given width
            // was kept.
            if (x > getPaddingLeft() && x + w > r - l - getPaddingRight()) {
                x = getPaddingLeft();
                y += rowHeight + SPACING;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + child.getMeasuredHeight());
            x += w + SPACING;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
