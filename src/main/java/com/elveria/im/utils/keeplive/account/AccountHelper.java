/*
 * Registers an account of the app's account type under the app name, then makes it syncable for
 * the provider authority with automatic sync and a periodic sync. addAccount must run first in the
 * same process, because autoSync does nothing while the static account is null.
 */
package com.elveria.im.utils.keeplive.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import com.elveria.im.R;

/**
 * 添加应用自己的账户并打开其自动同步，由系统定时同步拉起进程
 */
public class AccountHelper {

    public static final String ACCOUNT_TYPE = "com.elveria.im.account";
    public static final String AUTHORITY = "com.elveria.im.account.provider";
    private static Account account;

    public static void addAccount(Context context) {
        account = new Account(context.getString(R.string.app_name), ACCOUNT_TYPE);
        // 账户已存在时返回 false
        AccountManager.get(context).addAccountExplicitly(account, null, null);
    }

    public static void autoSync() {
        if (account == null) {
            return;
        }
        ContentResolver.setIsSyncable(account, AUTHORITY, 1);
        ContentResolver.setSyncAutomatically(account, AUTHORITY, true);
        // The period is given in seconds: 15 * 60 = 900, one sync every 15 minutes.
        ContentResolver.addPeriodicSync(account, AUTHORITY, new Bundle(), 15 * 60);
    }
}
