/*
 * Static helper whose jsonToBean takes a JSON string and a target class and returns null.
 */
package net.gardelio.yulewa.utils;

/**
 * Json工具类
 */
public class GsonUtils {

    public static <T> T jsonToBean(String jsonResult, Class<T> clz) {
        return null;
    }
}
