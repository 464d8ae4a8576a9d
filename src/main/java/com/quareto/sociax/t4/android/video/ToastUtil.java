/*
 * Short and long toast helpers. Overloads without a Context use the application context from
 * BaseApplication; the string ones route through showToast or showError.
 */
package com.quareto.sociax.t4.android.video;

import android.content.Context;
import android.widget.Toast;

import com.quareto.sociax.thinksnsbase.base.BaseApplication;

/**
 * 吐司提示，不传 Context 时用应用的 Context
 */
public class ToastUtil {

    public static void showToast(String msg) {
        showToast(BaseApplication.getAppContext(), msg);
    }

    public static void showText(String msg) {
        showToast(BaseApplication.getAppContext(), msg);
    }

    public static void show(int resId) {
        // Takes a string resource id rather than a message.
        Toast.makeText(BaseApplication.getAppContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(String msg) {
        showToast(BaseApplication.getAppContext(), msg);
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showError(Context context, String msg) {
        // Uses LENGTH_LONG, unlike the other helpers, which show short toasts.
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void showContextToast(Context context, String msg) {
        showToast(context, msg);
    }

    public static void showError(String msg) {
        showError(BaseApplication.getAppContext(), msg);
    }
}
