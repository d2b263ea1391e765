/*
 * Builds a title bar entirely in code. It has a left area with an optional icon and text, a
 * centred title, a two-tab switcher that shares the title's centred slot, and an optional right
 * text button. Tapping the left area finishes the hosting activity until a caller replaces its
 * listener. Setting either tab's text hides the title and shows the tabs. A tab tap recolours both
 * tabs and notifies OnTabsCheckedListener only when the selection actually changes.
 */
package net.gardelio.yulewa.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 标题栏:左侧图片/文字按钮,中间标题或两个选项卡,右侧文字按钮
 */
public class HeaderView extends RelativeLayout {

    private static final int BAR_COLOR = 0xFF1C1B2B;

    private LinearLayout left, tabs;
    private ImageView leftImg;
    private TextView leftTxt, title, leftTab, rightTab, rightTxt;
    private OnTabsCheckedListener onTabsCheckedListener;

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Density is rounded to a whole multiplier, so 1.5 becomes 2. Every size below is then a
        // whole-pixel multiple of it.
        int dp = Math.round(getResources().getDisplayMetrics().density);
        setMinimumHeight(48 * dp);
        // A background set through layout attributes is kept; the bar colour is only a fallback.
        if (getBackground() == null) {
            setBackgroundColor(BAR_COLOR);
        }

        left = new LinearLayout(context);
        left.setGravity(Gravity.CENTER_VERTICAL);
        left.setPadding(10 * dp, 0, 10 * dp, 0);
        leftImg = new ImageView(context);
        // Hidden until setLeftImg supplies an image.
        leftImg.setVisibility(GONE);
        left.addView(leftImg);
        leftTxt = newText(15);
        left.addView(leftTxt);
        // 默认返回上一页
        left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap does nothing when the view's context is not an Activity.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_LEFT);
        addView(left, lp);

        title = newText(18);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(title, lp);

        tabs = new LinearLayout(context);
        tabs.setVisibility(GONE);
        OnClickListener tabClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab that is already selected is ignored, so the listener fires only
                // on a change.
                if (v.isSelected()) {
                    return;
                }
                boolean isLeft = v == leftTab;
                checkTab(isLeft);
                if (onTabsCheckedListener != null) {
                    if (isLeft) {
                        onTabsCheckedListener.onLeftTabChecked();
                    } else {
                        onTabsCheckedListener.onRightTabChecked();
                    }
                }
            }
        };
        leftTab = newText(15);
        rightTab = newText(15);
        for (TextView tab : new TextView[]{leftTab, rightTab}) {
            tab.setPadding(14 * dp, 5 * dp, 14 * dp, 5 * dp);
            tab.setOnClickListener(tabClick);
            tabs.addView(tab);
        }
        // Starts with the left tab selected, without calling the listener.
        checkTab(true);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(tabs, lp);

        rightTxt = newText(15);
        rightTxt.setGravity(Gravity.CENTER_VERTICAL);
        rightTxt.setPadding(10 * dp, 0, 10 * dp, 0);
        // Shown only once setRightTxt receives non-empty text.
        rightTxt.setVisibility(GONE);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_RIGHT);
        addView(rightTxt, lp);
    }

    private TextView newText(int sp) {
        TextView tv = new TextView(getContext());
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setSingleLine();
        return tv;
    }

    private void checkTab(boolean isLeft) {
        for (TextView tab : new TextView[]{leftTab, rightTab}) {
            // Exactly one tab is checked: the left one when isLeft is true, otherwise the right
            // one.
            boolean checked = (tab == leftTab) == isLeft;
            tab.setSelected(checked);
            // The checked tab shows bar-coloured text on white; the other shows white text on
            // transparent.
            tab.setTextColor(checked ? BAR_COLOR : Color.WHITE);
            tab.setBackgroundColor(checked ? Color.WHITE : Color.TRANSPARENT);
        }
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setLeftTxt(String text) {
        leftTxt.setText(text);
    }

    public void setLeftTxtPadding(int l, int t, int r, int b) {
        leftTxt.setPadding(l, t, r, b);
    }

    public void setLeftImg(int resId) {
        leftImg.setImageResource(resId);
        leftImg.setVisibility(VISIBLE);
    }

    /**
     * 左侧按钮(图片与文字同为一个点击区域)
     */
    public void setLeftClickListner(OnClickListener l) {
        // Replaces the default finish-on-tap for the whole left area, icon and text together.
        left.setOnClickListener(l);
    }

    public void setLeftTxtClickListner(OnClickListener l) {
        // Sets the same container's listener as setLeftClickListner, so whichever is called last
        // wins.
        left.setOnClickListener(l);
    }

    public void setRightTxt(String text) {
        rightTxt.setText(text);
        // Null or empty text hides the button.
        rightTxt.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setRightTxtListner(OnClickListener l) {
        rightTxt.setOnClickListener(l);
    }

    public void setLeftTab(String text) {
        leftTab.setText(text);
        // The title and the tabs sit in the same centred spot, so the title is hidden whenever tab
        // text is set.
        title.setVisibility(GONE);
        tabs.setVisibility(VISIBLE);
    }

    public void setRightTab(String text) {
        rightTab.setText(text);
        title.setVisibility(GONE);
        tabs.setVisibility(VISIBLE);
    }

    public void setOnTabsCheckedListener(OnTabsCheckedListener listener) {
        onTabsCheckedListener = listener;
    }

    public interface OnTabsCheckedListener {
        void onLeftTabChecked();

        void onRightTabChecked();
    }
}
