/*
 * Singleton that starts SinglePixelActivity from the application context and later finishes it.
 * The activity registers itself through setSingleActivity, so finishActivity can close it only
 * after that registration. The weak reference lets a destroyed activity be garbage-collected.
 */
package com.elveria.im.utils.keeplive.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elveria.im.utils.keeplive.activity.SinglePixelActivity;

import java.lang.ref.WeakReference;

/**
 * 锁屏时打开一像素页面提高进程优先级，亮屏时关闭
 */
public class ScreenManager {

    private static ScreenManager instance;
    private final Context context;
    private WeakReference<Activity> activityRef;

    private ScreenManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ScreenManager getScreenManagerInstance(Context context) {
        if (instance == null) {
            instance = new ScreenManager(context);
        }
        return instance;
    }

    /**
     * 由 SinglePixelActivity 创建时登记
     */
    public void setSingleActivity(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
    }

    public void startActivity() {
        Intent intent = new Intent(context, SinglePixelActivity.class);
        // NEW_TASK is needed when starting an activity from a non-Activity context such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void finishActivity() {
        if (activityRef != null) {
            Activity activity = activityRef.get();
            if (activity != null) {
                activity.finish();
            }
            // Clearing the reference makes repeated calls do nothing until the activity registers
            // again.
            activityRef = null;
        }
    }
}
