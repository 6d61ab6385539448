/*
 * Runs listener work on a shared pool of four worker threads and hands the outcome back on the
 * main thread. request maps each outcome to a state code, and post turns state 0 into onSuccess
 * and any negative code into onFailure. The single instance's context is replaced on each
 * getInstance call.
 */
package com.elveria.im.server.network.async;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elveria.im.server.network.http.HttpException;
import com.elveria.im.utils.CommonUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步请求管理: 线程池中执行doInBackground, 主线程回调结果
 */
public class AsyncTaskManager {

    /** 没有网络 */
    public static final int HTTP_NULL_CODE = -400;
    /** 网络请求失败 */
    public static final int HTTP_ERROR_CODE = -200;
    /** 应答为空 */
    public static final int REQUEST_ERROR_CODE = -999;

    private static AsyncTaskManager instance;
    private Context mContext;
    /**
     * Every request shares these four threads, so a fifth concurrent request waits in the
     * executor's queue until one finishes.
     */
    private ExecutorService mExecutor = Executors.newFixedThreadPool(4);

    private AsyncTaskManager(Context context) {
        mContext = context;
    }

    public static synchronized AsyncTaskManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null) {
            instance = new AsyncTaskManager(app != null ? app : context);
        } else {
            instance.mContext = app != null ? app : context;
        }
        return instance;
    }

    public void request(int requestCode, OnDataListener listener) {
        request(requestCode, false, listener);
    }

    public void request(final int requestCode, boolean isCheckNetwork, final OnDataListener listener) {
        // With the check on and no connection, the listener gets onFailure with HTTP_NULL_CODE
        // (-400), and doInBackground never runs.
        if (isCheckNetwork && !CommonUtil.isNetworkConnected(mContext)) {
            post(requestCode, HTTP_NULL_CODE, null, listener);
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Object result;
                int state;
                try {
                    // id is the request code as text, so 7 becomes "7". A null result maps to
                    // REQUEST_ERROR_CODE and an HttpException maps to HTTP_ERROR_CODE; in both
                    // failure paths result is null.
                    result = listener.doInBackground(requestCode, String.valueOf(requestCode));
                    state = result == null ? REQUEST_ERROR_CODE : 0;
                } catch (HttpException e) {
                    e.printStackTrace();
                    result = null;
                    state = HTTP_ERROR_CODE;
                }
                post(requestCode, state, result, listener);
            }
        });
    }

    private void post(final int requestCode, final int state, final Object result, final OnDataListener listener) {
        // A Handler on the main Looper makes onSuccess and onFailure run on the UI thread after
        // the worker finishes.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (state == 0) {
                    listener.onSuccess(requestCode, result);
                } else {
                    listener.onFailure(requestCode, state, result);
                }
            }
        });
    }
}
