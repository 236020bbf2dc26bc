/*
 * Resolves business-app ids and numbers and loads app metadata, using the T_META_BIZAPP table
 * behind two cache tiers: a per-account local memory cache and a distributed cache holding three
 * maps (id by number, number by id, master app info by id). Public lookups check the local cache
 * first, then the distributed map, then the database, and fill the caches on the way back. When
 * the current app group is a gray group and nothing is found, most paths retry against the default
 * group or base table. The update, remove and clean methods keep both tiers and both directions of
 * the id/number mapping in step.
 */
package kd.bos.metadata.devportal;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.AppInfo;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.entity.gray.AppGroupUtils;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetadataReader;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
@ScriptDeprecated
public class AppReader {

	/**
	 * Builds or fetches the local cache for the current account, so each account has its own
	 * "AppReader" store with the given timeout and size limits.
	 */
	private static LocalMemoryCache getLocalCache() {
		CacheConfigInfo info = new CacheConfigInfo();
		info.setTimeout(43200);
		info.setMaxMemSize(10000);
		return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache(CacheKeyUtil.getAcctId(),
				"AppReader", info);
	}

	private static final String APP_ID_BY_NUMBER = "AppIdByNumber";
	private static final String APP_METADATA = "AppMetadata";
	private static final String GET_APPID_BYNUMBER_CACHE = "GetAppIdByNumberCache";
	private static final String GET_NUMBER_BYID_CACHE = "GetAppNumberByIdCache";
	private static final String MASTER_APPINFO_BY_ID = "MasterAppInfoByIdCache";
	private static final String APP_NUMBER_BY_ID = "AppNumberById";
	private static final String T_META_BIZAPP = "T_META_BIZAPP";

	/**
	 * Every caller gets the same distributed "AppMetadata" cache, and the map keys built below
	 * keep accounts and app groups apart.
	 */
	private static DistributeSessionlessCache getCache() {
		return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(APP_METADATA,
				new DistributeCacheHAPolicy());
	}

	/**
	 * Loads non-base metadata; same lookup rules as the three-argument form.
	 */
	public static AppMetadata loadMeta(String id, boolean runtime) {
		return loadMeta(id, runtime, false);
	}

	/**
	 * A non-blank value of at most 10 characters is first treated as an app number: if it maps to
	 * an id, that id is loaded, otherwise the value itself is loaded as an id. For example "bos"
	 * resolves through getAppIdByNumber, and the id found is passed on.
	 */
	public static AppMetadata loadMeta(String id, boolean runtime, boolean isBaseMeta) {
		if (StringUtils.isNotBlank(id) && id.length() <= 10) {
			String realId = getAppIdByNumber(id);
			if (StringUtils.isNotBlank(realId)) {
				id = realId;
			}
			return loadMetaById(id, runtime, isBaseMeta);
		}
		// Longer values are tried as an id first, and only if nothing loads are they looked up as
		// a number and loaded again.
		AppMetadata appMetadata = loadMetaById(id, runtime, isBaseMeta);
		if (appMetadata == null) {
			String realId = getAppIdByNumber(id);
			if (StringUtils.isNotBlank(realId)) {
				id = realId;
				appMetadata = loadMetaById(id, runtime, isBaseMeta);
			}
		}
		return appMetadata;
	}

	/**
	 * Reads the designer-typed metadata for the current app group and, for a gray group, retries
	 * in "defaultGroup" before returning null.
	 */
	private static AppMetadata loadMetaById(String id, boolean runtime, boolean isBaseMeta) {
		IDataEntityType designerMetaType = OrmUtils.getDataEntityType(DesignAppMeta.class);
		MetadataReader reader = new MetadataReader();
		reader.setAppGroup(AppGroupUtils.getCurrentAppGroup());
		AbstractMetadata meta = reader.readMeta(id, designerMetaType, runtime, isBaseMeta);
		if ((meta == null) && AppGroupUtils.isGrayGroup()) {
			reader.setAppGroup("defaultGroup");
			meta = reader.readMeta(id, designerMetaType, runtime, isBaseMeta);
		}
		if (meta == null) {
			return null;
		}

		AppMetadata appMeta = (AppMetadata) meta;
		List<AppMenuElement> menuElements = appMeta.getAppMenus();
		// Sorts the menu list returned by getAppMenus in place by ascending seq, so the returned
		// metadata carries ordered menus.
		Collections.sort(menuElements, new Comparator<AppMenuElement>() {

			@Override
			public int compare(AppMenuElement o1, AppMenuElement o2) {
				return (o1.getSeq() - o2.getSeq());
			}

		});
		return (AppMetadata) meta;
	}

