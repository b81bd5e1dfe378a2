/*
 * Spring-managed wrapper that turns JSON text into objects, and objects into JSON, through
 * JsonUtil.
 */
package com.synefen.saas.core.components;

import com.synefen.backend.core.utils.JsonUtil;
import org.springframework.stereotype.Component;

/**
 * JSON 序列化组件(基于 JsonUtil)
 */
@Component
public class JsonProvider {

    public <T> T getData(String json, Class<T> clazz) {
        // Null or empty text gives null without calling the parser.
        if (json == null || json.isEmpty()) {
            return null;
        }
        return JsonUtil.toObject(clazz, json);
    }

    public <T> String getJson(T data) {
        return JsonUtil.getJson(data);
    }
}
