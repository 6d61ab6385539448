/*
 * Sends and receives in-process broadcasts by action name through one shared
 * LocalBroadcastManager. Receivers register per action with addAction and are dropped with
 * removeReceiver. sendBroadcast fires an Intent that carries only the action, with no extras.
 */
package com.elveria.im.server.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * 应用内广播，按 action 名收发
 */
public class BroadcastManager {

    private static BroadcastManager instance;
    private final LocalBroadcastManager manager;

    private BroadcastManager(Context context) {
        // Taking the application context keeps the singleton from holding an Activity. The first
        // caller's context is the only one ever used.
        manager = LocalBroadcastManager.getInstance(context.getApplicationContext());
    }

    public static synchronized BroadcastManager getInstance(Context context) {
        if (instance == null) {
            instance = new BroadcastManager(context);
        }
        return instance;
    }

    public void addAction(String action, BroadcastReceiver receiver) {
        manager.registerReceiver(receiver, new IntentFilter(action));
    }

    public void removeReceiver(BroadcastReceiver receiver) {
        manager.unregisterReceiver(receiver);
    }

    public void sendBroadcast(String action) {
        manager.sendBroadcast(new Intent(action));
    }
}
