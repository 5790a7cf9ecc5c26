/*
 * Collects request parameters through chained add calls and serializes them into a JSON request
 * body typed as UTF-8 JSON.
 */
package com.ixreno.ewrite.https;

import com.ixreno.ewrite.utils.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ParamsBuilder {
    private Map<String,Object> paramsMap;
    public ParamsBuilder(){
        paramsMap = new HashMap<>();
    }

    /**
     * 添加 Map 参数
     */
    public ParamsBuilder add(String key, Object value){
        // A repeated key replaces the earlier value; HashMap keeps no key order in the output.
        paramsMap.put(key,value);
        return this;
    }

    /**
     * 构建为 json 的 Request 的 RequestBody
     */
    public RequestBody build(){
        // Each build serializes the map as it is at that moment, so calling add after build
        // affects only later builds.
        String json = JsonUtils.parseMapToJson(paramsMap);
        return RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json);
    }
}
