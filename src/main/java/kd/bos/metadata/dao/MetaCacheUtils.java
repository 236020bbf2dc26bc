/*
 * Wraps the distributed cache region "meta" for metadata: reads, writes and removals by number,
 * key and metaType, plus batch entity access and per-group removals. Each call fetches the cache
 * from CacheFactory with an HA policy. Calls go to RedisEntityTypeCache when
 * cacheTypeEntityMetaUseType is true and metaType is 11, otherwise to RedisMetadataCache; the
 * deprecated app methods use RedisAppMetadataCache. The get, put and entity batch methods return
 * early when the system property meta.rediscache.disabled is true, while removals always reach the
 * cache.
 */
package kd.bos.metadata.dao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.gray.AppGroupUtils;
import kd.bos.util.ConfigurationChangeListener;
import kd.bos.util.ConfigurationUtil;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * 模型缓存处理方法，缓存相关处理方法
 */
@ScriptDeprecated
@SdkPublic
public class MetaCacheUtils {
	
	private final static String REGION                 = "meta";
	private static final String STR_METAVERSION_STR    = "%s_metaversion_%s_%s";

	// 实体元数据缓存是否使用独立的实体类型缓存
	static String META_CACHETYPE_ENTITY = "meta.cachetype.usetype.entity.enable";
	/**
	 * Shared by every routing decision; defaults to true and is re-read from the system property
	 * by the listener below whenever the configuration key changes.
	 */
	static volatile boolean cacheTypeEntityMetaUseType = true;

	static{
		cacheTypeEntityMetaUseType = Boolean.parseBoolean(System.getProperty(META_CACHETYPE_ENTITY, "true"));

		ConfigurationUtil.observeChange(META_CACHETYPE_ENTITY, new ConfigurationChangeListener() {
            @Override
            public void onChange(Object key, Object newValue) {
                cacheTypeEntityMetaUseType = Boolean.parseBoolean(System.getProperty(META_CACHETYPE_ENTITY, "true"));
            }
        });
	}
			
	/**
     * 获取分布式无会话Cache
     */
    private static DistributeSessionlessCache getCache() {
        // A new DistributeCacheHAPolicy is passed on each call.
        return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(REGION,new DistributeCacheHAPolicy());
    }
    
    /**
     * 获取元数据分布式缓存
     */
    public static String getDistributeCache(String number, String key, int metaType) {
    	// Boolean.getBoolean is true only when the system property equals true, ignoring case;
    	// then no cache is touched and null is returned.
    	if(Boolean.getBoolean("meta.rediscache.disabled")){
    		return null;
    	}
        DistributeSessionlessCache cache = getCache();
        if (cacheTypeEntityMetaUseType && metaType == 11) {
            return RedisEntityTypeCache.get(cache, number, key);
		} else {
			return RedisMetadataCache.get(cache, metaType, number, key);
		}
    }
    
    /**
     * 放入元数据分布式缓存
     */
    public static void putDistributeCache(String number, String key, int metaType, String val) {
    	// A null value is dropped before the disabled check, so null is never written.
    	if(val == null){
    		return;
    	}
    	if(Boolean.getBoolean("meta.rediscache.disabled")){
    		return;
    	}
    	DistributeSessionlessCache cache = getCache();
		if (cacheTypeEntityMetaUseType && metaType == 11) {
			RedisEntityTypeCache.put(cache, number, key, val);
		} else {
			RedisMetadataCache.put(cache, metaType, number, key, val);
		}
    }

	/**
	 * 从redis获取实体
	 * @param numbers 需要获取的实体number
	 */
	public static List<String> getEntityDistributeCache(String[] numbers) {
		// Null or empty input, or a disabled cache, yields an empty list rather than null.
		if (numbers == null || numbers.length == 0) {
			return new ArrayList<>(0);
		}
		if(Boolean.getBoolean("meta.rediscache.disabled")){
			return new ArrayList<>(0);
		}
		List<String> list = new ArrayList<>(numbers.length);
		DistributeSessionlessCache cache = getCache();
		// With the flag on, one batch read serves all numbers; otherwise each number is read
		// singly with itself as key and metaType 11, keeping input order.
		if(cacheTypeEntityMetaUseType){
			return RedisEntityTypeCache.get(cache, numbers);
		} else {
			for (String number : numbers) {
				list.add(RedisMetadataCache.get(cache, 11, number, number));
			}
		}
		return list;
	}

