/*
 * dispatchTouchEvent drives a state machine kept in mState: a downward drag grows the header,
 * moveHeader switches between NORMAL and READY at the header height, and release either snaps the
 * header back or starts REFRESHING. An upward drag at the content's bottom arms a load-more that
 * starts on release. The host ends each with stopRefresh or stopLoadMore, and setLoadComplete
 * marks that no data is left.
 */
package com.welvalix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Wraps one scrolling child: dragging down while it is at its top pulls the header, and released
 * past the header's height it refreshes; dragging up while it is at its bottom loads more.
 */
public class XRefreshView extends LinearLayout {
    /**
     * Half the finger travel reaches the header: a 100 px drag grows it by 50 px.
     */
    private static final float PULL_RATE = 0.5f;
    private XRefreshViewHeader mHeader;
    private XRefreshViewFooter mFooter;
    private View mContent;
    private SimpleXRefreshListener mListener;
    /**
     * Shared by the header and footer paths: REFRESHING blocks header drags and LOADING blocks
     * arming another load.
     */
    private XRefreshViewState mState = XRefreshViewState.STATE_NORMAL;
    private boolean mPullRefreshEnable = true;
    private boolean mPullLoadEnable = false;
    /**
     * volatile because setLoadComplete may be called from any thread, while touch handling reads
     * the flag on the UI thread.
     */
    private volatile boolean mLoadComplete = false;
    /**
     * Set when a load-more is armed and cleared by the next UP or CANCEL, which starts the load.
     */
    private boolean mPullingUp = false;
    /**
     * Raw screen y of the previous event, so deltaY is the movement since that event.
     */
    private float mLastY = -1;
    /**
     * Current header height in px; above zero means a pull is under way.
     */
    private int mHeaderPullDownY = 0;
    /**
     * -1 means no refresh time is known.
     */
    private long mLastRefreshTime = -1;

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mHeader = new XRefreshViewHeader(context);
        mFooter = new XRefreshViewFooter(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The first inflated child is the scrolling content; the header then goes above it at
        // height 0 and the footer below it.
        mContent = getChildAt(0);
        addView(mHeader, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mFooter.show(mPullLoadEnable);
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
        mFooter.show(enable);
    }

    public void restoreLastRefreshTime(long lastRefreshTime) {
        mLastRefreshTime = lastRefreshTime;
        mHeader.setRefreshTime(lastRefreshTime);
    }

    public long getLastRefreshTime() {
        return mLastRefreshTime;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        if (autoRefresh) {
            // Posted, so the refresh starts on the UI thread after the current pass rather than
            // inside the caller.
            post(new Runnable() {
                @Override
                public void run() {
                    startRefresh();
                }
            });
        }
    }

    public void setXRefreshViewListener(SimpleXRefreshListener listener) {
        mListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (mPullRefreshEnable && mState != XRefreshViewState.STATE_REFRESHING
                        && (mHeaderPullDownY > 0 || (deltaY > 0 && !mContent.canScrollVertically(-1)))) {
                    // Example: header at 40 px and deltaY 30 gives 40 + 15 = 55 px.
                    moveHeader(Math.max(0, mHeaderPullDownY + (int) (deltaY * PULL_RATE)));
                    // Returning true keeps the event from the content, so the list does not scroll
                    // while the header moves.
                    return true;
                }
                if (deltaY < 0 && mPullLoadEnable && !mLoadComplete && mState != XRefreshViewState.STATE_LOADING
                        && !mContent.canScrollVertically(1)) {
                    mPullingUp = true;
                    mState = XRefreshViewState.STATE_RELEASE_TO_LOADMORE;
                    mFooter.onReleaseToLoadMore();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mHeaderPullDownY > 0) {
                    // Read before moveHeader(0), which turns a READY state back into NORMAL.
                    boolean ready = mState == XRefreshViewState.STATE_READY;
                    moveHeader(0);
                    if (ready) {
                        startRefresh();
                    }
                    return true;
                }
                if (mPullingUp) {
                    mPullingUp = false;
                    // The load starts on release, not while dragging.
                    startLoadMore();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void moveHeader(int pullDownY) {
        int headerHeight = mHeader.getHeaderHeight();
        // percent is the pull over the header height, e.g. 90 of 180 px gives 0.5; the previous
        // height is passed before it is overwritten.
        mHeader.onHeaderMove((double) pullDownY / headerHeight, pullDownY, mHeaderPullDownY);
        mHeaderPullDownY = pullDownY;
        mHeader.getLayoutParams().height = pullDownY;
        mHeader.requestLayout();
        // The state follows height alone: at or past the header height it is READY, below it
        // NORMAL.
        XRefreshViewState state = pullDownY >= headerHeight ? XRefreshViewState.STATE_READY : XRefreshViewState.STATE_NORMAL;
        // Header callbacks fire only when the state changes, not on every move.
        if (state != mState) {
            mState = state;
            if (state == XRefreshViewState.STATE_READY) {
                mHeader.onStateReady();
            } else {
                mHeader.onStateNormal();
            }
        }
    }

    private void startRefresh() {
        mState = XRefreshViewState.STATE_REFRESHING;
        // Holds the header open at its full height while refreshing.
        mHeader.getLayoutParams().height = mHeader.getHeaderHeight();
        mHeader.requestLayout();
        mHeader.onStateRefreshing();
        if (mListener != null) {
            // Passes true, also when the refresh comes from setAutoRefresh.
            mListener.onRefresh(true);
        }
    }

    private void startLoadMore() {
        mState = XRefreshViewState.STATE_LOADING;
        mFooter.onStateRefreshing();
        if (mListener != null) {
            // Always reports a load that is not silent.
            mListener.onLoadMore(false);
        }
    }

    public void stopRefresh() {
        // FINISHED is neither REFRESHING nor LOADING, so new pulls and loads may start.
        mState = XRefreshViewState.STATE_FINISHED;
        mLastRefreshTime = System.currentTimeMillis();
        mHeader.onStateFinish(true);
        mHeader.setRefreshTime(mLastRefreshTime);
        // Collapses the header at once; drags are ignored during a refresh, so the pull height is
        // already 0.
        mHeader.getLayoutParams().height = 0;
        mHeader.requestLayout();
    }

    public void stopLoadMore() {
        mState = XRefreshViewState.STATE_FINISHED;
        // After setLoadComplete(true) the footer keeps its no-more text; otherwise it resets and
        // hides if loading is off.
        if (mLoadComplete) {
            mFooter.onStateComplete();
        } else {
            mFooter.onStateFinish(!mPullLoadEnable);
        }
    }

    /**
     * True: there is nothing more to load, and the footer says so. Callable from any thread.
     */
    public void setLoadComplete(final boolean hasComplete) {
        // Set at once so that touch checks stop arming loads before the posted footer update runs.
        mLoadComplete = hasComplete;
        post(new Runnable() {
            @Override
            public void run() {
                if (hasComplete) {
                    mState = XRefreshViewState.STATE_COMPLETE;
                    mFooter.onStateComplete();
                } else {
                    mState = XRefreshViewState.STATE_NORMAL;
                    mFooter.onStateReady();
                }
            }
        });
    }

    /**
     * A base class with empty methods, so a listener overrides only what it needs.
     */
    public static class SimpleXRefreshListener {
        public void onRefresh(boolean isPullDown) {
        }

        public void onLoadMore(boolean isSilence) {
        }
    }
}