	/**
	 * 通过云应用编号获取id
	 *
	 * @param number 云应用编号
	 * @return id 云应用id
	 */
	public static String getAppIdByNumber(String number) {
		// Local key is "AppIdByNumber_<group>_<number>", so the same number under different app
		// groups gets separate entries.
		String key = getCacheKey(APP_ID_BY_NUMBER, number);
		LocalMemoryCache localCache = getLocalCache();
		String id = (String) localCache.get(key);
		if (StringUtils.isBlank(id)) {
			id = getCacheAppIdByNumber(number);
			// Only non-blank ids are stored locally, so a number with no app reaches the
			// distributed cache or database on every call.
			if (StringUtils.isNotBlank(id)) {
				localCache.put(key, id);
			}
		}
		return id;
	}

	/**
	 * Blank numbers return null before any cache or database access.
	 */
	private static String getCacheAppIdByNumber(String number) {
		if (StringUtils.isBlank(number)) {
			return null;
		}
		DistributeSessionlessCache cache = getCache();
		String accountId = CacheKeyUtil.getAcctId();
		// Builds a map key such as "AppMetadata-<acct>_<group>_GetAppIdByNumberCache", and the
		// number is the entry inside that map.
		String key = getCacheKey(APP_METADATA + "-" + accountId, GET_APPID_BYNUMBER_CACHE);
		String id = (String) cache.get(key, number);
		if (StringUtils.isBlank(id)) {
			// Queries the current group's version of T_META_BIZAPP and keeps only the first
			// matching FID.
			String sql = String.format("select FID from %s where FNUMBER = ? ",
					AppGroupUtils.getCurrentAppGroupTableName(T_META_BIZAPP));
			SqlParameter[] params = new SqlParameter[1];
			params[0] = new SqlParameter(":FNUMBER", Types.VARCHAR, number);
			ResultSetHandler<String> action = new ResultSetHandler<String>() {
				@Override
				public String handle(ResultSet rs) throws Exception {
					if (rs.next()) {
						return rs.getString("FID");
					}
					return null;
				}
			};
			id = DB.query(DBRoute.meta, sql, params, action);

			// For a gray group, repeats the same parameters against the base T_META_BIZAPP table.
			if (StringUtils.isBlank(id) && AppGroupUtils.isGrayGroup()) {
				sql = String.format("select FID from %s where FNUMBER = ? ", T_META_BIZAPP);
				id = DB.query(DBRoute.meta, sql, params, action);
			}

			// A found id is written both ways, number to id and id to number, so a later
			// getAppNumberById hits the cache.
			if (StringUtils.isNotBlank(id)) {
				String key_numberbyid = getCacheKey(APP_METADATA + "-" + accountId, GET_NUMBER_BYID_CACHE);
				cache.put(key, number, id);
				cache.put(key_numberbyid, id, number);
			}
		}
		return id;
	}

	/**
	 * 通过云应用id获取编号
	 *
	 * @param id 云应用id
	 * @return number 云应用编号
	 */
	public static String getAppNumberById(String id) {
		// Same local-then-distributed pattern as getAppIdByNumber, keyed by
		// "AppNumberById_<group>_<id>", caching only non-blank numbers.
		String key = getCacheKey(APP_NUMBER_BY_ID, id);
		LocalMemoryCache localCache = getLocalCache();
		String number = (String) localCache.get(key);
		if (StringUtils.isBlank(number)) {
			number = getCacheAppNumberById(id);
			if (StringUtils.isNotBlank(number)) {
				localCache.put(key, number);
			}
		}
		return number;
	}

	private static String getCacheAppNumberById(String id) {
		DistributeSessionlessCache cache = getCache();
		String accountId = CacheKeyUtil.getAcctId();
		String key = getCacheKey(APP_METADATA + "-" + accountId, GET_NUMBER_BYID_CACHE);
		String number = (String) cache.get(key, id);
		if (StringUtils.isBlank(number)) {
			// Queries the current group first, then "defaultGroup" when that is a gray group.
			String appGroup = AppGroupUtils.getCurrentAppGroup();
			number = queryAppNumberById(appGroup, id);
			// A number found only through the default-group fallback is returned but not written
			// to either distributed map; only a hit in the current group fills both directions.
			if (StringUtils.isBlank(number)) {
				// 灰度分组找不到，去默认分组找
				if (AppGroupUtils.isGrayGroup()) {
					number = queryAppNumberById("defaultGroup", id);
				}
			} else {
				cache.put(key, id, number);
				String key_idbynumber = getCacheKey(APP_METADATA + "-" + accountId, GET_APPID_BYNUMBER_CACHE);
				cache.put(key_idbynumber, number, id);
			}
		}
		return number;
	}

