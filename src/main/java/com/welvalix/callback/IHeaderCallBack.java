package com.welvalix.callback;

/**
 * Header contract. onHeaderMove gets the previous pull distance as well, so an implementation can
 * use the change between calls.
 */
public interface IHeaderCallBack {
    void show();

    void hide();

    int getHeaderHeight();

    //开始头部一家载入的时候
    void onStateReady();

    void onStateRefreshing();

    void onStateFinish(boolean success);

    void onStateNormal();

    /**
     * 拉动过程中调用
     @param percent 滑动百分比
     @param headerPullDownY 滑动距离
     @param lastHeaderPullDownY 上一次滑动距离
     */
    void onHeaderMove(double percent, int headerPullDownY, int lastHeaderPullDownY);

    //直接将日期载入header
    void setRefreshTime(long lastRefreshTime);

}
