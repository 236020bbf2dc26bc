/*
 * Holds the link configuration of an entity: tracker and snapshot table names, link items and two
 * plugin lists. buildRuntimeListSet converts it into a LinkSetElement. It turns enabled plugins
 * into CRPlugin entries and resolves each item's parent entity and control field ids against the
 * given EntityMetadata, reporting unresolved ones as errors on that metadata.
 * createTrackerMetadata reads the runtime metadata of the "botp_snapshot" entity and points its
 * tables at this set's tracker and snapshot tables.
 */
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.LinkSetElement;
import kd.bos.entity.LinkSetItemElement;
import kd.bos.entity.botp.CRPlugin;
import kd.bos.metadata.Plugin;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.exception.ErrorInfo;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@ScriptDeprecated
@SdkPublic
public class LinkSet
{
  private String trackerTable;
  private String wbSnapTable;
  /**
   * The setters clear and refill these lists instead of replacing them, so a list already obtained
   * from a getter sees later sets.
   */
  private List<LinkSetItem> items = new ArrayList();
  private List<Plugin> plugins = new ArrayList();
  
  private List<Plugin> convRulePlugIns = new ArrayList();
  
  @SimplePropertyAttribute
  public String getTrackerTable()
  {
    return this.trackerTable;
  }
  
  public void setTrackerTable(String trackerTable)
  {
    this.trackerTable = trackerTable;
  }
  
  @SimplePropertyAttribute
  public String getWbSnapTable()
  {
    return this.wbSnapTable;
  }
  
  public void setWbSnapTable(String wbSnapTable)
  {
    this.wbSnapTable = wbSnapTable;
  }
  
  @CollectionPropertyAttribute(collectionItemPropertyType=LinkSetItem.class)
  public List<LinkSetItem> getItems()
  {
    return this.items;
  }
  
  /**
   * Unlike setPlugIns and setConvRulePlugIns, there is no null check here, so items must be a
   * non-null list.
   */
  public void setItems(List<LinkSetItem> items)
  {
    this.items.clear();
    this.items.addAll(items);
  }
  
  @CollectionPropertyAttribute(collectionItemPropertyType=Plugin.class)
  public List<Plugin> getPlugIns()
  {
    return this.plugins;
  }
  
  /**
   * A null argument leaves the list empty.
   */
  public void setPlugIns(List<Plugin> plugins)
  {
    this.plugins.clear();
    if (plugins != null) {
      this.plugins.addAll(plugins);
    }
  }
  
  @CollectionPropertyAttribute(collectionItemPropertyType=Plugin.class)
  public List<Plugin> getConvRulePlugIns()
  {
    return this.convRulePlugIns;
  }
  
  public void setConvRulePlugIns(List<Plugin> convRulePlugIns)
  {
    this.convRulePlugIns.clear();
    if (convRulePlugIns != null) {
      this.convRulePlugIns.addAll(convRulePlugIns);
    }
  }
  
