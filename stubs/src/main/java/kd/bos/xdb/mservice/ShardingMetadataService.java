// Stand-in for the platform's sharding (split table) configuration: entities with sharding on are held
// in this process (none unless the start or a test enables one); syncing a config just re-reads that.
package kd.bos.xdb.mservice;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ShardingMetadataService {
    private static final ShardingMetadataService INSTANCE = new ShardingMetadataService();

    private final Set<String> shardedEntities = ConcurrentHashMap.newKeySet();

    public static ShardingMetadataService getInstance() {
        return INSTANCE;
    }

    public void setXDBEnable(String entityNumber, boolean enable) {
        if (enable) {
            shardedEntities.add(entityNumber);
        } else {
            shardedEntities.remove(entityNumber);
        }
    }

    public boolean isXDBEnableByEntity(String entityNumber) {
        return shardedEntities.contains(entityNumber);
    }

    /** The configuration lives only in this process, so there is nothing to sync from. */
    public void syncEntityXDBConfig(String entityNumber) {
    }
}
