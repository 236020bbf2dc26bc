/*
 * Keeps control-cache entries keyed by entity number in two local memory caches per account, one
 * for design data and one for runtime data. Both share a single config. Writing or removing a
 * design entry also evicts the runtime entry for the same entity number, so the runtime copy is
 * rebuilt from the newer data.
 */
package kd.bos.metadata.billtype;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.entity.cache.CacheKeyUtil;

/**
 * 单据类型管控缓存本地缓存
 */
class BillTypeLocalCache {

	/**
	 * Shared by both caches: timeout 12*60*60 = 43200, at most 10000 items.
	 */
	private static final CacheConfigInfo info = new CacheConfigInfo() ;
	
    static {
    	info.setTimeout(12*60*60);
    	info.setMaxItemSize(10000);
    }
	/**
	 * Looks the cache up by the current account id on every call, so each account gets its own
	 * cache instance.
	 */
	private static LocalMemoryCache getLocalCache(){
		return CacheFactory.getCommonCacheFactory().
				$getOrCreateLocalMemoryCache(CacheKeyUtil.getAcctId(),
						"BillTypeLocalCache", info);
	}
	
	//运行态使用单独的缓存
	private static LocalMemoryCache getRuntimeLocalCache(){
		return CacheFactory.getCommonCacheFactory().
				$getOrCreateLocalMemoryCache(CacheKeyUtil.getAcctId(),
						"BillTypeLocalCache_Runtime", info);
	}
	
	public static EntityControlCacheInfos getEntityControlCacheInfos(String entityNumber) {
		// Returns null when the entity number has no entry; the stored value is cast without
		// checks.
		return (EntityControlCacheInfos)getLocalCache().get(entityNumber);
	}

	public static EntityControlCacheInfos getRuntimeEntityControlCache(String entityNumber) {
		return (EntityControlCacheInfos)getRuntimeLocalCache().get(entityNumber);
	}
	
	public static void putEntityControlCacheInfos(String entityNumber, EntityControlCacheInfos controlInfos) {
		getLocalCache().put(entityNumber, controlInfos);
		//控制策略发生变化，清除另一份缓存
		getRuntimeLocalCache().remove(entityNumber);
		
	}
	
	public static void putRuntimeEntityControlCache(String entityNumber, EntityControlCacheInfos controlInfos ) {
		// Writes only the runtime cache; the design entry is left as it is.
		getRuntimeLocalCache().put(entityNumber, controlInfos);
	}
	
	public static void removeEntityControlCacheInfos(String entityNumber) {
		getLocalCache().remove(entityNumber);
		//运行态缓存也清除
		getRuntimeLocalCache().remove(entityNumber);
	}

}
