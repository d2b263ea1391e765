/*
 * Draws A to Z in equal-height bands down a narrow view and reports the letter under the finger
 * while it is touching.
 */
package net.gardelio.yulewa.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 右侧A-Z字母索引条
 */
public class MyLetterListView extends View {

    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mChoose = -1;
    private OnTouchingLetterChangedListener mListener;

    public MyLetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.GRAY);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = (float) getHeight() / LETTERS.length();
        // (ascent + descent) / 2 is the negative offset from the baseline to the glyph centre, and
        // subtracting it centres each letter in its band. For example, a height of 520 gives 20px
        // bands, with C centred at 50px.
        float baseline = (mPaint.descent() + mPaint.ascent()) / 2;
        for (int i = 0; i < LETTERS.length(); i++) {
            canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f, h * (i + 0.5f) - baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Maps y onto a band. For example, y 55 in a 520px view gives 2.75, which truncates to 2,
        // the letter C.
        int index = (int) (event.getY() / getHeight() * LETTERS.length());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Reports only when the letter changes, and drops positions outside the 26 bands.
                if (index != mChoose && index >= 0 && index < LETTERS.length()) {
                    mChoose = index;
                    if (mListener != null) {
                        mListener.onTouchingLetterChanged(LETTERS.substring(index, index + 1));
                    }
                }
                break;
            // Lifting or cancelling clears the choice, so touching the same letter again reports
            // it again.
            default:
                mChoose = -1;
        }
        // Consumes every event so the view receives the whole gesture.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
