// Stand-in for the platform's data object cache manager: data rows are not cached in this process (BusinessDataReader reads the database each time), so removals have nothing to drop.
package kd.bos.orm.datamanager;

import kd.bos.dataentity.metadata.IDataEntityType;

public class DataEntityCacheManager {
	public DataEntityCacheManager(String tableName) {
	}

	public DataEntityCacheManager(IDataEntityType type) {
	}

	public void removeByDt() {
	}

	public void removeByPrimaryKey(Object... pks) {
	}
}
