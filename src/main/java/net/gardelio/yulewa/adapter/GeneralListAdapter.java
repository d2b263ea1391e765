/*
 * Base adapter for ListView and GridView rows: it holds the data list, inflates or reuses rows
 * through ViewHolder, and leaves binding each row to the subclass's SetChildViewData. Callers may
 * edit the public list directly and then call notifyDataSetChanged.
 */
package net.gardelio.yulewa.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;

/**
 * 通用ListView/GridView适配器
 */
public abstract class GeneralListAdapter<T> extends BaseAdapter {

    protected Context ct;

    /**
     * Public and mutable; activities clear, add to and remove from it directly.
     */
    public List<T> data;

    protected int itemLayoutId;

    /**
     * One default options object, shared by every row's image loads.
     */
    protected ImageOptions imageOptions = new ImageOptions.Builder().build();

    public GeneralListAdapter(Context ct, List<T> data, int itemLayoutId) {
        this.ct = ct;
        this.data = data;
        this.itemLayoutId = itemLayoutId;
    }

    public GeneralListAdapter(Context ct, int itemLayoutId) {
        this(ct, new ArrayList<T>(), itemLayoutId);
    }

    /**
     * 替换数据并刷新
     */
    public void update(List<T> list) {
        // Keeps the caller's list itself, so later changes to that list appear after the next
        // refresh.
        data = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when items are inserted or removed before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row's holder when there is one, binds the item to it, then returns
        // the holder's view.
        ViewHolder holder = getViewHolder(position, convertView, parent);
        SetChildViewData(holder, getItem(position), position, imageOptions);
        return holder.getView();
    }

    protected ViewHolder getViewHolder(int position, View convertView, ViewGroup parent) {
        return ViewHolder.Create(ct, convertView, parent, itemLayoutId, position);
    }

    /**
     * 绑定列表项数据
     */
    public abstract void SetChildViewData(ViewHolder holder, T itemData, int position, ImageOptions imageOptions);
}
