/*
 * Base fragment that builds its view through xUtils injection and then runs two subclass hooks.
 * onAttach caches the context and application. onCreateView returns the injected view.
 * onViewCreated calls initView before initData, so data setup can rely on views already being set
 * up. The toast and navigation helpers delegate to ViewUtils.
 */
package net.gardelio.yulewa.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.gardelio.yulewa.YLWapplication;
import net.gardelio.yulewa.utils.ViewUtils;

import org.xutils.x;

/**
 * Fragment基类
 */
public class BaseFragment extends Fragment {

    protected Context ct;

    protected YLWapplication application;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ct = context;
        // ct and application are assigned only here, so they stay null until the fragment is
        // attached.
        application = (YLWapplication) context.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 读取@ContentView(含父类)并注入控件
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        // savedInstanceState is null on first creation and carries the saved state after a
        // recreation.
        initData(savedInstanceState);
    }

    public void initView() {
    }

    public void initData(Bundle savedInstanceState) {
    }

    public void showToast(String text) {
        ViewUtils.showToast(text);
    }

    public void toActivity(Activity from, Class<?> to) {
        ViewUtils.toActivity(from, to);
    }

    public void toActivity(Activity from, Class<?> to, Bundle bundle) {
        ViewUtils.toActivity(from, to, bundle);
    }
}
