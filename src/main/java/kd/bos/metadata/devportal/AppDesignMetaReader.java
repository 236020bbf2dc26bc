/*
 * Instance form of AppReader bound to an app group and an upgrade strategy: app ids and numbers
 * come from the group's / strategy's T_META_BIZAPP (a gray group falls back to the base table),
 * behind the same two cache tiers as AppReader (local region "AppReader" per account, distributed
 * region "AppMetadata"), keyed by this reader's group (the current group when none is set).
 * loadMeta reads the merged app metadata, cleanAppCache drops every cache entry of one app.
 */
package kd.bos.metadata.devportal;

import java.sql.Types;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.gray.AppGroupUtils;
import kd.bos.metadata.dao.MetaCacheUtils;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.upgrade.UpgradeHelper;
import kd.bos.metadata.upgrade.UpgradeStrategy;
import kd.bos.orm.datamanager.DataEntityCacheManager;

public class AppDesignMetaReader {

	private static final String T_META_BIZAPP = "T_META_BIZAPP";
	private static final String DEFAULT_GROUP = "defaultGroup";
	private static final String APP_METADATA = "AppMetadata";

	private String appGroup;
	private UpgradeStrategy upgradeStrategy;

	public String getAppGroup() {
		return appGroup;
	}

	public void setAppGroup(String appGroup) {
		this.appGroup = appGroup;
	}

	public UpgradeStrategy getUpgradeStrategy() {
		return upgradeStrategy;
	}

	public void setUpgradeStrategy(UpgradeStrategy upgradeStrategy) {
		this.upgradeStrategy = upgradeStrategy;
	}

	private String group() {
		return StringUtils.isBlank(appGroup) ? AppGroupUtils.getCurrentAppGroup() : appGroup;
	}

	private boolean isGray() {
		return StringUtils.isNotBlank(appGroup) && !DEFAULT_GROUP.equals(appGroup);
	}

	private String cacheKey(String key, String value) {
		return String.format("%s_%s_%s", key, group(), value);
	}

	private String mapKey(String map) {
		return cacheKey(APP_METADATA + "-" + CacheKeyUtil.getAcctId(), map);
	}

	private static LocalMemoryCache localCache() {
		CacheConfigInfo info = new CacheConfigInfo();
		info.setTimeout(43200);
		info.setMaxMemSize(10000);
		return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache(CacheKeyUtil.getAcctId(), "AppReader", info);
	}

	private static DistributeSessionlessCache cache() {
		return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(APP_METADATA, new DistributeCacheHAPolicy());
	}

	/** One column of the first row matching column = value, in the group's table, then the base table when gray. */
	private String queryOne(String select, String where, String value) {
		SqlParameter[] params = {new SqlParameter(":" + where, Types.VARCHAR, value)};
		String sql = "select " + select + " from %s where " + where + " = ?";
		String result = DB.query(DBRoute.meta, String.format(sql, UpgradeHelper.getTableName(T_META_BIZAPP, upgradeStrategy, appGroup)),
				params, rs -> rs.next() ? rs.getString(1) : null);
		if (result == null && isGray()) {
			result = DB.query(DBRoute.meta, String.format(sql, T_META_BIZAPP), params, rs -> rs.next() ? rs.getString(1) : null);
		}
		return result;
	}

	public String getAppIdByNumber(String number) {
		if (StringUtils.isBlank(number)) {
			return null;
		}
		String localKey = cacheKey("AppIdByNumber", number);
		String id = (String) localCache().get(localKey);
		if (StringUtils.isBlank(id)) {
			id = cache().get(mapKey("GetAppIdByNumberCache"), number);
			if (StringUtils.isBlank(id)) {
				id = queryOne("FID", "FNUMBER", number);
				if (StringUtils.isNotBlank(id)) {
					updateAppNumberAndIdCache(id, number);
				}
			} else {
				localCache().put(localKey, id);
			}
		}
		return id;
	}

	public String getAppNumberById(String id) {
		if (StringUtils.isBlank(id)) {
			return null;
		}
		String localKey = cacheKey("AppNumberById", id);
		String number = (String) localCache().get(localKey);
		if (StringUtils.isBlank(number)) {
			number = cache().get(mapKey("GetAppNumberByIdCache"), id);
			if (StringUtils.isBlank(number)) {
				number = queryOne("FNUMBER", "FID", id);
				if (StringUtils.isNotBlank(number)) {
					updateAppNumberAndIdCache(id, number);
				}
			} else {
				localCache().put(localKey, number);
			}
		}
		return number;
	}

	/** id to number of every app that is not an extension (FType '2'). */
	public Map<String, String> getAllOriAppNumbers() {
		String sql = String.format("SELECT FNUMBER, FID from %s WHERE FTYPE != ?",
				UpgradeHelper.getTableName(T_META_BIZAPP, upgradeStrategy, appGroup));
		return DB.query(DBRoute.meta, sql, new Object[] {"2"}, rs -> {
			Map<String, String> map = new HashMap<>(16);
			while (rs.next()) {
				map.put(rs.getString("FID"), rs.getString("FNUMBER"));
			}
			return map;
		});
	}

