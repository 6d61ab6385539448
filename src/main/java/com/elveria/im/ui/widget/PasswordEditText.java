/*
 * Six-digit numeric password field that draws its own frame and dots instead of the text. Input
 * arrives through addPassword and deleteLastPassword or direct typing. Every change that leaves
 * six characters passes the full text to the PasswordFullListener.
 */
package com.elveria.im.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 六位支付密码输入框，以圆点显示；输满六位时回调 PasswordFullListener。
 */
public class PasswordEditText extends EditText {

    private static final int LENGTH = 6;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PasswordFullListener listener;

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground(null);
        setCursorVisible(false);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // Caps typed or pasted input at six characters, alongside the length check in addPassword.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
    }

    public void addPassword(String number) {
        if (length() < LENGTH) {
            append(number);
        }
    }

    public void deleteLastPassword() {
        if (length() > 0) {
            getText().delete(length() - 1, length());
        }
    }

    public void setOnPasswordFullListener(PasswordFullListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Fires on each change that leaves exactly six characters, so deleting and retyping the
        // last digit fires it again.
        if (listener != null && text.length() == LENGTH) {
            listener.passwordFull(text.toString());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Cell width; a 600 px wide field gives 100 px cells, dividers at 100 through 500 and dot
        // centers at 50, 150 and so on.
        float w = getWidth() / (float) LENGTH;
        float h = getHeight();
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        canvas.drawRect(1, 1, getWidth() - 1, h - 1, paint);
        for (int i = 1; i < LENGTH; i++) {
            canvas.drawLine(w * i, 0, w * i, h, paint);
        }
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < length(); i++) {
            // Radius is a sixth of the smaller cell side, e.g. 15 px for a 100 by 90 cell.
            canvas.drawCircle(w * i + w / 2, h / 2, Math.min(w, h) / 6, paint);
        }
    }

    public interface PasswordFullListener {
        void passwordFull(String password);
    }
}