	/**
	 * Reads FNUMBER for an id from the group-specific T_META_BIZAPP table, returning the first
	 * row's value or null.
	 */
	private static String queryAppNumberById(String appGroup, String id) {
		String sql = String.format("select FNUMBER from %s where FID = ? ",
				AppGroupUtils.getAppGroupTableName(appGroup, T_META_BIZAPP));
		SqlParameter[] params = new SqlParameter[1];
		params[0] = new SqlParameter(":FID", Types.VARCHAR, id);
		ResultSetHandler<String> action = new ResultSetHandler<String>() {
			@Override
			public String handle(ResultSet rs) throws Exception {
				if (rs.next()) {
					return rs.getString("FNUMBER");
				}
				return null;
			}
		};
		return DB.query(DBRoute.meta, sql, params, action);
	}

	/**
	 * id与number更新时刷新缓存
	 */
	public static void updateAppNumberAndIdCache(String id, String number) {
		// Overwrites both distributed directions and both local entries for the current account
		// and group, so lookups return the new pair without touching the database.
		DistributeSessionlessCache cache = getCache();
		String accountId = CacheKeyUtil.getAcctId();
		String key_numberbyid = getCacheKey(APP_METADATA + "-" + accountId, GET_NUMBER_BYID_CACHE);
		String key_idbynumber = getCacheKey(APP_METADATA + "-" + accountId, GET_APPID_BYNUMBER_CACHE);
		cache.put(key_numberbyid, id, number);
		cache.put(key_idbynumber, number, id);

		LocalMemoryCache localCache = getLocalCache();
		String key1 = getCacheKey(APP_ID_BY_NUMBER, number);
		String key2 = getCacheKey(APP_NUMBER_BY_ID, id);
		localCache.put(key1, id);
		localCache.put(key2, number);
	}

	/**
	 * 移除number和id的映射关系
	 */
	public static void removeAppNumberAndIdCache(String id, String number) {
		DistributeSessionlessCache cache = getCache();
		String accountId = CacheKeyUtil.getAcctId();
		String key_numberbyid = getCacheKey(APP_METADATA + "-" + accountId, GET_NUMBER_BYID_CACHE);
		String key_idbynumber = getCacheKey(APP_METADATA + "-" + accountId, GET_APPID_BYNUMBER_CACHE);
		String masterAppInfoById = getCacheKey(APP_METADATA + "-" + accountId, MASTER_APPINFO_BY_ID);

		// When only one side is given, the other is resolved first (possibly from the database) so
		// both directions can be removed; the keys are built after this step for that reason.
		if (StringUtils.isBlank(number) && StringUtils.isNotBlank(id)) {
			number = getAppNumberById(id);
		} else if (StringUtils.isNotBlank(number) && StringUtils.isBlank(id)) {
			id = getAppIdByNumber(number);
		}

		LocalMemoryCache localCache = getLocalCache();
		String key1 = getCacheKey(APP_ID_BY_NUMBER, number);
		String key2 = getCacheKey(APP_NUMBER_BY_ID, id);
		// Removing by id also drops the cached master app info for that id.
		if (StringUtils.isNotBlank(id)) {
			cache.remove(key_numberbyid, id);
			cache.remove(masterAppInfoById, id);
			localCache.remove(key2);
		}
		if (StringUtils.isNotBlank(number)) {
			cache.remove(key_idbynumber, number);
			localCache.remove(key1);
		}
	}

