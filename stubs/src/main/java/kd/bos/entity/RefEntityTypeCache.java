// Stand-in for the platform's referenced-entity type cache: an entity's runtime type as a RefEntityType, its references resolved to the full referenced types when asked.
package kd.bos.entity;

import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.BasedataProp;

public final class RefEntityTypeCache {
	private RefEntityTypeCache() {
	}

	public static RefEntityType getRefEntityType(String entityNumber, boolean fullRefTypes) {
		Map<String, Object> map = EntityItemTypes.toMap(EntityMetadataCache.getDataEntityType(entityNumber));
		map.put("_Type_", RefEntityType.class.getSimpleName());
		RefEntityType type = (RefEntityType) EntityItemTypes.fromMap(map);
		if (fullRefTypes) {
			for (IDataEntityProperty p : type.getAllFields().values()) {
				if (p instanceof BasedataProp && ((BasedataProp) p).getBaseEntityId() != null) {
					MainEntityType ref = EntityMetadataCache.tryGetDataEntityType(((BasedataProp) p).getBaseEntityId());
					if (ref != null) {
						((BasedataProp) p).setComplexType(ref);
					}
				}
			}
		}
		return type;
	}
}
