/*
 * Local cache entry of one entity (cached under its number) for layout schemes: the entity
 * metadata version the entries were built against and the computed field controls per layout
 * scheme id. A version change makes BillLayoutReader drop the whole entry.
 */
package kd.bos.metadata.billlayout;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class EntityLayoutSchemeCacheInfos {

	private final String entityVersion;
	private final Map<Long, LayoutSchemeFieldPermCacheInfo> schemeCacheInfos = new ConcurrentHashMap<>();

	EntityLayoutSchemeCacheInfos(String entityNumber, String entityVersion) {
		this.entityVersion = entityVersion;
	}

	String getEntityVersion() {
		return entityVersion;
	}

	Map<Long, LayoutSchemeFieldPermCacheInfo> getSchemeCacheInfos() {
		return schemeCacheInfos;
	}
}
