/*
 * Behaves exactly as PasswordEditText, adding only a constructor that passes its arguments on.
 */
package com.elveria.im.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 安全密码输入框：同 PasswordEditText 的六位密码框。
 */
public class SecurityPasswordEditText extends PasswordEditText {

    public SecurityPasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
