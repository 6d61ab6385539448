/*
 * Singleton that registers one broadcast receiver on the application context for screen-on,
 * screen-off and user-present events, and forwards each event to the current listener. The first
 * call to setScreenReceiverListener registers the receiver; later calls only swap the listener.
 * stopScreenReceiverListener unregisters the receiver and clears the listener, after which the
 * next set registers again.
 */
package com.elveria.im.utils.keeplive.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听亮屏、锁屏、解锁
 */
public class ScreenReceiverUtil {

    private static ScreenReceiverUtil instance;
    private final Context context;
    /**
     * Read on every broadcast, so swapping it changes who is notified without re-registering the
     * receiver.
     */
    private SreenStateListener listener;
    private BroadcastReceiver receiver;

    private ScreenReceiverUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ScreenReceiverUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenReceiverUtil(context);
        }
        return instance;
    }

    public void setScreenReceiverListener(SreenStateListener l) {
        listener = l;
        if (receiver != null) {
            // Already registered; returning here avoids a second receiver, which would deliver
            // every event twice.
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Events that arrive while no listener is set are dropped.
                if (listener == null) {
                    return;
                }
                String action = intent.getAction();
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    listener.onSreenOn();
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    listener.onSreenOff();
                } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                    listener.onUserPresent();
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Screen on and off broadcasts reach only receivers registered in code, not ones declared
        // in the manifest.
        context.registerReceiver(receiver, filter);
    }

    public void stopScreenReceiverListener() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
        listener = null;
    }

    public interface SreenStateListener {
        void onSreenOn();

        void onSreenOff();

        void onUserPresent();
    }
}
