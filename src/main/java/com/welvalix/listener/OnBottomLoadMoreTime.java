package com.welvalix.listener;

/**
 * 判断用来判断是否滑动到了底部
 */

public interface OnBottomLoadMoreTime {
    /**
     * 判断是否滑动到底部
     * @return true:滑动到了底部；false:还没滑动到底部
     */
    boolean isBottom();
}
