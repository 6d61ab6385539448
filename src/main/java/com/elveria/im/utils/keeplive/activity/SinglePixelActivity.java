/*
 * Activity whose window is shrunk to one pixel at the top-left corner. On creation it registers
 * itself with ScreenManager, so it can later be finished from there.
 */
package com.elveria.im.utils.keeplive.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.elveria.im.utils.keeplive.utils.ScreenManager;

/**
 * 锁屏时显示的一像素透明页面
 */
public class SinglePixelActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.START | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.width = 1;
        params.height = 1;
        window.setAttributes(params);
        // Without this registration, ScreenManager.finishActivity has no reference and cannot
        // close this screen.
        ScreenManager.getScreenManagerInstance(this).setSingleActivity(this);
    }
}
