// Stand-in for the chat SDK's (RongCloud IMKit) io.rong.imkit.utilities.PromptPopupDialog (confirm dialog).
package io.rong.imkit.utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class PromptPopupDialog extends AlertDialog {
    private final String title;
    private final String message;
    private int layoutRes;
    private OnPromptButtonClickedListener listener;

    public interface OnPromptButtonClickedListener {
        void onPositiveButtonClicked();
    }

    public static PromptPopupDialog newInstance(Context context, String title, String message) {
        return new PromptPopupDialog(context, title, message);
    }

    public static PromptPopupDialog newInstance(Context context, String message) {
        return new PromptPopupDialog(context, "", message);
    }

    private PromptPopupDialog(Context context, String title, String message) {
        super(context);
        this.title = title;
        this.message = message;
        setTitle(title);
        setMessage(message);
        setButton(BUTTON_POSITIVE, "确定", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onPositiveButtonClicked();
                }
            }
        });
        setButton(BUTTON_NEGATIVE, "取消", (OnClickListener) null);
    }

    public PromptPopupDialog setLayoutRes(int resId) {
        layoutRes = resId;
        return this;
    }

    public PromptPopupDialog setPromptButtonClickedListener(OnPromptButtonClickedListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (layoutRes == 0) {
            return;
        }
        setContentView(layoutRes);
        TextView t = find("popup_dialog_title");
        if (t != null) t.setText(title);
        TextView m = find("popup_dialog_message");
        if (m != null) m.setText(message);
        find("popup_dialog_button_ok").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPositiveButtonClicked();
                }
                dismiss();
            }
        });
        find("popup_dialog_button_cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private TextView find(String name) {
        return (TextView) findViewById(getContext().getResources().getIdentifier(name, "id", getContext().getPackageName()));
    }
}
