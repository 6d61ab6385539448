/*
 * Shows a confirmation dialog holding one text field, through a shared instance that keeps no
 * state. Confirming passes the field's text to the callback's executeEditEvent; cancelling only
 * closes the dialog.
 */
package com.elveria.im.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * 带输入框的确认对话框。
 */
public class DialogWithYesOrNoUtils {

    private static final DialogWithYesOrNoUtils INSTANCE = new DialogWithYesOrNoUtils();

    public static DialogWithYesOrNoUtils getInstance() {
        return INSTANCE;
    }

    /**
     * The field starts empty, so confirming without typing passes an empty string; callBack must
     * be non-null by the time the user confirms.
     */
    public void showEditDialog(Context context, String title, final DialogCallBack callBack) {
        final EditText editText = new EditText(context);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(editText)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is read at the moment of the click, so it holds whatever the
                        // user last typed.
                        callBack.executeEditEvent(editText.getText().toString());
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public interface DialogCallBack {
        void executeEvent();

        void executeEditEvent(String editText);

        void updatePassword(String oldPassword, String newPassword);
    }
}
