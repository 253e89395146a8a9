package com.welvalix.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * An adapter whose first row may be a header view and whose last row may be a footer view.
 */
public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected View customHeaderView;
    protected View customLoadMoreView;

    public boolean isHeader(int position) {
        return customHeaderView != null && position == 0;
    }

    public boolean isFooter(int position) {
        return customLoadMoreView != null && position == getItemCount() - 1;
    }
}
