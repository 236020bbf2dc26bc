/*
 * App entries of the "meta" distributed cache: one hash entry per account, app group and app
 * number, "<acct>_appmeta_<group>_<number>", whose fields are "<metaType>_<key>".
 */
package kd.bos.metadata.dao;

import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.entity.gray.AppGroupUtils;

final class RedisAppMetadataCache {

	private RedisAppMetadataCache() {
	}

	private static String type(String appGroup, String appNumber) {
		// The key comes from RedisMetadataCache.typeKey, so a blank group becomes "defaultGroup":
		// account 100, blank group and app bd give "100_appmeta_defaultGroup_bd".
		return RedisMetadataCache.typeKey("appmeta", appGroup, appNumber);
	}

	static String get(DistributeSessionlessCache cache, int metaType, String appNumber, String key) {
		return cache.get(type(AppGroupUtils.getCurrentAppGroup(), appNumber), metaType + "_" + key);
	}

	static void put(DistributeSessionlessCache cache, int metaType, String appNumber, String key, String val) {
		cache.put(type(AppGroupUtils.getCurrentAppGroup(), appNumber), metaType + "_" + key, val);
	}

	static void remove(DistributeSessionlessCache cache, int metaType, String appNumber, String key) {
		cache.remove(type(AppGroupUtils.getCurrentAppGroup(), appNumber), metaType + "_" + key);
	}

	static void remove(DistributeSessionlessCache cache, String appNumber) {
		remove(cache, AppGroupUtils.getCurrentAppGroup(), appNumber);
	}

	/**
	 * Drops the whole hash entry, so every metaType field cached for that app goes at once, unlike
	 * the four-argument remove, which drops one field.
	 */
	static void remove(DistributeSessionlessCache cache, String appGroup, String appNumber) {
		cache.remove(type(appGroup, appNumber));
	}

	/**
	 * Each number goes through the two-argument remove, so every one is removed under the current
	 * app group, read again per number.
	 */
	static void removeBatch(DistributeSessionlessCache cache, String[] appNumbers) {
		for (String appNumber : appNumbers) {
			remove(cache, appNumber);
		}
	}
}
