/*
 * Small shared helpers: null-to-empty strings, lowercase hex MD5, phone-number and network checks,
 * sizing a ListView to its rows, a repeat-click guard and time formatting. Only the click guard
 * keeps state, in a static timestamp shared by every caller in the process.
 */
package com.elveria.im.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonUtil {

    /**
     * Time of the last click that doubleClick accepted. It starts at 0, so the first call is
     * always accepted.
     */
    private static long lastClickTime;

    /**
     * null 返回 ""
     */
    public static String getString(String str) {
        return str == null ? "" : str;
    }

    /**
     * 32 位小写 md5
     */
    public static String md5(String str) {
        try {
            // Any failure, including a null str, is rethrown unchecked, so callers never handle a
            // checked exception.
            byte[] bytes = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff plus %02x gives exactly two digits per byte, so 16 digest
                // bytes become 32 characters; for example, byte -1 prints as ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static boolean isMobileNo(String mobile) {
        return AMUtils.isMobile(mobile);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network, which counts as disconnected.
        return info != null && info.isConnected();
    }

    /**
     * 按所有子项的高度设置 ListView 高度（嵌在 ScrollView 中时用）
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is inflated fresh with no recycled view. measure(0, 0) passes UNSPECIFIED
            // specs, so each row reports its natural height.
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows. For example, 3 rows of 50 px with a 2 px divider give
        // 150 + 2 * 2 = 154; an empty adapter gives 0.
        params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }

    /**
     * 距上次点击不足 800ms 时返回 true
     */
    public static boolean doubleClick() {
        long now = System.currentTimeMillis();
        // A call within 800 ms of the last accepted one returns true without moving the timestamp.
        // Rapid taps therefore stay blocked until 800 ms after the first accepted tap.
        if (now - lastClickTime < 800) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static String transferLongToDate(String pattern, long millis) {
        // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
        // threads. millis is epoch time, rendered in the default time zone.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
