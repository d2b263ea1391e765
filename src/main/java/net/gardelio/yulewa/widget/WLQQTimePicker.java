/*
 * Shows five NumberPicker wheels for year, month, day, hour and minute below a confirm button.
 * Values are reported only when the button is tapped, to each of the two listeners that is set.
 * Months run from 1 to 12, while Calendar months start at 0, so setCurrentDate adds 1 and
 * onValueChange subtracts 1. A change to the year or month caps the day wheel at that month's
 * length. hideTimeSelect only hides the hour and minute wheels; their values are still passed to
 * DateTimeListener.
 */
package net.gardelio.yulewa.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;

/**
 * 年月日时分滚轮选择器，点击“确定”时回调监听（月份从1开始）
 */
public class WLQQTimePicker extends LinearLayout implements NumberPicker.OnValueChangeListener {

    private final NumberPicker mYear;
    private final NumberPicker mMonth;
    private final NumberPicker mDay;
    private final NumberPicker mHour;
    private final NumberPicker mMinute;
    private DateTimeListener mDateTimeListener;
    private DateListener mDateListener;

    public WLQQTimePicker(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        // 12dp of padding around the confirm text.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        TextView ok = new TextView(context);
        ok.setText("确定");
        ok.setGravity(Gravity.END);
        ok.setPadding(padding, padding, padding, padding);
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int year = mYear.getValue(), month = mMonth.getValue(), day = mDay.getValue();
                if (mDateTimeListener != null) {
                    mDateTimeListener.onDateTimeChanged(year, month, day, mHour.getValue(), mMinute.getValue());
                }
                if (mDateListener != null) {
                    mDateListener.onDateChanged(year, month, day);
                }
            }
        });
        addView(ok, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout wheels = new LinearLayout(context);
        addView(wheels, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Years run from 1900 to 2100. The day wheel allows 31 until onValueChange first narrows
        // it.
        mYear = wheel(wheels, 1900, 2100);
        mMonth = wheel(wheels, 1, 12);
        mDay = wheel(wheels, 1, 31);
        mHour = wheel(wheels, 0, 23);
        mMinute = wheel(wheels, 0, 59);
        // Only the year and month change the number of days, so the other wheels get no listener.
        mYear.setOnValueChangedListener(this);
        mMonth.setOnValueChangedListener(this);
    }

    /**
     * Adds an equal-width wheel. Blocking descendant focus stops the picker's inner text field
     * from taking focus and opening the keyboard.
     */
    private NumberPicker wheel(LinearLayout parent, int min, int max) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        parent.addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    public void setCurrentDate() {
        Calendar now = Calendar.getInstance();
        mYear.setValue(now.get(Calendar.YEAR));
        mMonth.setValue(now.get(Calendar.MONTH) + 1);
        // setValue does not call the change listener, so the day limit is recomputed by hand here,
        // and the year and month must already be set. Setting the day first would force it into
        // the old range, for example 31 against a limit of 28 left from February.
        onValueChange(mMonth, 0, 0);
        mDay.setValue(now.get(Calendar.DAY_OF_MONTH));
        mHour.setValue(now.get(Calendar.HOUR_OF_DAY));
        mMinute.setValue(now.get(Calendar.MINUTE));
    }

    public void hideTimeSelect() {
        mHour.setVisibility(GONE);
        mMinute.setVisibility(GONE);
    }

    public void setDateTimeListener(DateTimeListener listener) {
        mDateTimeListener = listener;
    }

    public void setDateListener(DateListener listener) {
        mDateListener = listener;
    }

    /**
     * 年或月变化时更新当月天数
     */
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        Calendar month = Calendar.getInstance();
        // clear() drops the current time fields, so only the given year, month and day 1 take part
        // in the calculation.
        month.clear();
        // The wheel's month minus 1 is the Calendar month. February gives 29 in a leap year and 28
        // otherwise.
        month.set(mYear.getValue(), mMonth.getValue() - 1, 1);
        mDay.setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public interface DateTimeListener {
        void onDateTimeChanged(int year, int month, int day, int hour, int minute);
    }

    public interface DateListener {
        void onDateChanged(int year, int month, int day);
    }
}
