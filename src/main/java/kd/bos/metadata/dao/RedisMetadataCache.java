/*
 * Metadata entries of the "meta" distributed cache. Every number (form number, form id, ...) has
 * one hash entry per account and app group, "<acct>_meta_<group>_<number>"; its fields are
 * "<metaType>_<key>". Removing a number drops the whole entry, every metaType included.
 */
package kd.bos.metadata.dao;

import java.util.List;

import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.gray.AppGroupUtils;

final class RedisMetadataCache {

	private RedisMetadataCache() {
	}

	static String typeKey(String prefix, String appGroup, String number) {
		String group = StringUtils.isBlank(appGroup) ? "defaultGroup" : appGroup;
		return String.format("%s_%s_%s_%s", CacheKeyUtil.getAcctId(), prefix, group, number);
	}

	private static String type(String appGroup, String number) {
		return typeKey("meta", appGroup, number);
	}

	private static String field(int metaType, String key) {
		return metaType + "_" + key;
	}

	static String get(DistributeSessionlessCache cache, int metaType, String number, String key) {
		return cache.get(type(AppGroupUtils.getCurrentAppGroup(), number), field(metaType, key));
	}

	static void put(DistributeSessionlessCache cache, int metaType, String number, String key, String val) {
		cache.put(type(AppGroupUtils.getCurrentAppGroup(), number), field(metaType, key), val);
	}

	/** The in-process cache keeps entries until they are removed, so the timeout is not applied. */
	static void put(DistributeSessionlessCache cache, int metaType, String number, String key, String val, int timeout) {
		put(cache, metaType, number, key, val);
	}

	static void remove(DistributeSessionlessCache cache, int metaType, String number, String key) {
		remove(cache, AppGroupUtils.getCurrentAppGroup(), metaType, number, key);
	}

	static void remove(DistributeSessionlessCache cache, String appGroup, int metaType, String number, String key) {
		cache.remove(type(appGroup, number), field(metaType, key));
	}

	static void remove(DistributeSessionlessCache cache, String[] numbers) {
		String group = AppGroupUtils.getCurrentAppGroup();
		for (String number : numbers) {
			cache.remove(type(group, number));
		}
	}

	static void remove(DistributeSessionlessCache cache, String appGroup, List<String> numbers) {
		for (String number : numbers) {
			cache.remove(type(appGroup, number));
		}
	}
}