  public LinkSetElement buildRuntimeListSet(EntityMetadata entityMetadata)
  {
    LinkSetElement runtimeMeta = new LinkSetElement();
    runtimeMeta.setTrackerTable(this.trackerTable);
    runtimeMeta.setWbSnapTable(this.wbSnapTable);
    // Disabled plugins are skipped. An enabled plugin's fpk becomes the runtime script id, and the
    // runtime copy is always marked enabled.
    for (Plugin plugin : this.plugins) {
      if (plugin.isEnabled())
      {
        CRPlugin runtimePlugin = new CRPlugin();
        runtimePlugin.setEnabled(true);
        runtimePlugin.setType(plugin.getType());
        runtimePlugin.setClassName(plugin.getClassName());
        runtimePlugin.setScriptId(plugin.getFpk());
        runtimeMeta.getPlugIns().add(runtimePlugin);
      }
    }
    // Same conversion as above, but the results go to the runtime conversion-rule plugin list.
    for (Plugin plugin : this.convRulePlugIns) {
      if (plugin.isEnabled())
      {
        CRPlugin runtimePlugin = new CRPlugin();
        runtimePlugin.setEnabled(true);
        runtimePlugin.setType(plugin.getType());
        runtimePlugin.setClassName(plugin.getClassName());
        runtimePlugin.setScriptId(plugin.getFpk());
        runtimeMeta.getConvRulePlugIns().add(runtimePlugin);
      }
    }
    for (LinkSetItem item : this.items)
    {
      LinkSetItemElement runtimeItem = new LinkSetItemElement();
      runtimeItem.setLinkEntityKey(item.getLinkEntityKey());
      runtimeItem.setTableName(item.getTableName());
      EntityItem<?> parent = item.getParentEntity(entityMetadata);
      // An item whose parent entity cannot be resolved is reported at LEVEL_WARNING against the metadata
      // id and left out of the runtime element; the loop continues with the next item.
      if (parent == null)
      {
        ErrorInfo info = new ErrorInfo();
        info.setItemId(entityMetadata.getId());
        info.setPropertyName("LinkSet");
        info.setType("linkset");
        info.setLevel(ErrorInfo.LEVEL_WARNING);
        info.setError(String.format(ResManager.loadKDString("关联配置中的关联实体“%s”不存在，请删除该条记录。", "LinkSet_0", "bos-metadata", new Object[0]), new Object[] { item.getLinkEntityKey() }));
        entityMetadata.addError(info);
      }
      else
      {
        runtimeItem.setParentEntityKey(parent.getKey());
        List<String> ctlFldKeys = new ArrayList();
        
        // Blank ids are skipped, and String.split drops trailing empty pieces. For "a,,b", with a
        // resolving to key "qty" and b unknown, ctrlFldKeys becomes "qty" and one error is added.
        String[] fldIds = StringUtils.isBlank(item.getCtrlFldIds()) ? new String[0] : item.getCtrlFldIds().split(",");
        for (String fldId : fldIds) {
          if (!StringUtils.isBlank(fldId))
          {
            EntityItem<?> field = entityMetadata.getItemById(fldId);
            // A missing control field is reported but does not drop the item; the keys that did
            // resolve are kept.
            if (field == null)
            {
              ErrorInfo info = new ErrorInfo();
              info.setItemId(entityMetadata.getId());
              info.setPropertyName("LinkSet");
              info.setType("linkset");
              info.setLevel(ErrorInfo.LEVEL_WARNING);
              info.setError(ResManager.loadKDString("关联子实体上设置的控制字段，在单据中不存在了", "LinkSet_1", "bos-metadata", new Object[0]));
              entityMetadata.addError(info);
            }
            else
            {
              ctlFldKeys.add(field.getKey());
            }
          }
        }
        // Keys are joined with commas in the same order as their ids.
        runtimeItem.setCtrlFldKeys(StringUtils.join(ctlFldKeys.toArray(), ","));
        runtimeMeta.getItems().add(runtimeItem);
      }
    }
    return runtimeMeta;
  }
  
  /**
   * Returns null when there is nothing to track: no items, a blank tracker or snapshot table, or
   * no id found for "botp_snapshot".
   */
  public EntityMetadata createTrackerMetadata()
  {
    if (this.items.size() == 0) {
      return null;
    }
    if ((StringUtils.isBlank(this.trackerTable)) || (StringUtils.isBlank(this.wbSnapTable))) {
      return null;
    }
    String entityId = MetadataDao.getIdByNumber("botp_snapshot", MetaCategory.Entity);
    if (StringUtils.isBlank(entityId)) {
      return null;
    }
    // The root entity's table becomes the tracker table, and any child entity keyed "wbsnapentity"
    // (in any case) gets the snapshot table.
    EntityMetadata entityMetadata = (EntityMetadata)MetadataDao.readRuntimeMeta(entityId, MetaCategory.Entity);
    entityMetadata.getRootEntity().setTableName(this.trackerTable);
    for (Entity<?, ?> entity : entityMetadata.getEntitys()) {
      if ("wbsnapentity".equalsIgnoreCase(entity.getKey())) {
        entity.setTableName(this.wbSnapTable);
      }
    }
    return entityMetadata;
  }
}
