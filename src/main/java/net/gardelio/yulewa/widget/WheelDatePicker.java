/*
 * Wraps a WLQQTimePicker in a popup that is shown as soon as it is built. Callers attach a date or
 * date-time listener through show, can hide the time wheels, and close it with dismiss.
 */
package net.gardelio.yulewa.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class WheelDatePicker {


    /**
     * context
     */
    private Context mContext;
    /**
     * topview
     */
    private View topView;
    /**
     * PopupWindow
     */
    private PopupWindow mPopupWindow;
    private WLQQTimePicker datePicker;
    /**
     * Stays 0 when the topView constructor is used, and that value is then passed as the popup
     * gravity.
     */
    private int gravity;


    private WLQQTimePicker.DateTimeListener listener;


    /**
     * initPicker must run first because initPopouWindow uses the picker as the popup content and
     * as its anchor.
     */
    public WheelDatePicker(Context context, View topView) {
        this.mContext = context;
        this.topView = topView;
        initPicker();
        initPopouWindow();
    }

    public WheelDatePicker(Context context, int gravity) {
        this.mContext = context;
        this.gravity = gravity;
        initPicker();
        initPopouWindow();
    }

    /**
     * 隐藏时间选择，只显示日期
     */
    public void hideTimeSelect() {
        datePicker.hideTimeSelect();
    }

    /**
     * 初始化dataPicker
     */
    private void initPicker() {
        datePicker = new WLQQTimePicker(mContext);
        datePicker.setCurrentDate();
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }

    /**
     * 设置dataPicker的选择监听
     */
    public void show(WLQQTimePicker.DateTimeListener listener) {
        // Only attaches the listener, since the popup is already visible; calling it again
        // replaces the earlier listener.
        datePicker.setDateTimeListener(listener);
    }

    public void show(WLQQTimePicker.DateListener listener) {
        datePicker.setDateListener(listener);
    }

    /**
     * 初始化popupWindow
     */
    private void initPopouWindow() {
        // Full width and only as tall as the picker, and focusable so the picker wheels receive
        // input.
        mPopupWindow = new PopupWindow(datePicker, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.showAtLocation(datePicker, gravity, 0, 0);
    }
}
