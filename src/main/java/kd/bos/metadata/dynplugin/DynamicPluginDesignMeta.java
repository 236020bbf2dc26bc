/*
 * Design record of a dynamic plugin in T_META_DYNPLUGIN (id, number, data), deployed from packages
 * like any design meta. clearCacheByIds drops the cached rows of the given ids after a deploy.
 */
package kd.bos.metadata.dynplugin;

import java.util.List;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.metadata.AbstractDesignMeta;
import kd.bos.orm.datamanager.DataEntityCacheManager;

@DataEntityTypeAttribute(tableName = "T_META_DYNPLUGIN", dbRouteKey = "sys.meta")
public class DynamicPluginDesignMeta extends AbstractDesignMeta {
	private static final long serialVersionUID = -5120393740276634219L;

	public static void clearCacheByIds(List<Object> ids) {
		new DataEntityCacheManager(OrmUtils.getDataEntityType(DynamicPluginDesignMeta.class))
				.removeByPrimaryKey(ids.stream().map(String::valueOf).toArray());
	}
}
