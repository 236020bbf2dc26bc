/*
 * Runtime entity types in the "meta" distributed cache, apart from the other metadata entries:
 * one hash entry per account, app group and entity number, "<acct>_entitytype_<group>_<number>",
 * whose fields are the keys (the batch methods use the number itself as key).
 */
package kd.bos.metadata.dao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.entity.gray.AppGroupUtils;

final class RedisEntityTypeCache {

	private RedisEntityTypeCache() {
	}

	private static String type(String appGroup, String number) {
		return RedisMetadataCache.typeKey("entitytype", appGroup, number);
	}

	static String get(DistributeSessionlessCache cache, String number, String key) {
		return cache.get(type(AppGroupUtils.getCurrentAppGroup(), number), key);
	}

	/** One value per number, in input order (null where nothing is cached). */
	static List<String> get(DistributeSessionlessCache cache, String[] numbers) {
		List<String> list = new ArrayList<>(numbers.length);
		for (String number : numbers) {
			list.add(get(cache, number, number));
		}
		return list;
	}

	static void put(DistributeSessionlessCache cache, String number, String key, String val) {
		cache.put(type(AppGroupUtils.getCurrentAppGroup(), number), key, val);
	}

	static void put(DistributeSessionlessCache cache, Map<String, String> entityMap) {
		for (Map.Entry<String, String> entry : entityMap.entrySet()) {
			put(cache, entry.getKey(), entry.getKey(), entry.getValue());
		}
	}

	static void remove(DistributeSessionlessCache cache, String number, String key) {
		cache.remove(type(AppGroupUtils.getCurrentAppGroup(), number), key);
	}

	static void remove(DistributeSessionlessCache cache, String[] numbers) {
		String group = AppGroupUtils.getCurrentAppGroup();
		for (String number : numbers) {
			cache.remove(type(group, number));
		}
	}

	static void removeAppGroup(DistributeSessionlessCache cache, String appGroup, List<String> numbers) {
		for (String number : numbers) {
			cache.remove(type(appGroup, number));
		}
	}
}
