/*
 * Base adapter for list rows that react to a tap on the whole row. getView gets a holder from
 * GeneralListAdapter, binds the item through the subclass's SetChildViewData, and attaches a click
 * handler. If a listener is set, a tap reports the position, then asks the listener for an updated
 * item and redraws the same row with it.
 */
package net.gardelio.yulewa.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 具有嵌套视图ListView Adapter
 */
public abstract class NestListAdapter<T> extends GeneralListAdapter<T> {

    private NestListAdapter.OnItemClickListener<T> mListener;

    public NestListAdapter(Context context, List<T> list, final int itemLayoutId) {
        super(context, list, itemLayoutId);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder = getViewHolder(position, convertView, parent);

        View view = viewHolder.getView();
        // A fresh handler is attached on every getView, so a recycled row view always answers with
        // its current position and holder. The item returned by updateItem is drawn straight into
        // that row; nothing here writes it back into the list.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(position);
                    SetChildViewData(viewHolder, mListener.updateItem(getItem(position)), position, imageOptions);
                }
            }
        });

        SetChildViewData(viewHolder, getItem(position), position, imageOptions);

        return view;
    }

    public void setOnItemClickListener(NestListAdapter.OnItemClickListener<T> listener) {
        mListener = listener;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(int position);
        T updateItem(T t);
    }


}
