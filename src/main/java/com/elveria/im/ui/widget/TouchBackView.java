/*
 * A RelativeLayout that inflates its own layout and reports every touch event passing through it
 * to a registered callback before normal dispatch continues. Nothing is reported while no callback
 * is set.
 */
package com.elveria.im.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.elveria.im.R;

public class TouchBackView extends RelativeLayout {

    private onBackGroundTouched onBackGroundTouched;

    public TouchBackView(Context context) {
        super(context);
        initView(context);
    }

    public TouchBackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TouchBackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.touchbackview, this, true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev){
        // This fires for every event that reaches the view, including down, move and up, and
        // before any child sees the event. Whether the event is consumed is left to the superclass
        // result.
        if (onBackGroundTouched!=null){
            onBackGroundTouched.onBackGroundTouched();
        }
        return super.dispatchTouchEvent(ev);
    }
    public void setOnBackGroundTouched(TouchBackView.onBackGroundTouched backGroundTouched){
        this.onBackGroundTouched=backGroundTouched;
    }

    public interface onBackGroundTouched{
        void onBackGroundTouched();
    }
}