	/**
	 * 放入实体信息到redis
	 */
	public static void putEntityDistributeCache(Map<String, String> entityMap){
		if(Boolean.getBoolean("meta.rediscache.disabled")){
			return;
		}
		DistributeSessionlessCache cache = getCache();
		// entityMap must be non-null whenever the cache is enabled; in the fallback path each
		// entry's number serves as both number and key.
		if (cacheTypeEntityMetaUseType) {
			RedisEntityTypeCache.put(cache, entityMap);
		} else {
			for (Map.Entry<String, String> entry : entityMap.entrySet()) {
				String number = entry.getKey();
				String val = entry.getValue();
				RedisMetadataCache.put(cache, 11, number, number, val);
			}
		}
	}

	/**
     * 获取元数据分布式缓存的账套缓存
     */
	@Deprecated
    public static String getAppmetaDistributeCache(String appNumber, String key, int metaType) {
        // The deprecated app-cache methods never consult meta.rediscache.disabled.
        DistributeSessionlessCache cache = getCache();
        return RedisAppMetadataCache.get(cache, metaType, appNumber, key);
    }

	/**
     * 放入元数据分布式缓存账套缓存
     */
	@Deprecated
    public static void putAppmetaDistributeCache(String appNumber, String key, int metaType, String val) {
    	if(val == null){
    		return;
    	}
    	DistributeSessionlessCache cache = getCache();
    	RedisAppMetadataCache.put(cache, metaType, appNumber, key, val);
    }

	@Deprecated
    public static void removeAppmetaDistributeCache(String appNumber, String key, int metaType) {
    	DistributeSessionlessCache cache = getCache();
		RedisAppMetadataCache.remove(cache, metaType, appNumber, key);
    }

	@Deprecated
    public static void removeAppmetaDistributeCache(String appNumber) {
    	DistributeSessionlessCache cache = getCache();
		RedisAppMetadataCache.remove(cache, appNumber);
    }

	@Deprecated
	public static void removeAppmetaDistributeCache(String appGroup, String appNumber) {
		DistributeSessionlessCache cache = getCache();
		RedisAppMetadataCache.remove(cache, appGroup, appNumber);
	}

	@Deprecated
	public static void removeAppMetaDistributeCache(String... numbers) {
		DistributeSessionlessCache cache = getCache();
		RedisAppMetadataCache.removeBatch(cache, numbers);
	}

	//表单的版本号单独存放
	public static void setFormMetaVersion(String number, String version) {
		DistributeSessionlessCache cache = getCache();
		// Always stored under metaType 10 with the number as both number and key, independent of
		// the entity flag and the disabled property.
		RedisMetadataCache.put(cache, 10, number, number, version, 5000);
	}

	//表单的版本号单独存放
	public static String getFormMetaVersion(String number) {
		DistributeSessionlessCache cache = getCache();
		// Reads the same slot that setFormMetaVersion writes.
		return RedisMetadataCache.get(cache, 10, number, number);
	}
    
    /**
     * 删除分布式缓存
     */
    public static void removeDistributeCache(String type,String key, int metaType){
    	DistributeSessionlessCache cache = getCache();
		// Uses the same routing as get and put, so while the flag is unchanged a removal hits the
		// store the entry was written to.
		if (cacheTypeEntityMetaUseType && metaType == 11) {
			RedisEntityTypeCache.remove(cache, type, key);
		} else {
			RedisMetadataCache.remove(cache, metaType, type, key);
		}
    }

	/**
	 * 删除分布式缓存
	 */
	public static void removeDistributeCache(String... numbers) {
		DistributeSessionlessCache cache = getCache();
		// Removes the numbers from both stores whatever the flag, so entries written under either
		// setting are cleared.
		RedisEntityTypeCache.remove(cache, numbers);
		RedisMetadataCache.remove(cache, numbers);
	}

	/**
	 * 删除账套+应用 组分布式缓存
	 */
	public static void removeGroupDistributeCache(String appGroup, String type, String key, int metaType) {
		DistributeSessionlessCache cache = getCache();
		// When routed to RedisEntityTypeCache the group is not passed, so that removal is not
		// group-scoped.
		if (cacheTypeEntityMetaUseType && metaType == 11) {
			RedisEntityTypeCache.remove(cache, type, key);
		} else {
			RedisMetadataCache.remove(cache, appGroup, metaType, type, key);
		}
	}

	public static void removeGroupDistributeCache(String appGroup, List<String> numbers) {
		DistributeSessionlessCache cache = getCache();
		// Both stores are cleared for the group's numbers regardless of the flag.
		RedisEntityTypeCache.removeAppGroup(cache, appGroup, numbers);
		RedisMetadataCache.remove(cache, appGroup, numbers);
	}
	
	/**
     * 获取缓存版本号缓存的键
     */
    private static String getVerCacheType(String number) {
        // Formats account, group and number: A, G and N give A_metaversion_G_N.
        String accountId = CacheKeyUtil.getAcctId();
        String appGroup = AppGroupUtils.getCurrentAppGroup();
        return String.format(STR_METAVERSION_STR, accountId, appGroup, number);
    }
}
