package com.elveria.im.utils.json;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.util.TypeUtils;
import com.elveria.im.BuildConfig;

import java.util.List;

/**
 * Json解析管理类
 * Json <-> Bean
 * 集合数据
 */
public class JsonMananger {
    private static final String tag = JsonMananger.class.getSimpleName();

    static {
        // Set once when the class loads, so every parse and serialize call below uses
        // JavaBean-compatible property handling.
        TypeUtils.compatibleWithJavaBean = true;
    }

    /**
     * 将Json数据解析成相应的映射对象
     *
     * @param jsonData  Json数据
     * @param type      相应的映射对象class类型
     * @param <T>       相应的映射对象
     * @return 相应的映射对象
     */
    public static <T> T jsonToBean(String jsonData, Class<T> type) {
        return JSON.parseObject(jsonData, type);
    }

    /**
     * 将Json数据解析成相应的映射对象列表
     *
     * @param jsonData  Json数据
     * @param type      相应的映射对象class类型
     * @param <T>       相应的映射对象
     * @return List<相应的映射对象>
     */
    public static <T> List<T> jsonToList(String jsonData, Class<T> type) {
        return JSON.parseArray(jsonData, type);
    }

    /**
     * 将实体对象(Bean)转化成json字符串
     *
     * @param beanObject 对象
     * @return json字符串
     */
    public static String beanToJson(Object beanObject) {
        String result = JSON.toJSONString(beanObject);
        if (BuildConfig.DEBUG) {
            // The full JSON is logged at error level, but only in debug builds.
            Log.e(tag, "beanToJson: " + result);
        }
        return result;
    }

    /*
    去除多余符号和参数
     */
    public static String jsonToSimple(String result) {
        // Removes every '=', the space after commas and all double quotes, then adds a fixed
        // address field before each closing brace. Example: {a=1, b="x"} becomes
        // {a1,bx,address:666666}. A null result throws NullPointerException.
        return result.replace("=", "").replaceAll(", ", ",").replaceAll("\"", "").replace("}", ",address:666666}");
    }

}
