/*
 * Local cache entry of one entity (cached under its number) for bill-type field controls: the
 * entity metadata version they were built against and, for the desktop and the mobile form
 * separately, the cached controls per bill type id.
 */
package kd.bos.metadata.billtype;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class EntityControlCacheInfos {

	private final String entityVersion;
	private final Map<Long, BillTypeControlCacheInfo> controlInfos = new ConcurrentHashMap<>();
	private final Map<Long, BillTypeControlCacheInfo> mobControlInfos = new ConcurrentHashMap<>();

	EntityControlCacheInfos(String entityVersion) {
		this.entityVersion = entityVersion;
	}

	String getEntityVersion() {
		return entityVersion;
	}

	Map<Long, BillTypeControlCacheInfo> getControlCacheInfos(boolean isMob) {
		return isMob ? mobControlInfos : controlInfos;
	}
}
