/*
 * Sharding (split table) checks for entity metadata, answered by the platform's sharding
 * configuration service, which is keyed by entity number.
 */
package kd.bos.metadata.dao;

import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.xdb.mservice.ShardingMetadataService;

public final class ShardingUtil {

	private ShardingUtil() {
	}

	public static boolean isUseSharding(EntityMetadata entityMetadata) {
		return entityMetadata != null && ShardingMetadataService.getInstance().isXDBEnableByEntity(entityMetadata.getKey());
	}

	/** True when any entity metadata of the batch has sharding on. */
	public static boolean isUseShardingAndCheckReady(AbstractMetadata[] metadatas) {
		for (AbstractMetadata meta : metadatas) {
			if (meta instanceof EntityMetadata && isUseSharding((EntityMetadata) meta)) {
				return true;
			}
		}
		return false;
	}

	/** After a save, the sharded entities of the batch reload their sharding configuration. */
	public static void fireReloadShardingConfig(AbstractMetadata[] metadatas) {
		for (AbstractMetadata meta : metadatas) {
			if (meta instanceof EntityMetadata && isUseSharding((EntityMetadata) meta)) {
				ShardingMetadataService.getInstance().syncEntityXDBConfig(((EntityMetadata) meta).getKey());
			}
		}
	}
}
