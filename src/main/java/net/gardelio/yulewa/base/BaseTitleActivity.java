/*
 * Gives activities a fixed title bar: doBeforeInject installs activity_base as the real content,
 * and both setContentView overrides place the caller's view inside root_layout, below title_bar.
 * mTitleBar is set only once a view has been added this way.
 */
package net.gardelio.yulewa.base;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.widget.HeaderView;

/**
 * 带头部布局的基类
 */

public class BaseTitleActivity extends BaseActivity {


    protected HeaderView mTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void doBeforeInject() {
        super.doBeforeInject();
        // Calls super to avoid the override below, which would otherwise try to nest the base
        // layout inside itself.
        super.setContentView(R.layout.activity_base);

    }

    @Override
    public void setContentView(int layoutId) {
        // The view is inflated without a parent; addTitleBar replaces its layout params anyway.
        View childView = View.inflate(this, layoutId, null);
        setContentView(childView);
    }

    protected HeaderView getTitleBar() {
        return mTitleBar;
    }

    @Override
    public void setContentView(View view) {
        addTitleBar(view);

    }

    /**
     * 加入标题栏
     * @param view
     */
    private void addTitleBar(View view) {
        // If the base layout has no root_layout, the view is dropped and mTitleBar stays null.
        RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        if (rootLayout != null) {
            mTitleBar = (HeaderView) findViewById(R.id.title_bar);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.BELOW, R.id.title_bar);
            view.setLayoutParams(lp);
            rootLayout.addView(view);
        }
    }
}
