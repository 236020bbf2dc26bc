/*
 * Field controls of an entity's bill types at runtime. A bill type (bos_billtype) names the layout
 * scheme of its desktop and of its mobile form; its controls are the differences that scheme makes
 * to the entity's fields (BillLayoutReader). Results are kept in the runtime BillTypeLocalCache per
 * entity and bill type: they are reused for ten minutes, then the bill types' modify times are
 * read again and only changed (or expired) bill types are rebuilt; a new entity metadata version
 * drops the entity's entry.
 */
package kd.bos.metadata.billtype;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.basedata.query.BillTypeQueryHelper;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.DifferentialControlInfo;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.metadata.billlayout.BillLayoutReader;

public class BillTypeDao {

	public static final String FORMID_BILLTYPE = "bos_billtype";
	public static final String KEY_MODIFYTIME = "modifytime";
	/** Layout scheme (bos_newpageconfig) of the desktop form. */
	public static final String KEY_LAYOUT_SCHEME = "layoutsolution";
	/** Layout scheme of the mobile form. */
	public static final String KEY_MOB_LAYOUT_SCHEME = "moblayoutsolution";

	/** Bill type id to its field controls, in the caller's own map and lists. */
	public static Map<Object, List<DifferentialControlInfo>> loadRuntimeDiffControlInfosFromCache(String entityNumber, boolean isMob) {
		Map<Object, List<DifferentialControlInfo>> result = new LinkedHashMap<>();
		if (StringUtils.isBlank(entityNumber)) {
			return result;
		}
		MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
		String version = entityType == null ? null : entityType.getVersion();
		EntityControlCacheInfos cacheInfos = BillTypeLocalCache.getRuntimeEntityControlCache(entityNumber);
		if (cacheInfos == null || !StringUtils.equals(version, cacheInfos.getEntityVersion())) {
			cacheInfos = new EntityControlCacheInfos(version);
		}
		Map<Long, BillTypeControlCacheInfo> infos = cacheInfos.getControlCacheInfos(isMob);
		boolean reload = infos.isEmpty();
		for (BillTypeControlCacheInfo info : infos.values()) {
			reload |= info.needCheckVersion();
		}
		if (reload) {
			EntityControlCacheInfos freshInfos = new EntityControlCacheInfos(version);
			freshInfos.getControlCacheInfos(!isMob).putAll(cacheInfos.getControlCacheInfos(!isMob));
			Map<Long, BillTypeControlCacheInfo> freshMap = freshInfos.getControlCacheInfos(isMob);
			freshMap.putAll(infos);
			reload(entityNumber, isMob, freshMap);
			infos = freshMap;
			BillTypeLocalCache.putRuntimeEntityControlCache(entityNumber, freshInfos);
		}
		for (BillTypeControlCacheInfo info : infos.values()) {
			result.put(info.getBillTypeId(), info.getDeffControlInfos());
		}
		return result;
	}

	private static void reload(String entityNumber, boolean isMob, Map<Long, BillTypeControlCacheInfo> infos) {
		Long[] ids = BillTypeQueryHelper.queryAllBillTypeID(entityNumber);
		Map<Object, DynamicObject> billTypes = ids.length == 0 ? Collections.emptyMap()
				: BusinessDataReader.loadFromCache(ids, EntityMetadataCache.getDataEntityType(FORMID_BILLTYPE));
		Map<Long, BillTypeControlCacheInfo> fresh = new LinkedHashMap<>();
		for (Long id : ids) {
			DynamicObject billType = billTypes.get(id);
			if (billType == null) {
				continue;
			}
			Date modify = billType.containsProperty(KEY_MODIFYTIME) ? billType.getDate(KEY_MODIFYTIME) : null;
			long modifyTime = modify == null ? 0 : modify.getTime();
			BillTypeControlCacheInfo info = infos.get(id);
			if (info != null && info.getBillTypeModifyTime() == modifyTime && !info.isCacheOverTime()) {
				info.resetLastCheckVersionTime();
			} else {
				info = new BillTypeControlCacheInfo(id, modifyTime);
				long schemeId = schemeId(billType, isMob ? KEY_MOB_LAYOUT_SCHEME : KEY_LAYOUT_SCHEME);
				info.setDeffControlInfos(schemeId == 0 ? new ArrayList<>()
						: new ArrayList<>(BillLayoutReader.loadDifferentialControlInfosFromCache(entityNumber, schemeId)));
			}
			fresh.put(id, info);
		}
		infos.clear();
		infos.putAll(fresh);
	}

	/** The scheme id of a reference property (object or id), 0 when not set. */
	private static long schemeId(DynamicObject billType, String key) {
		Object value = billType.containsProperty(key) ? billType.get(key) : null;
		if (value instanceof DynamicObject) {
			value = ((DynamicObject) value).getPkValue();
		}
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		return value == null || StringUtils.isBlank(value.toString()) ? 0 : Long.parseLong(value.toString());
	}
}
