/*
 * Keys of the metadata cache entries. The version key is the field, inside a form number's entry of
 * the "meta" distributed cache, that holds the time its cached metadata was last invalidated; it is
 * scoped by account and app group like the other metadata cache keys.
 */
package kd.bos.metadata.dao;

import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.gray.AppGroupUtils;

public final class CacheType {

	private CacheType() {
	}

	/** Example: account 100, group defaultGroup and number bd_x give "100_metaversion_defaultGroup_bd_x". */
	public static String getCacheVersionKey(String number) {
		return String.format("%s_metaversion_%s_%s", CacheKeyUtil.getAcctId(), AppGroupUtils.getCurrentAppGroup(), number);
	}
}
