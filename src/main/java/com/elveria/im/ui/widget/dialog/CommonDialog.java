/*
 * Dialog whose content is an inflated layout, configured through a Builder. setView must be called
 * before create() or getView, since both use the inflated view; getView lets the caller find and
 * wire child views. create() builds a new untitled dialog with a white window background,
 * optionally pinned to the bottom and stretched to full width. The Builder keeps the last dialog
 * it created so that its own dismiss() can close it.
 */
package com.elveria.im.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * 以布局为内容的对话框，由 Builder 创建（可底部弹出、铺满宽度）。
 */
public class CommonDialog extends Dialog {

    public CommonDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private View view;
        private boolean fromBottom;
        private boolean fullWidth;
        /**
         * Dialogs can be cancelled unless setCancelable(false) is called.
         */
        private boolean cancelable = true;
        private CommonDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setView(int layoutRes) {
            // Inflated without a parent, so the layout root's own layout params are not applied.
            view = LayoutInflater.from(context).inflate(layoutRes, null);
            return this;
        }

        public Builder fromBottom() {
            fromBottom = true;
            return this;
        }

        public Builder fullWidth() {
            fullWidth = true;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public CommonDialog create() {
            dialog = new CommonDialog(context);
            // Must precede setContentView; a window feature cannot be requested once content is
            // set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            dialog.setCancelable(cancelable);
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            if (fromBottom) {
                window.setGravity(Gravity.BOTTOM);
            }
            if (fullWidth) {
                // Width fills the screen while height still follows the content.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            return dialog;
        }

        public <T extends View> T getView(int id) {
            return view.findViewById(id);
        }

        public void dismiss() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
}