	/**
	 * 清除所有number和id的映射关系
	 */
	public static void cleanAllAppNumberAndIdCache() {
		// Drops the three whole distributed maps for the current account and group, and clears the
		// entire local cache of the account, including entries of other groups.
		DistributeSessionlessCache cache = getCache();
		String accountId = CacheKeyUtil.getAcctId();
		String key_numberbyid = getCacheKey(APP_METADATA + "-" + accountId, GET_NUMBER_BYID_CACHE);
		String key_idbynumber = getCacheKey(APP_METADATA + "-" + accountId, GET_APPID_BYNUMBER_CACHE);
		String masterAppInfoById = getCacheKey(APP_METADATA + "-" + accountId, MASTER_APPINFO_BY_ID);
		cache.remove(key_numberbyid);
		cache.remove(key_idbynumber);
		cache.remove(masterAppInfoById);
		LocalMemoryCache localCache = getLocalCache();
		localCache.clear();
	}

	/**
	 * 获取所有原生云应用number
	 *
	 * @return Map<id,number> 云应用Id与编号的映射,不包含扩展应用
	 */
	public static Map<String, String> getAllOriAppNumbers() {
		// Returns id to number for every row whose FType is not '2' in the current group's table;
		// no caching, and a new map on each call.
		String sql = String.format("SELECT Fnumber,FID from %s WHERE FType != '2' ",
				AppGroupUtils.getCurrentAppGroupTableName(T_META_BIZAPP));
		ResultSetHandler<Map<String, String>> action = new ResultSetHandler<Map<String, String>>() {
			@Override
			public Map<String, String> handle(ResultSet rs) throws Exception {
				final Map<String, String> list = new HashMap<>(16);
				while (rs.next()) {
					list.put(rs.getString("FID"), rs.getString("Fnumber"));
				}
				return list;
			}
		};
		return DB.query(DBRoute.meta, sql, null, action);
	}

	/**
	 * 获取应用的主应用信息，扩展应用取其主应用编号
	 *
	 * @param appId 云应用id
	 * @return AppInfo 应用信息
	 */
	public static AppInfo getMasterAppInfo(String appId) {
		if (appId == null) {
			return null;
		}
		// A cached JSON value is deserialized on every hit.
		String val = (String) getCache().get(getMasterInfoCacheKey(), appId);
		if (StringUtils.isNotBlank(val)) {
			AppInfo info = SerializationUtils.fromJsonString(val, AppInfo.class);
			// A cached entry with a blank number is treated as no app and gives null.
			if (StringUtils.isBlank(info.getNumber())) {
				info = null;
			}
			return info;
		}
		// Self-join on the same table: column 2 is the master app's number, column 3 the app's own
		// number; this query reads t_meta_bizapp directly rather than a group-specific table.
		String sql = "select a.FType,b.FNumber as FMasterNumber,a.FNumber,a.FBizCloudId, a.FISV from t_meta_bizapp a left join t_meta_bizapp b on a.FMasterId = b.FId where a.FId = ? ";
		SqlParameter[] params = new SqlParameter[1];
		params[0] = new SqlParameter(":FId", Types.VARCHAR, appId);
		ResultSetHandler<AppInfo> action = new ResultSetHandler<AppInfo>() {
			@Override
			public AppInfo handle(ResultSet rs) throws Exception {
				if (rs.next()) {
					AppInfo appInfo = new AppInfo();
					String type = rs.getString(1);
					appInfo.setType(type);
					// For type "2" the master's number is stored, so for such an app getNumber
					// returns the master app's number; other types keep their own number.
					if ("2".equals(type)) {
						appInfo.setNumber(rs.getString(2));
					} else {
						appInfo.setNumber(rs.getString(3));
					}
					appInfo.setCloudId(rs.getString(4));
					appInfo.setIsv(rs.getString(5));
					return appInfo;
				}
				return null;
			}
		};
		AppInfo info = DB.query(kd.bos.db.DBRoute.meta, sql, params, action);
		// Only found apps are cached; an unknown appId queries the database again each time.
		if (info != null) {
			getCache().put(getMasterInfoCacheKey(), appId, SerializationUtils.toJsonString(info));
		}
		return info;
	}

	private static String getMasterInfoCacheKey() {
		String accountId = CacheKeyUtil.getAcctId();
		return getCacheKey(APP_METADATA + "-" + accountId, MASTER_APPINFO_BY_ID);
	}

	/**
	 * Joins key, current app group and value with underscores, e.g. ("AppIdByNumber",
	 * "defaultGroup", "bos") gives "AppIdByNumber_defaultGroup_bos".
	 */
	private static String getCacheKey(String key, String number) {
		String appGroup = AppGroupUtils.getCurrentAppGroup();
		return String.format("%s_%s_%s", key, appGroup, number);
	}
}
