/*
 * Base for server request classes. It holds the context and the shared SyncHttpClient, and offers
 * JSON conversion through JsonMananger. It also builds URLs on domains returned by native methods
 * and checks response codes in a static helper. The native library is loaded by a static block
 * when the class initializes, so it is in place before any native domain getter runs.
 */
package com.elveria.im.server;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.elveria.im.BuildConfig;
import com.elveria.im.server.network.http.SyncHttpClient;
import com.elveria.im.server.response.IBasicResponse;
import com.elveria.im.utils.json.JsonMananger;

import java.util.List;

import org.json.JSONObject;

/**
 * 服务器访问基础数据
 */
public class BaseAction {

    protected Context mContext;
    protected SyncHttpClient httpManager;

    public BaseAction(Context context) {
        mContext = context;
        httpManager = SyncHttpClient.getInstance(mContext);
    }

    static {
        // A missing library makes class initialization fail with UnsatisfiedLinkError, and no
        // native getter below can run without it.
        System.loadLibrary("apush");
    }

    //服务器地址
    public native static String getHLDOMAIN();

    public native static String getHLWALLETDOMAIN();

    public native static String getTESTHLDOMAIN();

    public native static String getTESTHLWALLETDOMAIN();

    /**
     * Debug and release builds both take getHLDOMAIN here.
     */
    public static String getDOMAIN() {
        if (BuildConfig.DEBUG) {
            return getHLDOMAIN();
        } else {
            return getHLDOMAIN();
        }
    }

    public <T> T jsonToBean(String json, Class<T> bean) {
        return JsonMananger.jsonToBean(json, bean);
    }

    public <T> List<T> jsonToList(String json, Class<T> bean) {
        return JsonMananger.jsonToList(json, bean);
    }

    public String BeanTojson(Object obj) {
        return JsonMananger.beanToJson(obj);
    }

    /**
     * Treats a body whose code field equals 200 as success.
     */
    public static IBasicResponse handlerDataWith200(String data, IBasicResponse parsingData) {
        return handlerResponse(200, data, parsingData);
    }

    /**
     * Treats a body whose code field equals 0 as success.
     */
    public static IBasicResponse handlerDataWith0(String data, IBasicResponse parsingData) {
        return handlerResponse(0, data, parsingData);
    }

    @SuppressWarnings("Duplicates")
    @Nullable
    private static IBasicResponse handlerResponse(int successCode, String data, IBasicResponse parsingData) {
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                int code = jsonObject.getInt("code");
                if (code != successCode) {
                    String message = jsonObject.getString("message");
                    parsingData.setCode(code);
                    parsingData.setMessage(message);
                    return parsingData;
                } else {
                    return JsonMananger.jsonToBean(data, parsingData.getClass());
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * 拼接接口地址
     */
    protected String getURL(String URL) {
        // Same as getURL2 with no extra segments, giving domain + "/" + URL.
        return this.getURL2(URL, new String[0]);
    }

    protected String getURL2(String URL) {

        return this.getURL2(URL, new String[0]);
    }

    protected String getWalletURL(String URL) {
        return this.getWalletURL(URL, new String[0]);
    }

    protected String getURL2(String URL, String... path) {
        String DOMAIN;
        if (BuildConfig.DEBUG) {
            DOMAIN = getHLDOMAIN();
        } else {
            DOMAIN = getHLDOMAIN();
        }

        // Each segment is joined with a slash unless the built string already ends in one. E.g.
        // URL "user" with "a" and "b" gives domain/user/a/b, and URL "user/" with "a" gives
        // domain/user/a.
        StringBuilder result = new StringBuilder(DOMAIN).append("/").
                append(URL);
        // A null varargs array, passed explicitly by a caller, adds no segments.
        if (path != null) {
            for (String p : path)
                if (!result.toString().endsWith("/"))
                    result.append("/").append(p);
                else
                    result.append(p);
        }
        return result.toString();
    }

    /**
     * Same joining as getURL2, but on the domain from getHLWALLETDOMAIN.
     */
    protected String getWalletURL(String URL, String... path) {
        String DOMAIN;
        if (BuildConfig.DEBUG) {
            DOMAIN = getHLWALLETDOMAIN();
        } else {
            DOMAIN = getHLWALLETDOMAIN();
        }

        StringBuilder result = new StringBuilder(DOMAIN).append("/").
                append(URL);
        if (path != null) {
            for (String p : path)
                if (!result.toString().endsWith("/"))
                    result.append("/").append(p);
                else
                    result.append(p);
        }
        return result.toString();
    }
}
