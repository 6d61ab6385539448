/*
 * Bound service that gives the sync manager the binder of a sync adapter whose onPerformSync does
 * nothing. The adapter is kept in a static field and created at most once per process under a
 * class lock, so later service creations reuse it.
 */
package com.elveria.im.utils.keeplive.account;

import android.accounts.Account;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;

/**
 * 同步服务：同步本身无数据，系统每次同步都会拉起本进程
 */
public class SyncService extends Service {

    private static SyncAdapter syncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (SyncService.class) {
            if (syncAdapter == null) {
                syncAdapter = new SyncAdapter(getApplicationContext());
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }

    static class SyncAdapter extends AbstractThreadedSyncAdapter {

        SyncAdapter(Context context) {
            // true makes the adapter handle initialization requests itself by marking the account
            // syncable.
            super(context, true);
        }

        @Override
        public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        }
    }
}
