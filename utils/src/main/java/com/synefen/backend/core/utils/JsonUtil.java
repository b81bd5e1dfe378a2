/*
 * Thin wrappers over fastjson. parseObject returns null for null input, toObject binds to a given
 * class, and getJson serializes while keeping fields whose value is null.
 */
package com.synefen.backend.core.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

public final class JsonUtil  {

    public static Object parseObject(String json){
        if(json==null){
            return null;
        }
        return JSON.parse(json);
    }

    public static <T> T toObject(Class<T> iClass,String json){
        return  JSON.parseObject(json,iClass);
    }

    public static  <T>  String getJson(T data){
        return JSON.toJSONString(data, SerializerFeature.WriteMapNullValue);
    }
}
