/*
 * Gathers static helpers for screen navigation, a shared toast, date and time pickers, text-field
 * checks and hiding the keyboard. Navigation builds an explicit Intent in getJumpIntent, copies
 * the optional Bundle into it, and starts it either plainly or for a result. Toasts go through one
 * static Toast instance, and the text-only overload uses the application object captured when the
 * class loads. The two input checks first clear the caller's StringBuilder, then either append the
 * field text and return true, or set an error on the field, focus it and return false.
 */
package net.gardelio.yulewa.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.socks.library.KLog;

import java.util.Calendar;
import java.util.Locale;

import net.gardelio.yulewa.YLWapplication;

/**
 * 尽量要做到里边的方法可以直接通过ViewUtils去调用
 * <p>
 * Activity 跳转有关的方法
 */
public class ViewUtils {

    /**
     * Captured once at class load, so YLWapplication must already have its instance set before
     * ViewUtils is first used.
     */
    private static YLWapplication app = YLWapplication.getInstance();

    //复用同一个Toast
    private static Toast mToast;

    /**
     * 跳转Activity，不传值
     * context 当前Activity的对象
     * cls 目标Activity的class
     */
    public static void toActivity(Activity context, Class cls) {
        toActivity(context, cls, null);
    }

    /**
     * 跳转到Activity,传递一个bundle对象，bundle对象里面是要传递的数据
     * context 当前Activity的对象
     * cls 目标Activity的class
     */
    public static void toActivity(Activity context, Class cls, Bundle bundle) {
        Intent intent = getJumpIntent(context, cls, bundle);
        // The fade set right after startActivity replaces the default animation for this switch
        // only; toActivityForResult applies no such fade.
        context.startActivity(intent);
        //添加切换的过度效果
        context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * 以返回值方式跳转页面（整合了bundle）
     */
    public static void toActivityForResult(Activity activity, Class targetActivityClass,
                                           int requestCode, Bundle bundle) {
        Intent intent = getJumpIntent(activity, targetActivityClass, bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 以返回值方式跳转页面（没有bundle传值）
     */
    public static void toActivityForResult(Activity activity, Class toActivityClass,
                                           int requestCode) {
        toActivityForResult(activity, toActivityClass, requestCode, null);
    }


    /**
     * 得到页面跳转的intent
     * activity
     * cls
     * bundle 里面携带了传递过去的参数
     */
    private static Intent getJumpIntent(Activity activity, Class cls, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        // A null bundle leaves the intent without extras, which the no-bundle overloads rely on.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }

    /**
     * 显示消息提示，是toast
     * @param context 上下文
     * @param text  显示的文本
     * @param duration 显示的时间
     */
    public static void showToast(Context context, String text, int duration) {
        // Once a toast exists only its text changes, so the context and duration from the first
        // call stay for all later calls, and a new message replaces the visible one instead of
        // queueing behind it.
        if (mToast != null) {
            mToast.setText(text);
        } else {
            mToast = Toast.makeText(context, text, duration);
        }
        mToast.show();
    }

    /**
     * 显示toast
     * @param text 显示的文本
     */
    //对比之前的方法，相当于给方法添加默认参数
    public static void showToast(String text) {
        // Uses LENGTH_LONG and the application context, so it can be called from code that holds
        // no Activity.
        showToast(app.getApplicationContext(), text, Toast.LENGTH_LONG);
    }

    /**
     * 显示日期对话框，并且通过接口的方式回调值
     */
    public static void showBirthdayDialog(Context context, DatePickerDialog.OnDateSetListener onDateSetListener) {
        // Calendar.MONTH is zero-based, the same convention DatePickerDialog expects, so today's
        // date is preselected without adjustment.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, onDateSetListener,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * 显示时间对话框，并且通过接口的方式回调值
     */
    public static void showTimeDialog(Context context, TimePickerDialog.OnTimeSetListener onTimeSetListener) {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        // HOUR_OF_DAY runs from 0 to 23, and the final true shows a 24-hour picker to match.
        TimePickerDialog timePickerDialog = new TimePickerDialog(context, onTimeSetListener, calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), true);
        timePickerDialog.show();
    }

    public static void showNoNetworkDialog(Context context){
        // Shows a long toast rather than a dialog.
        showToast("没网络了");
    }

    //判断输入框为空,获取内容通过append，记得先要清空
    public static boolean inputIsEmpty(TextView view, StringBuilder contentBuilder, String err) {
        String str = view.getText().toString();
        boolean result = false;
        //如果这个String不为0 则清空它
        int length = contentBuilder.capacity();
        if (length > 0) {
            contentBuilder.delete(0, length);
        }

        // TextUtils.isEmpty rejects only empty text, so whitespace-only input counts as filled and
        // is appended.
        if (TextUtils.isEmpty(str)) {
            view.setError(err);
            view.requestFocus();
        } else {
            //否则进行追加
            contentBuilder.append(str);
            result = true;
        }
        return result;
    }

    /**
     * 判断电话号码是否正确
     *
     * @param view Textview
     * @param err  没有输入正确的提示信息
     */
    public static boolean inputPhoneIsCorrect(TextView view, StringBuilder stringBuilder, String err) {
        String str = view.getText().toString();
        boolean result = false;

        //先集中把之前存储的内容先清空
        int length = stringBuilder.capacity();
        if (length > 0) {
            stringBuilder.delete(0, length);
        }

        //进行输入内容的检查
        if (FormatUtils.checkMobile(str)) {
            stringBuilder.append(str);
            result = true;
        } else {
            view.setError(err);
            view.requestFocus();
        }
        return result;
    }

    /**
     * 隐藏软件盘
     *
     * @param view
     */
    public static void hideKeyboard(TextView view) {
        //隐藏屏软键盘
        InputMethodManager imm = (InputMethodManager) view
                .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // hideSoftInputFromWindow returns true only when a keyboard was actually hidden, so the
        // log line appears just then.
        if (imm.hideSoftInputFromWindow(view.getWindowToken(), 0)) {
            KLog.i("隐藏了" + view.toString());
        }
    }

}
