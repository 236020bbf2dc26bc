/*
 * Design record of a dynamic plugin binding in T_META_DYNPLUGINBIND (id, number, data), deployed
 * from packages like any design meta. clearCacheByBindIds drops the cached rows of the given ids
 * after a deploy.
 */
package kd.bos.metadata.dynplugin;

import java.util.List;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.metadata.AbstractDesignMeta;
import kd.bos.orm.datamanager.DataEntityCacheManager;

@DataEntityTypeAttribute(tableName = "T_META_DYNPLUGINBIND", dbRouteKey = "sys.meta")
public class DynamicPluginBindDesignMeta extends AbstractDesignMeta {
	private static final long serialVersionUID = 3398754120087123556L;

	public static void clearCacheByBindIds(List<Object> ids) {
		new DataEntityCacheManager(OrmUtils.getDataEntityType(DynamicPluginBindDesignMeta.class))
				.removeByPrimaryKey(ids.stream().map(String::valueOf).toArray());
	}
}
