/*
 * Builds one child view for every adapter item inside a LinearLayout, so all rows exist at once
 * and none are recycled. setAdapter moves the data-set observer from the old adapter to the new
 * one and builds the rows, and every onChanged from the adapter rebuilds them from scratch.
 */
package net.gardelio.yulewa.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import net.gardelio.yulewa.adapter.GeneralListAdapter;
import net.gardelio.yulewa.adapter.NestListAdapter;

/**
 * 自定义布局实现类似ListView的功能
 */
public class NestListViewGroup extends LinearLayout{

    public static final int SINGLE = 1;
    private AdapterDataSetObserver mDataSetObserver = new AdapterDataSetObserver();
    private GeneralListAdapter mAdapter;
    private int mChoiceModel;

    public NestListViewGroup(Context context) {
        super(context);
    }

    public NestListViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestListViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NestListViewGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setChoiceModel(int choiceModel){
        this.mChoiceModel = choiceModel;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * This assignment compiles only because NestListAdapter is a GeneralListAdapter. The rows are
     * built right away, and again whenever the adapter reports a change.
     */
    public void setAdapter(NestListAdapter Adapter){
        if (mAdapter != null) mAdapter.unregisterDataSetObserver(mDataSetObserver);
        this.mAdapter = Adapter;
        // A null adapter throws NullPointerException here, after the old adapter has already been
        // unregistered.
        mAdapter.registerDataSetObserver(mDataSetObserver);
        initListViewGroup();
    }


    private class AdapterDataSetObserver extends DataSetObserver{
        @Override
        public void onChanged() {
            initListViewGroup();
        }
    }

    private void initListViewGroup(){
        if (getChildCount() >  0) {
            // All children are removed before rebuilding, so the rows never pile up.
            removeAllViews();
        }
        for (int i=0;i<mAdapter.getCount();++i){
            // At step i at most i children exist, so getChildAt(i) is out of range and returns
            // null: every row is created with no view to reuse.
            View view = mAdapter.getView(i,getChildAt(i),NestListViewGroup.this);
            // A null row is skipped, so after that a child's index can be lower than its adapter
            // position.
            if (view != null){
                addView(view);
            }
        }
    }
}
