/*
 * Holds one RecyclerView row and caches its child views by id, so repeated requests for a found
 * view skip the lookup.
 */
package net.gardelio.yulewa.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * 通用RecyclerView ViewHolder,缓存子控件
 */
public class GeneralRecyclerViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public GeneralRecyclerViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getChildView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast: asking for the wrong view class fails with ClassCastException at the
        // caller.
        return (V) view;
    }
}
