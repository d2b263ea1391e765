/*
 * Base activity that keeps each instance on the application's back stack while it lives and
 * injects its views through xUtils. onCreate caches the context and application, registers the
 * activity, runs the doBeforeInject hook and then injects. onDestroy removes the activity again.
 * The toast and navigation helpers only delegate to ViewUtils.
 */
package net.gardelio.yulewa.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import net.gardelio.yulewa.YLWapplication;
import net.gardelio.yulewa.utils.ViewUtils;

import org.xutils.x;

/**
 * Activity基类
 */
public class BaseActivity extends AppCompatActivity {

    protected Context ct;

    protected YLWapplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ct = this;
        // The cast requires the app's application class to be YLWapplication; any other class
        // throws ClassCastException here.
        application = (YLWapplication) getApplication();
        application.addActivityToBackStack(this);
        // Subclasses override this for setup that must finish before view injection, because
        // inject runs right after it returns.
        doBeforeInject();
        // 读取@ContentView并注入控件
        x.view().inject(this);
    }

    @Override
    protected void onDestroy() {
        // Pairs with addActivityToBackStack in onCreate, so each activity leaves the back stack
        // once it is destroyed.
        application.removeActivityFromBackStack(this);
        super.onDestroy();
    }

    /**
     * 注入界面之前调用
     */
    public void doBeforeInject() {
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

    public void toActivityForResult(Activity from, Class<?> to, int requestCode) {
        ViewUtils.toActivityForResult(from, to, requestCode);
    }

    public void toActivityForResult(Activity from, Class<?> to, int requestCode, Bundle bundle) {
        ViewUtils.toActivityForResult(from, to, requestCode, bundle);
    }
}
