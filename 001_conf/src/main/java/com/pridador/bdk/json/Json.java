/*
 * Thin wrapper over fastjson's JSON.parseObject that turns any parse exception into null, so
 * callers test for null rather than catch.
 */
package com.pridador.bdk.json;

import com.alibaba.fastjson.JSON;

/**
 * JSON 工具类
 */
public class Json {

    /**
     * 反序列化，无法解析时返回 null
     */
    public static <T> T deserialize(String json, TypeReference<T> typeReference) {
        try {
            return JSON.parseObject(json, typeReference);
        } catch (Exception e) {
            return null;
        }
    }
}
