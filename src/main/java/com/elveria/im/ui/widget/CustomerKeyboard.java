/*
 * Numeric keypad built in code as four rows of three equally wide white keys taken from KEYS,
 * separated by 1-pixel gaps over a gray background. A key click reads the key's label: the delete
 * key calls CustomKeyDelete, a digit calls CustomKeyClick with that digit, and the blank key does
 * nothing.
 */
package com.elveria.im.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 支付密码用的数字键盘：0-9 与删除键。
 */
public class CustomerKeyboard extends LinearLayout implements View.OnClickListener {

    /**
     * Read row by row at index r * 3 + c, so the bottom row is blank, 0 and delete.
     */
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "删除"};
    private CustomerKeyboardClickListener listener;
    private TextView deleteKey;

    public CustomerKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.parseColor("#DDDDDD"));
        // 50dp per row converted to pixels, e.g. 150 px at density 3.
        int height = (int) (50 * getResources().getDisplayMetrics().density);
        for (int r = 0; r < 4; r++) {
            LinearLayout row = new LinearLayout(context);
            LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, height);
            // The 1-pixel gaps between rows, and between keys after the first in a row, let the
            // gray background show through as grid lines.
            rowParams.topMargin = 1;
            addView(row, rowParams);
            for (int c = 0; c < 3; c++) {
                TextView key = new TextView(context);
                key.setText(KEYS[r * 3 + c]);
                key.setTextSize(22);
                key.setTextColor(Color.BLACK);
                key.setGravity(Gravity.CENTER);
                key.setBackgroundColor(Color.WHITE);
                key.setOnClickListener(this);
                LayoutParams keyParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
                keyParams.leftMargin = c == 0 ? 0 : 1;
                row.addView(key, keyParams);
                // Overwritten on every pass, so it ends as the last key created, index 11, which
                // is the delete key.
                deleteKey = key;
            }
        }
    }

    public void setOnCustomerKeyboardClickListener(CustomerKeyboardClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        String number = ((TextView) v).getText().toString();
        // An empty label means the blank key, which is ignored, as is any click before a listener
        // is set.
        if (listener == null || number.isEmpty()) {
            return;
        }
        if (v == deleteKey) {
            listener.CustomKeyDelete();
        } else {
            listener.CustomKeyClick(number);
        }
    }

    public interface CustomerKeyboardClickListener {
        void CustomKeyClick(String number);

        void CustomKeyDelete();
    }
}
