/*
 * Wraps a local memory cache keyed by entity number, holding the per-entity layout-scheme holders
 * BillLayoutReader reads and replaces. getLocalCache resolves the cache by the current account id
 * on every call, so each account has its own store. The store is configured with a 43,200-second
 * (12-hour) timeout and at most 10,000 items.
 */
package kd.bos.metadata.billlayout;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.entity.cache.CacheKeyUtil;

class LayoutSchemeLocalCache {

    private static final CacheConfigInfo info;

    static {
        info = new CacheConfigInfo();
        info.setTimeout(43200); // 12hours
        info.setMaxItemSize(10000);
    }

    private static LocalMemoryCache getLocalCache() {
        return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache(CacheKeyUtil.getAcctId(),
            "LayoutSchemeLocalCache", info);
    }

    public static EntityLayoutSchemeCacheInfos getEntityControlCacheInfos(String entityNumber) {
        return (EntityLayoutSchemeCacheInfos)getLocalCache().get(entityNumber);
    }

    public static void putEntityControlCacheInfos(String entityNumber, EntityLayoutSchemeCacheInfos controlInfos) {
        getLocalCache().put(entityNumber, controlInfos);
    }

    public static void removeEntityControlCacheInfos(String entityNumber) {
        getLocalCache().remove(entityNumber);
    }

}
