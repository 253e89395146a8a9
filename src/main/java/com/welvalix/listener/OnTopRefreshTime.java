package com.welvalix.listener;

/**
 * 判断用来判断是否滑动到了顶部
 */

public interface OnTopRefreshTime {
    /**
     * 判断是否滑动到顶部
     * @return true:滑动到了顶部；false:还没有滑动到顶部
     */
    boolean isTop();
}
