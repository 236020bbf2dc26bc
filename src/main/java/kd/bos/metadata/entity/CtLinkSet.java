/*
 * Holds the design settings for linked tracking: three tracking table names, the linked child
 * entities and two plugin lists. buildRuntimeListSet turns them into a CtLinkSetElement, copying
 * only enabled plugins and resolving each item's parent entity and control field ids against the
 * given EntityMetadata. Problems are recorded as errors on that metadata, not thrown, and the
 * affected item or field is left out. createCtTrackerMetadata and createLkTrackerMetadata load a
 * runtime entity by a fixed number and point its root table at a chosen table name.
 */
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.CtLinkSetElement;
import kd.bos.entity.CtLinkSetItemElement;
import kd.bos.entity.botp.CRPlugin;
import kd.bos.metadata.Plugin;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.exception.ErrorInfo;

public class CtLinkSet {
	private String ctTrackerTable;
	private String lkTrackerTable;
	private String ctWbSnapTable;
	/**
	 * The three lists are created once and kept; their setters clear and refill them, so a list
	 * returned by a getter stays the live list, and a null argument leaves it empty.
	 */
	private List<CtLinkSetItem> items = new ArrayList<>();
	private List<Plugin>        plugins      = new ArrayList<>();
	private List<Plugin>        convRulePlugIns = new ArrayList<>();

	@SimplePropertyAttribute
	public String getCtTrackerTable() {
		return ctTrackerTable;
	}

	public void setCtTrackerTable(String ctTrackerTable) {
		this.ctTrackerTable = ctTrackerTable;
	}

	@SimplePropertyAttribute
	public String getLkTrackerTable() {
		return lkTrackerTable;
	}

	public void setLkTrackerTable(String lkTrackerTable) {
		this.lkTrackerTable = lkTrackerTable;
	}

	@SimplePropertyAttribute
	public String getCtWbSnapTable() {
		return ctWbSnapTable;
	}

	public void setCtWbSnapTable(String ctWbSnapTable) {
		this.ctWbSnapTable = ctWbSnapTable;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = CtLinkSetItem.class)
	public List<CtLinkSetItem> getItems() {
		return items;
	}

	/**
	 * Passing the list returned by getItems back in leaves it empty, because it is cleared before
	 * the copy.
	 */
	public void setItems(List<CtLinkSetItem> items) {
		this.items.clear();
		if (items != null)
			this.items.addAll(items);
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = Plugin.class)
	public List<Plugin> getPlugIns() {
		return plugins;
	}

	public void setPlugIns(List<Plugin> plugins) {
		this.plugins.clear();
		if (plugins != null)
			this.plugins.addAll(plugins);
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = Plugin.class)
	public List<Plugin> getConvRulePlugIns() {
		return convRulePlugIns;
	}

	public void setConvRulePlugIns(List<Plugin> convRulePlugIns) {
		this.convRulePlugIns.clear();
		if (convRulePlugIns != null)
			this.convRulePlugIns.addAll(convRulePlugIns);
	}

