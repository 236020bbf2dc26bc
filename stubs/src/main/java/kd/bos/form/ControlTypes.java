// Stand-in for the platform's typed control JSON: writes an object with its class names and reads it back as that class.
package kd.bos.form;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONReader;
import com.alibaba.fastjson2.JSONWriter;

public final class ControlTypes {
    private ControlTypes() {
    }

    public static String toJsonString(Object obj) {
        return JSON.toJSONString(obj, JSONWriter.Feature.WriteClassName);
    }

    public static Object fromJsonStringToObj(String json) {
        return JSON.parseObject(json, Object.class, JSONReader.autoTypeFilter("kd.bos."));
    }
}
