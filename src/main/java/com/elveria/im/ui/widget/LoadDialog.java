/*
 * Keeps at most one ProgressDialog app-wide in a static field, shown and closed through static
 * methods. Both hand their work to runOnMain. When called from a background thread, that work is
 * queued on the main looper and the call returns before the dialog changes. Both use the same
 * Handler, so a show and then a dismiss from one thread run in that order.
 */
package com.elveria.im.ui.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 全局唯一的加载框；show/dismiss 可在任意线程调用，都在主线程执行。
 */
public class LoadDialog {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static ProgressDialog sDialog;

    public static void show(final Context context) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Further show calls while a dialog is visible keep the existing one.
                if (sDialog != null && sDialog.isShowing()) {
                    return;
                }
                // A window cannot be added for a finishing activity, so the show is skipped there.
                if (context instanceof Activity && ((Activity) context).isFinishing()) {
                    return;
                }
                sDialog = new ProgressDialog(context);
                sDialog.setMessage("加载中...");
                sDialog.setCanceledOnTouchOutside(false);
                sDialog.show();
            }
        });
    }

    public static void dismiss(Context context) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (sDialog != null && sDialog.isShowing()) {
                    sDialog.dismiss();
                }
                // Cleared even when nothing was showing, so the next show builds a new dialog on
                // its own context.
                sDialog = null;
            }
        });
    }

    private static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            HANDLER.post(r);
        }
    }
}
