package com.sn.lib.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * <p>Toast 工具类,可在任意线程调用(切到主线程显示)。
 * 设置了自定义布局(setCustomView)后,文字显示在布局内指定的 TextView 上
 * </p>
 */

public final class ToastUtils
{
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    @LayoutRes
    private static int sLayoutRes;
    @IdRes
    private static int sTextViewId;

    /**
     * 当前显示的 Toast,新的 Toast 显示前取消旧的
     */
    private static Toast sToast;

    private ToastUtils() {
    }

    /**
     * 设置自定义 Toast 布局及其中显示文字的 TextView id
     */
    public static void setCustomView(@LayoutRes int layoutRes, @IdRes int textViewId) {
        sLayoutRes = layoutRes;
        sTextViewId = textViewId;
    }

    public static void show(CharSequence text) {
        showInternal(text, Toast.LENGTH_SHORT);
    }

    public static void show(@StringRes int resId) {
        showInternal(getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showToast(CharSequence text) {
        showInternal(text, Toast.LENGTH_SHORT);
    }

    public static void showToast(@StringRes int resId) {
        showInternal(getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showText(CharSequence text) {
        showInternal(text, Toast.LENGTH_SHORT);
    }

    public static void showTextRes(@StringRes int resId) {
        showInternal(getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showShort(CharSequence text) {
        showInternal(text, Toast.LENGTH_SHORT);
    }

    public static void showLong(CharSequence text) {
        showInternal(text, Toast.LENGTH_LONG);
    }

    private static CharSequence getString(@StringRes int resId) {
        Context context = ContextUtils.getContext();
        if (context == null) return null;
        try {
            return context.getText(resId);
        } catch (Exception e) {
            LogUtils.e("ToastUtils", "string not found: " + resId);
            return null;
        }
    }

    /**
     * 空文字不显示
     */
    private static void showInternal(final CharSequence text, final int duration) {
        if (TextUtils.isEmpty(text)) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showOnMain(text, duration);
        } else {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    showOnMain(text, duration);
                }
            });
        }
    }

    private static void showOnMain(CharSequence text, int duration) {
        Context context = ContextUtils.getContext();
        if (context == null) return;
        if (sToast != null) {
            sToast.cancel();
        }
        Toast toast = null;
        if (sLayoutRes != 0) {
            try {
                View view = LayoutInflater.from(context).inflate(sLayoutRes, null);
                TextView textView = view.findViewById(sTextViewId);
                textView.setText(text);
                toast = new Toast(context);
                toast.setView(view);
                toast.setDuration(duration);
            } catch (Exception e) {
                LogUtils.e("ToastUtils", "custom toast view failed", e);
                toast = null;
            }
        }
        if (toast == null) {
            toast = Toast.makeText(context, text, duration);
        }
        sToast = toast;
        toast.show();
    }
}
