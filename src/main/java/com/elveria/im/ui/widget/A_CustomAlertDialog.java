/*
 * Builds and shows a system AlertDialog with a title, a message and one positive button, from
 * values set through chained setters. Each show() creates a fresh AlertDialog from the current
 * values and keeps it for dismiss(). reset() clears the values so one instance can be reused for a
 * different prompt.
 */
package com.elveria.im.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 提示框：标题、内容与右侧按钮，链式设置后 show()。
 */
public class A_CustomAlertDialog {

    private final Context context;
    private AlertDialog dialog;
    private String title;
    private String message;
    private String rightText;
    private View.OnClickListener rightListener;
    /**
     * Governs both cancelling with the back key and cancelling on a touch outside; false by
     * default and after reset.
     */
    private boolean cancelable;

    public A_CustomAlertDialog(Context context) {
        this.context = context;
    }

    public A_CustomAlertDialog reset() {
        title = null;
        message = null;
        rightText = null;
        rightListener = null;
        cancelable = false;
        return this;
    }

    public A_CustomAlertDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public A_CustomAlertDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public A_CustomAlertDialog setRightButton(String text, View.OnClickListener listener) {
        rightText = text;
        rightListener = listener;
        return this;
    }

    public A_CustomAlertDialog setIsCancel(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public void show() {
        // The button is registered with no listener here and given rightListener after show, so a
        // click does not close the dialog by itself.
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(rightText, null)
                .setCancelable(cancelable)
                .create();
        dialog.setCanceledOnTouchOutside(cancelable);
        // Must come before getButton below, since the dialog creates its buttons only when shown
        // and the lookup would give null earlier.
        dialog.show();
        // 点击由调用方处理（调用方自行 dismiss）
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(rightListener);
    }

    /**
     * Closes only the dialog from the latest show(); one from an earlier call is no longer
     * referenced.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
