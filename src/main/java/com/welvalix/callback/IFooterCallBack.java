/*
 * Contract for a load-more footer view: showing and hiding it, callbacks for the ready,
 * refreshing, release-to-load, finish and complete states, and reporting its height.
 */
package com.welvalix.callback;

import com.welvalix.XRefreshView;

public interface IFooterCallBack {

    void show(boolean show);

    boolean isShowing();

    void callWhenNotAutoLoadMore(XRefreshView xRefreshView);

    void onStateReady();

    void onStateRefreshing();

    void onReleaseToLoadMore();

    void onStateFinish(boolean hideFooter);

    void onStateComplete();

    int getFooterHeight();

}
