/*
 * Row holder for adapter-based lists: it inflates a row when there is none to recycle, stores
 * itself in the row's tag, and caches child views by id.
 */
package net.gardelio.yulewa.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 通用列表项ViewHolder,缓存子控件
 */
public class ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    private final View convertView;

    private ViewHolder(Context ct, ViewGroup parent, int layoutId) {
        convertView = LayoutInflater.from(ct).inflate(layoutId, parent, false);
        // The tag is how Create finds this holder again when the row is recycled.
        convertView.setTag(this);
    }

    /**
     * A non-null convertView must have been made by this class, since its tag is cast back to
     * ViewHolder.
     */
    public static ViewHolder Create(Context ct, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new ViewHolder(ct, parent, layoutId);
        }
        return (ViewHolder) convertView.getTag();
    }

    public View getView() {
        return convertView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getChildView(int viewId) {
        // Found views are remembered, so later calls for the same id skip findViewById.
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (V) view;
    }
}