	public CtLinkSetElement buildRuntimeListSet(EntityMetadata entityMetadata) {
		CtLinkSetElement runtimeMeta = new CtLinkSetElement();
		runtimeMeta.setCtTrackerTable(this.ctTrackerTable);
		runtimeMeta.setLkTrackerTable(this.lkTrackerTable);
		runtimeMeta.setCtWbSnapTable(this.ctWbSnapTable);
		// Each enabled plugin becomes a CRPlugin marked enabled, with its script id taken from the
		// plugin's fpk; disabled ones are dropped.
		for (Plugin plugin : plugins) {
			if (plugin.isEnabled()) {
				CRPlugin runtimePlugin = new CRPlugin();
				runtimePlugin.setEnabled(true);
				runtimePlugin.setType(plugin.getType());
				runtimePlugin.setClassName(plugin.getClassName());
				runtimePlugin.setScriptId(plugin.getFpk());	
				runtimeMeta.getPlugIns().add(runtimePlugin);
			}
		}
		// The same conversion goes into a separate runtime list for conversion rule plugins.
		for (Plugin plugin : convRulePlugIns) {
			if (plugin.isEnabled()) {
				CRPlugin runtimePlugin = new CRPlugin();
				runtimePlugin.setEnabled(true);
				runtimePlugin.setType(plugin.getType());
				runtimePlugin.setClassName(plugin.getClassName());
				runtimePlugin.setScriptId(plugin.getFpk());	
				runtimeMeta.getConvRulePlugIns().add(runtimePlugin);
			}
		}
		for (CtLinkSetItem item : this.items) {
			CtLinkSetItemElement runtimeItem = new CtLinkSetItemElement();
			runtimeItem.setCtLinkEntityKey(item.getCtLinkEntityKey());
			runtimeItem.setCtTableName(item.getCtTableName());
			// An item whose parent entity cannot be resolved gets a LEVEL_WARNING entry naming its link
			// entity key and is left out of the runtime items.
			EntityItem<?> parent = item.getParentEntity(entityMetadata);
			if (parent == null) {
				ErrorInfo info = new ErrorInfo();
				info.setItemId(entityMetadata.getId());
				info.setPropertyName("CtLinkSet");
				info.setType("ctlinkset");
				info.setLevel(ErrorInfo.LEVEL_WARNING);
				info.setError(String.format(ResManager.loadKDString("关联配置中的关联实体“%s”不存在，请删除该条记录。", "LinkSet_0", "bos-metadata",
						new Object[0]), new Object[] { item.getCtLinkEntityKey() }));
				entityMetadata.addError(info);
			} else {
				runtimeItem.setCtParentEntityKey(parent.getKey());
				List<String> ctlFldKeys = new ArrayList<>();
				// Control field ids are comma separated, and blank pieces are skipped; e.g. "a,,b"
				// with b missing yields only a's key plus one error for b. The id string must not
				// be null.
				String[] fldIds = item.getCtCtrlFldIds().split(",");
				for (String fldId : fldIds) {
					if (!StringUtils.isBlank(fldId)) {
						EntityItem<?> field = entityMetadata.getItemById(fldId);
						if (field == null) {
							ErrorInfo info = new ErrorInfo();
							info.setItemId(entityMetadata.getId());
							info.setPropertyName("CtLinkSet");
							info.setType("ctlinkset");
							info.setLevel(ErrorInfo.LEVEL_WARNING);
							info.setError(ResManager.loadKDString("关联子实体上设置的控制字段，在单据中不存在了", "LinkSet_1", "bos-metadata",
									new Object[0]));
							entityMetadata.addError(info);
						} else {
							ctlFldKeys.add(field.getKey());
						}
					}
				}
				runtimeItem.setCtrlFldKeys(StringUtils.join(ctlFldKeys.toArray(), ","));
				runtimeMeta.getItems().add(runtimeItem);
			}
		}
		return runtimeMeta;
	}

	/**
	 * Returns null when no tracker table is set or no entity with the number "ctbotp_snapshot_tc"
	 * exists; otherwise reads that entity's runtime metadata and sets its root table to
	 * ctTrackerTable.
	 */
	public EntityMetadata createCtTrackerMetadata() {
		String entityId;
		EntityMetadata entityMetadata;
		if (StringUtils.isBlank(this.ctTrackerTable))
			return null;

		entityId = MetadataDao.getIdByNumber("ctbotp_snapshot_tc", MetaCategory.Entity);
		if (StringUtils.isBlank(entityId))
			return null;

		entityMetadata = (EntityMetadata) MetadataDao.readRuntimeMeta(entityId, MetaCategory.Entity);
		entityMetadata.getRootEntity().setTableName(this.ctTrackerTable);
		return entityMetadata;
	}

	/**
	 * Works like createCtTrackerMetadata but with the number "ctbotp_snapshot_lk", and the caller
	 * passes the table name instead of it being read from a field.
	 */
	public EntityMetadata createLkTrackerMetadata(String table) {
		String entityId;
		EntityMetadata entityMetadata;
		if (StringUtils.isBlank(table))
			return null;

		entityId = MetadataDao.getIdByNumber("ctbotp_snapshot_lk", MetaCategory.Entity);
		if (StringUtils.isBlank(entityId))
			return null;

		entityMetadata = (EntityMetadata) MetadataDao.readRuntimeMeta(entityId, MetaCategory.Entity);
		entityMetadata.getRootEntity().setTableName(table);
		return entityMetadata;
	}
}
