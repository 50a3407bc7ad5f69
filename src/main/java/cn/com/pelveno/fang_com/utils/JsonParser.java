/*
 * Wraps one shared Gson instance, created once in the static initializer, to turn JSON text into
 * an object of a given class and a map into JSON text.
 */
package cn.com.pelveno.fang_com.utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Map;

/**
 * JSON解析器
 */
public class JsonParser<T> {

    private static Gson gson = null;

    static {
        if (gson == null) {
            gson = new Gson();
        }
    }

    private JsonParser() {
    }

    /**
     * 转成bean类型，解析失败时返回null
     *
     * @param jsonStr
     * @param cls
     * @return
     */
    public static <T> T json2Bean(String jsonStr, Class<T> cls) {
        try {
            T t = null;
            if (gson != null) {
                // Malformed JSON raises JsonSyntaxException, which is printed and returned as
                // null, so callers must null-check; other exceptions from Gson are not caught.
                t = gson.fromJson(jsonStr, cls);
            }
            return t;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * 将Map转成Json
     *
     * @param map Map<String ,T>
     * @return
     */
    public static <T> String mapToJson(Map<String, T> map) {
        return gson.toJson(map);
    }


}
