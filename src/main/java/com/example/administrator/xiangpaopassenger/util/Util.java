/*
 * Keeps at most one loading dialog for the whole app in a static field. Showing a new dialog first
 * closes the current one, and closing clears the field.
 */
package com.example.administrator.xiangpaopassenger.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载框，全局只保留一个
 */
public class Util {
    private static ProgressDialog dialog;

    /**
     * 显示加载框，已有的先关掉
     */
    public static void showLoadingDialog(Context context, String message, boolean cancelable) {
        // Closing first makes sure an earlier dialog does not stay on screen with no reference to
        // it.
        closeLoadingDialog();
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        // Taps outside never close the dialog. Only the back key can, and only when cancelable is
        // true.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 关闭加载框，没有则不做任何事
     */
    public static void closeLoadingDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so the static field stops holding on to
        // its context.
        dialog = null;
    }
}
