// Stand-in for the platform's JSON helpers: to and from JSON text over fastjson.
package kd.bos.dataentity.serialization;

import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

public final class SerializationUtils {
	private SerializationUtils() {
	}

	public static String toJsonString(Object obj) {
		return JSON.toJSONString(obj);
	}

	public static <T> T fromJsonString(String json, Class<T> type) {
		// Untyped JSON comes back as java.util collections (LinkedHashMap, ArrayList), as callers cast.
		if (type == Map.class || type == Object.class) {
			return type.cast(com.alibaba.fastjson2.JSON.parse(json));
		}
		return JSON.parseObject(json, type);
	}

	public static <T> List<T> fromJsonStringToList(String json, Class<T> type) {
		return JSON.parseArray(json, type);
	}
}
