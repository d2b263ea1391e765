/*
 * Builds, all in code, a white panel with a cancel icon and title, six bordered digit boxes, and a
 * four-row numeric keypad. Every keypad tap goes through onClick, which edits the shared password
 * buffer and redraws the boxes as dots. The finish listener fires when a tap completes the sixth
 * digit. Callers read the digits with getStrPassword and attach their own handling to the cancel
 * image.
 */
package net.gardelio.yulewa.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 6位支付密码输入框，带数字键盘，输满6位时回调
 */
public class PasswordView extends LinearLayout implements View.OnClickListener {

    private static final int LENGTH = 6;
    private static final String DELETE = "删除";
    /**
     * Keys are laid out three per row in this order. The blank key fills the slot left of 0 and
     * gets no click handler.
     */
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", DELETE};
    private final StringBuilder mPassword = new StringBuilder();
    private final TextView[] mBoxes = new TextView[LENGTH];
    private final ImageView mCancel;
    private OnPasswordInputFinish mListener;

    public PasswordView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        // The whole-number part of the screen density, used as the multiplier for every dp size
        // below.
        int dp = (int) getResources().getDisplayMetrics().density;

        LinearLayout title = new LinearLayout(context);
        title.setGravity(Gravity.CENTER_VERTICAL);
        mCancel = new ImageView(context);
        mCancel.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        title.addView(mCancel, 48 * dp, 48 * dp);
        TextView titleText = new TextView(context);
        titleText.setText("请输入支付密码");
        titleText.setGravity(Gravity.CENTER);
        // Width 0 with weight 1 lets the title take the space left after the 48dp cancel icon.
        title.addView(titleText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(title);

        LinearLayout boxes = new LinearLayout(context);
        boxes.setPadding(16 * dp, 8 * dp, 16 * dp, 16 * dp);
        for (int i = 0; i < LENGTH; i++) {
            GradientDrawable border = new GradientDrawable();
            // Each box gets its own drawable with a one-dp grey border.
            border.setStroke(dp, Color.GRAY);
            mBoxes[i] = new TextView(context);
            mBoxes[i].setGravity(Gravity.CENTER);
            mBoxes[i].setBackground(border);
            boxes.addView(mBoxes[i], new LayoutParams(0, 44 * dp, 1));
        }
        addView(boxes);

        LinearLayout row = null;
        for (int i = 0; i < KEYS.length; i++) {
            // Starts a new row at keys 0, 3, 6 and 9, giving four rows. Index 0 always creates a
            // row, so row is set before its first use.
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row);
            }
            TextView key = new TextView(context);
            key.setText(KEYS[i]);
            key.setGravity(Gravity.CENTER);
            if (!KEYS[i].isEmpty()) {
                key.setOnClickListener(this);
            }
            row.addView(key, new LayoutParams(0, 54 * dp, 1));
        }
    }

    @Override
    public void onClick(View v) {
        // Keys are told apart only by their label, so the delete label must stay different from
        // every digit.
        String key = ((TextView) v).getText().toString();
        boolean finished = false;
        if (DELETE.equals(key)) {
            if (mPassword.length() > 0) {
                mPassword.deleteCharAt(mPassword.length() - 1);
            }
        } else if (mPassword.length() < LENGTH) {
            mPassword.append(key);
            // True only on the tap that adds the sixth digit. For example, deleting from 6 digits
            // to 5 and typing one more fires the listener a second time.
            finished = mPassword.length() == LENGTH;
        }
        for (int i = 0; i < LENGTH; i++) {
            // All six boxes are repainted, so a delete also clears the box it emptied.
            mBoxes[i].setText(i < mPassword.length() ? "●" : "");
        }
        // The listener runs after the boxes are redrawn, so all six dots are already showing when
        // it is called.
        if (finished && mListener != null) {
            mListener.inputFinish();
        }
    }

    public void setOnFinishInput(OnPasswordInputFinish listener) {
        mListener = listener;
    }

    public String getStrPassword() {
        return mPassword.toString();
    }

    public ImageView getCancelImageView() {
        return mCancel;
    }

    public interface OnPasswordInputFinish {
        void inputFinish();
    }
}
