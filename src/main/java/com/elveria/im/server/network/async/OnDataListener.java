/*
 * Callback contract for AsyncTaskManager: doInBackground runs on a worker thread, and onSuccess or
 * onFailure then receives the outcome on the main thread.
 */
package com.elveria.im.server.network.async;

import com.elveria.im.server.network.http.HttpException;

/**
 * 异步请求回调: doInBackground在后台线程, onSuccess/onFailure在主线程
 */
public interface OnDataListener {

    Object doInBackground(int requestCode, String id) throws HttpException;

    void onSuccess(int requestCode, Object result);

    void onFailure(int requestCode, int state, Object result);
}
