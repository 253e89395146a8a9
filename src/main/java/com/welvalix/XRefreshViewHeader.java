/*
 * Two stacked, centred text lines: a hint that each state callback rewrites, and the last refresh
 * time. Its height is set from outside by XRefreshView, which uses getHeaderHeight as the pull
 * threshold and the open height during a refresh.
 */
package com.welvalix;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvalix.callback.IHeaderCallBack;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The pull-to-refresh header: what to do now, and when the list was last refreshed.
 */
public class XRefreshViewHeader extends LinearLayout implements IHeaderCallBack {
    private TextView mHintTextView;
    private TextView mTimeTextView;

    public XRefreshViewHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mHintTextView = new TextView(context);
        mTimeTextView = new TextView(context);
        addView(mHintTextView);
        addView(mTimeTextView);
        // Starts with the pull hint.
        onStateNormal();
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public int getHeaderHeight() {
        // 60 dp in pixels: at a density of 3 this is 180 px.
        return (int) (60 * getResources().getDisplayMetrics().density);
    }

    @Override
    public void onStateReady() {
        mHintTextView.setText("松开刷新");
    }

    @Override
    public void onStateRefreshing() {
        mHintTextView.setText("正在刷新...");
    }

    @Override
    public void onStateFinish(boolean success) {
        mHintTextView.setText(success ? "刷新成功" : "刷新失败");
    }

    @Override
    public void onStateNormal() {
        mHintTextView.setText("下拉刷新");
    }

    @Override
    public void onHeaderMove(double percent, int headerPullDownY, int lastHeaderPullDownY) {
    }

    @Override
    public void setRefreshTime(long lastRefreshTime) {
        // A time of zero or below, such as the -1 that XRefreshView starts with, clears the line;
        // any other value shows month-day hour:minute in the default time zone.
        mTimeTextView.setText(lastRefreshTime <= 0 ? "" : "上次刷新：" + new SimpleDateFormat("MM-dd HH:mm").format(new Date(lastRefreshTime)));
    }
}
