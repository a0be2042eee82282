package com.nd.photomeet.sdk.util;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * Json解析工具包，一些方法的简单包装
 * 
*/
public class StringUtil {
    
    /**
     * Json字符串转化为java对象
     * @param json   json字符串
     * @param classType java类型
     * @param <T> java的泛型
     * @return 返回一个java对象
     */
    public static <T> T json2Obj(final String json, final Class<T> classType) {
        // These are thin fastjson wrappers, so null or malformed input behaves as fastjson does.
        return JSON.parseObject(json, classType);
    }
    
    /**
     * json字符串转化为java对象的集合
     * @param json   json字符串
     * @param classType java类型
     * @param <T> java类的泛型
     * @return 返回一个java对象的集合
     */
    public static <T> List<T> json2List(final String json, final Class<T> classType) {
        return JSON.parseArray(json, classType);
    }
    
    /**
     * java对象转化json字符串
     * @param obj java对象
     * @param <T> java类的泛型
     * @return 返回一个json字符串
     */
    public static <T> String obj2Json(final T obj) {
        return JSON.toJSONString(obj);
    }
    
    /**
     * java集合对象转化json字符串
     * @param obj java对象的集合
     * @param <T> java类的泛型
     * @return 返回一个json字符串
     */
    public static <T> String objList2Json(final List<T> obj) {
        // Passing true turns on fastjson pretty format, so unlike obj2Json this output spans
        // several indented lines.
        return JSON.toJSONString(obj, true);
    }
}
