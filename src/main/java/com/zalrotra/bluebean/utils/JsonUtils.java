package com.zalrotra.bluebean.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * JSON helpers on fastjson. The server envelope is {"code":int,"errorreason":String,"result":...}.
 * The parse methods return null when the text does not fit the class, so callers test for null.
 */
public class JsonUtils {

    public static String creatJsonString(Object obj) {
        return JSON.toJSONString(obj);
    }

    public static <T> T getBean(String json, Class<T> cls) {
        try {
            return JSON.parseObject(json, cls);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> List<T> getListBean(String json, Class<T> cls) {
        try {
            return JSON.parseArray(json, cls);
        } catch (Exception e) {
            return null;
        }
    }

    /** The envelope's code, or -1 when the text is not a JSON object with a code. */
    public static int getCode(String json) {
        try {
            JSONObject obj = JSON.parseObject(json);
            return obj.containsKey("code") ? obj.getIntValue("code") : -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** The envelope's errorreason, or null. */
    public static String getReason(String json) {
        try {
            return JSON.parseObject(json).getString("errorreason");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