	public void updateAppNumberAndIdCache(String id, String number) {
		if (StringUtils.isBlank(id) || StringUtils.isBlank(number)) {
			return;
		}
		cache().put(mapKey("GetAppNumberByIdCache"), id, number);
		cache().put(mapKey("GetAppIdByNumberCache"), number, id);
		localCache().put(cacheKey("AppIdByNumber", number), id);
		localCache().put(cacheKey("AppNumberById", id), number);
	}

	/** Drops both directions of the mapping; a missing side is looked up first. */
	public void removeAppNumberAndIdCache(String id, String number) {
		if (StringUtils.isBlank(number) && StringUtils.isNotBlank(id)) {
			number = getAppNumberById(id);
		} else if (StringUtils.isNotBlank(number) && StringUtils.isBlank(id)) {
			id = getAppIdByNumber(number);
		}
		if (StringUtils.isNotBlank(id)) {
			cache().remove(mapKey("GetAppNumberByIdCache"), id);
			cache().remove(mapKey("MasterAppInfoByIdCache"), id);
			localCache().remove(cacheKey("AppNumberById", id));
		}
		if (StringUtils.isNotBlank(number)) {
			cache().remove(mapKey("GetAppIdByNumberCache"), number);
			localCache().remove(cacheKey("AppIdByNumber", number));
		}
	}

	public void cleanAllAppNumberAndIdCache() {
		cache().remove(mapKey("GetAppNumberByIdCache"));
		cache().remove(mapKey("GetAppIdByNumberCache"));
		cache().remove(mapKey("MasterAppInfoByIdCache"));
		localCache().clear();
	}

	/**
	 * Drops the cached design and runtime app metadata (runtime under the master id when given),
	 * the portal app list, the app row cache, the per-number app caches of the current and old
	 * number, and last the id/number mapping, which the steps before still read.
	 */
	public void cleanAppCache(String appId, String appMasterId, String oldNumber) {
		String number = getAppNumberById(StringUtils.isBlank(appMasterId) ? appId : appMasterId);
		String accountId = CacheKeyUtil.getAcctId();
		String key = cacheKey(APP_METADATA, accountId);
		String runtimePrefix = "Runtime-" + APP_METADATA + "-" + accountId + "-";
		new DataEntityCacheManager(T_META_BIZAPP).removeByPrimaryKey(new Object[] {appId});
		cache().remove(key, "Design-" + APP_METADATA + "-" + accountId + "-" + appId);
		cache().remove(key, runtimePrefix + "portalapp");
		cache().remove(key, runtimePrefix + (StringUtils.isBlank(appMasterId) ? appId : appMasterId));
		Set<String> numbers = new LinkedHashSet<>();
		for (String n : new String[] {number, oldNumber}) {
			if (StringUtils.isNotBlank(n)) {
				numbers.add(n);
			}
		}
		for (String n : numbers) {
			MetaCacheUtils.removeAppmetaDistributeCache(group(), n);
			AppMetadataCache.removeAppmetaLocalCache(n);
		}
		AppMetadataCache.removeCache();
		removeAppNumberAndIdCache(appId, number);
		if (StringUtils.isNotBlank(oldNumber) && !oldNumber.equals(number)) {
			cache().remove(mapKey("GetAppIdByNumberCache"), oldNumber);
			localCache().remove(cacheKey("AppIdByNumber", oldNumber));
		}
	}

	/**
	 * The merged app metadata by id (or by number when no app has that id), menus in seq order;
	 * a gray group retries in the default group.
	 */
	public AppMetadata loadMeta(String id, boolean runtime) {
		AppMetadata meta = loadMetaById(id, runtime);
		if (meta == null) {
			String realId = getAppIdByNumber(id);
			if (StringUtils.isNotBlank(realId) && !realId.equals(id)) {
				meta = loadMetaById(realId, runtime);
			}
		}
		return meta;
	}

	private AppMetadata loadMetaById(String id, boolean runtime) {
		if (StringUtils.isBlank(id)) {
			return null;
		}
		MetadataReader reader = new MetadataReader();
		reader.setAppGroup(appGroup);
		reader.setUpgradeStrategy(upgradeStrategy);
		AppMetadata meta = (AppMetadata) reader.readMeta(id, OrmUtils.getDataEntityType(DesignAppMeta.class), runtime, false);
		if (meta == null && isGray()) {
			reader.setAppGroup(DEFAULT_GROUP);
			meta = (AppMetadata) reader.readMeta(id, OrmUtils.getDataEntityType(DesignAppMeta.class), runtime, false);
		}
		if (meta != null) {
			meta.getAppMenus().sort((a, b) -> a.getSeq() - b.getSeq());
		}
		return meta;
	}
}
