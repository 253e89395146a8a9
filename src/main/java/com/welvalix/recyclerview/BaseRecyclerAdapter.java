package com.welvalix.recyclerview;

import android.support.v7.widget.RecyclerView;

/**
 * An adapter that may hold a header row and a footer row besides its items; XSpanSizeLookup gives
 * those the whole width of a grid.
 */
public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Whether that adapter position is the header row; isFooter says the same of the footer row.
     */
    public abstract boolean isHeader(int position);

    public abstract boolean isFooter(int position);
}
