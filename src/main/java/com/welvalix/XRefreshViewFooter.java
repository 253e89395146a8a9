/*
 * A single centred TextView whose text XRefreshView changes as its state moves, and which it shows
 * or hides between VISIBLE and GONE.
 */
package com.welvalix;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.welvalix.callback.IFooterCallBack;

/**
 * The load-more footer: load more / loading / no more.
 */
public class XRefreshViewFooter extends TextView implements IFooterCallBack {

    public XRefreshViewFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setPadding(0, 20, 0, 20);
        onStateReady();
    }

    @Override
    public void show(boolean show) {
        setVisibility(show ? VISIBLE : GONE);
    }

    @Override
    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    @Override
    public void callWhenNotAutoLoadMore(XRefreshView xRefreshView) {
        // Only resets the text; the view passed in is not used.
        onStateReady();
    }

    @Override
    public void onStateReady() {
        setText("上拉加载更多");
    }

    @Override
    public void onStateRefreshing() {
        setText("正在加载...");
    }

    @Override
    public void onReleaseToLoadMore() {
        setText("松开加载更多");
    }

    @Override
    public void onStateFinish(boolean hideFooter) {
        // Resets the text, then hides the footer when hideFooter is true; XRefreshView passes true
        // when loading is off.
        onStateReady();
        show(!hideFooter);
    }

    @Override
    public void onStateComplete() {
        setText("没有更多了");
    }

    @Override
    public int getFooterHeight() {
        // 0 until the footer has gone through a measure pass.
        return getMeasuredHeight();
    }
}
