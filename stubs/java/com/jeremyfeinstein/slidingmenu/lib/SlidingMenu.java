/*
 * Only the left, content-sliding arrangement exists here, whatever mode or style is asked for.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library (left menu, SLIDING_CONTENT): the activity's content is
 * moved into this view above a menu frame. showMenu() makes the menu VISIBLE and moves the content
 * right, leaving the behind offset of it on screen; showContent() moves it back and hides the menu
 * (GONE). In TOUCHMODE_FULLSCREEN a horizontal swipe opens or closes it; a tap on the uncovered
 * content closes it. It moves without animation, so the fade settings change nothing.
 */
public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int SLIDING_CONTENT = 1;

    private final FrameLayout menu;
    private final int touchSlop;
    private View content;
    private Drawable shadow;
    private int behindOffset, touchMode, shadowWidth;
    private float downX, downY;

    public SlidingMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        menu = new FrameLayout(context);
        menu.setVisibility(GONE);
        addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setTouchModeAbove(int mode) {
        touchMode = mode;
    }

    public void setBehindOffset(int offset) {
        behindOffset = offset;
        ((LayoutParams) menu.getLayoutParams()).rightMargin = offset;
        menu.requestLayout();
    }

    /**
     * slideStyle and actionbarOverlay are ignored, where the library would move the whole window
     * for SLIDING_WINDOW and honour the overlay flag.
     */
    public void attachToActivity(Activity activity, int slideStyle, boolean actionbarOverlay) {
        ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
        content = parent.getChildAt(0);
        parent.removeView(content);
        addView(content);
        parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Ignored: the library would put the menu on the right for RIGHT, or on both sides for
     * LEFT_RIGHT.
     */
    public void setMode(int mode) {
    }

    public void setShadowDrawable(int resId) {
        shadow = getContext().getDrawable(resId);
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
    }

    public void setFadeEnabled(boolean enabled) {
    }

    public void setFadeDegree(float degree) {
    }

    public void setMenu(int layoutRes) {
        inflate(getContext(), layoutRes, menu);
    }

    public void showMenu() {
        menu.setVisibility(VISIBLE);
        slide();
    }

    public void showContent() {
        menu.setVisibility(GONE);
        slide();
    }

    public void toggle() {
        if (open()) showContent();
        else showMenu();
    }

    private boolean open() {
        return menu.getVisibility() == VISIBLE;
    }

    private void slide() {
        content.setTranslationX(open() ? Math.max(0, getWidth() - behindOffset) : 0);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        slide();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            return open() && downX >= content.getTranslationX();
        }
        float dx = ev.getX() - downX;
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && touchMode == TOUCHMODE_FULLSCREEN
                && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY) && dx > 0 != open();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = ev.getX() - downX;
            boolean swipe = Math.abs(dx) > touchSlop;
            if (swipe && touchMode == TOUCHMODE_FULLSCREEN) {
                if (dx > 0) showMenu();
                else showContent();
            } else if (!swipe && open() && downX >= content.getTranslationX()) {
                showContent();
            }
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (shadow != null && open()) {
            int x = (int) content.getTranslationX();
            shadow.setBounds(x - shadowWidth, 0, x, getHeight());
            shadow.draw(canvas);
        }
    }
}
