/*
 * Runnable base that adds a public flag, false at first, named to mark load-more as stopped.
 */
package com.welvalix;

public abstract class ScrollRunner implements Runnable {
    public boolean isStopLoadMore = false;
}
