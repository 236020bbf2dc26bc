/*
 * Describes one link entry of a link set: the entity it hangs under, its key and table, and a
 * comma-separated list of control field ids. createLinkEntryEntity builds a LinkEntryEntity under
 * the resolved parent with three fixed BigInt fields and, for each valid decimal control field, an
 * old copy and a current copy. registLinkEntryProp then registers that entity's properties into
 * the parent's runtime type inside a BillEntityType. getParentEntity resolves the parent id and
 * treats "billhead" as the root entity; build problems are recorded as errors on the
 * EntityMetadata.
 */
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityType;
import kd.bos.metadata.entity.commonfield.BigIntField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.exception.ErrorInfo;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@ScriptDeprecated
@SdkPublic
public class LinkSetItem
{
  private String linkEntityKey;
  /**
   * Either "billhead" (in any case) for the root entity or the id of an item in the metadata;
   * marked as the item's primary key.
   */
  private String parentEntityId;
  private String tableName;
  private String ctrlFldIds;
  /**
   * Matches the literal that getParentEntity compares against.
   */
  public static final String Key_BillHead = "billhead";
  
  @SimplePropertyAttribute(isPrimaryKey=true)
  public String getParentEntityId()
  {
    return this.parentEntityId;
  }
  
  public void setParentEntityId(String parentEntityId)
  {
    this.parentEntityId = parentEntityId;
  }
  
  @SimplePropertyAttribute
  public String getLinkEntityKey()
  {
    return this.linkEntityKey;
  }
  
  public void setLinkEntityKey(String linkEntityKey)
  {
    this.linkEntityKey = linkEntityKey;
  }
  
  @SimplePropertyAttribute
  public String getTableName()
  {
    return this.tableName;
  }
  
  public void setTableName(String tableName)
  {
    this.tableName = tableName;
  }
  
  @SimplePropertyAttribute
  public String getCtrlFldIds()
  {
    return this.ctrlFldIds;
  }
  
  public void setCtrlFldIds(String ctrlFldIds)
  {
    this.ctrlFldIds = ctrlFldIds;
  }
  
  /**
   * Does nothing when the parent id or link key is blank, when the parent cannot be resolved, or
   * when the main type has no entity under the parent's key. Otherwise the link entry's properties
   * land in the parent's runtime entity type.
   */
  public void registLinkEntryProp(EntityMetadata entityMetadata, BillEntityType mainType)
  {
    if ((StringUtils.isBlank(this.parentEntityId)) || (StringUtils.isBlank(this.linkEntityKey))) {
      return;
    }
    EntityItem<?> parentEntity = getParentEntity(entityMetadata);
    if (parentEntity == null) {
      return;
    }
    EntityType parentEntityType = mainType.getAllEntities().get(parentEntity.getKey());
    if (parentEntityType == null) {
      return;
    }
    LinkEntryEntity linkEntryEntity = createLinkEntryEntity(entityMetadata);
    if (linkEntryEntity != null) {
      linkEntryEntity.registerProperty(parentEntityType);
    }
  }
  
  /**
   * Returns null only when the parent cannot be resolved. Control field problems are recorded as
   * errors, but the entity is still returned with the fields that could be built.
   */
  public LinkEntryEntity createLinkEntryEntity(EntityMetadata entityMetadata)
  {
    EntityItem<?> parentEntity = getParentEntity(entityMetadata);
    if (parentEntity == null) {
      return null;
    }
    LinkEntryEntity linkEntryEntity = new LinkEntryEntity();
    linkEntryEntity.setEntityMetadata(entityMetadata);
    
    // Languages come from the parent entity's name, so every caption built here carries exactly
    // those locales and no others.
    List<String> langs = new ArrayList(10);
    for (Map.Entry<String, String> item : parentEntity.getName().entrySet()) {
      langs.add(item.getKey());
    }
    linkEntryEntity.setKey(this.linkEntityKey);
    linkEntryEntity.setDefaultRows(0);
    LocaleString localeString = ResManager.getLocaleString("关联子实体", "LinkSetItem_8", "bos-metadata");
    LocaleString linkEntityName = new LocaleString();
    for (String lang : langs) {
      linkEntityName.setItem(lang, localeString.get(lang));
    }
    linkEntryEntity.setName(linkEntityName);
    
    linkEntryEntity.setParentId(parentEntity.getId());
    
    linkEntryEntity.setTableName(this.tableName);
    
    // Every link entry table gets the same primary-key column name.
    linkEntryEntity.setEntryPkFieldName("FPKId");
    
    // Field keys are prefixed with the link key and column names are fixed. With link key "lk" the
    // entity gets lk_stableid/FSTableId, lk_sbillid/FSBillId and lk_sid/FSId, in that order,
    // before any control fields.
    createSTableIdField(linkEntryEntity, langs);
    
    createSBillIdField(linkEntryEntity, langs);
    
    createSIdField(linkEntryEntity, langs);
    if (StringUtils.isNotBlank(getCtrlFldIds()))
    {
      // Each non-blank id is validated on its own, so one bad id does not stop the others.
      String[] ctrlFieldIds = StringUtils.split(getCtrlFldIds(), ",");
      for (String ctrlFieldId : ctrlFieldIds) {
        if (StringUtils.isNotBlank(ctrlFieldId)) {
          createCtrlField(entityMetadata, linkEntryEntity, ctrlFieldId, langs);
        }
      }
    }
    return linkEntryEntity;
  }
  
  private void createSTableIdField(LinkEntryEntity linkEntryEntity, List<String> langs)
  {
    String fieldKey = this.linkEntityKey + "_stableid";
    String fieldName = "FSTableId";
    LocaleString localeString = ResManager.getLocaleString("源单主实体编码", "LinkSetItem_9", "bos-metadata");
    LocaleString fieldCaption = new LocaleString();
    for (String lang : langs) {
      fieldCaption.setItem(lang, localeString.get(lang));
    }
    // Only key, column name and caption are set; the caption text comes from the resource string
    // for each parent language.
    BigIntField field = new BigIntField();
    field.setKey(fieldKey);
    field.setFieldName(fieldName);
    field.setName(fieldCaption);
    linkEntryEntity.getItems().add(field);
  }
  
  private void createSBillIdField(LinkEntryEntity linkEntryEntity, List<String> langs)
  {
    String longFieldKey = this.linkEntityKey + "_sbillid";
    String longFieldName = "FSBillId";
    LocaleString localeString = ResManager.getLocaleString("源单内码", "LinkSetItem_10", "bos-metadata");
    LocaleString longFieldCaption = new LocaleString();
    for (String lang : langs) {
      longFieldCaption.setItem(lang, localeString.get(lang));
    }
    BigIntField longField = new BigIntField();
    longField.setKey(longFieldKey);
    longField.setFieldName(longFieldName);
    longField.setName(longFieldCaption);
    linkEntryEntity.getItems().add(longField);
  }
  
  private void createSIdField(LinkEntryEntity linkEntryEntity, List<String> langs)
  {
    String longFieldKey = this.linkEntityKey + "_sid";
    String longFieldName = "FSId";
    LocaleString localeString = ResManager.getLocaleString("源单主实体内码", "LinkSetItem_11", "bos-metadata");
    LocaleString longFieldCaption = new LocaleString();
    for (String lang : langs) {
      longFieldCaption.setItem(lang, localeString.get(lang));
    }
    BigIntField longField = new BigIntField();
    longField.setKey(longFieldKey);
    longField.setFieldName(longFieldName);
    longField.setName(longFieldCaption);
    linkEntryEntity.getItems().add(longField);
  }
  
  /**
   * Adds two decimal fields for a valid control field. It adds one level-0 error and no fields
   * when the id is unknown, when the item is not a DecimalField, or when its physical field name
   * is blank.
   */
  private void createCtrlField(EntityMetadata entityMetadata, LinkEntryEntity linkEntryEntity, String ctrlFieldId, List<String> langs)
  {
    EntityItem<?> oriCtrlItem = entityMetadata.getItemById(ctrlFieldId);
    if (oriCtrlItem == null)
    {
      addBuildError(entityMetadata, 0, ResManager.loadKDString("控制字段", "LinkSetItem_4", "bos-metadata", new Object[0]), ResManager.loadKDString("找不到控制字段", "LinkSetItem_5", "bos-metadata", new Object[0]));
      return;
    }
    if (!(oriCtrlItem instanceof DecimalField))
    {
      addBuildError(entityMetadata, 0, ResManager.loadKDString("控制字段", "LinkSetItem_4", "bos-metadata", new Object[0]), ResManager.loadKDString("只能选用数值类型字段，作为控制字段", "LinkSetItem_6", "bos-metadata", new Object[0]));
      return;
    }
    DecimalField oriCtrlField = (DecimalField)oriCtrlItem;
    if (StringUtils.isBlank(oriCtrlField.getFieldName()))
    {
      addBuildError(entityMetadata, 0, ResManager.loadKDString("控制字段", "LinkSetItem_4", "bos-metadata", new Object[0]), ResManager.loadKDString("没有设置物理字段名", "LinkSetItem_7", "bos-metadata", new Object[0]));
      return;
    }
    String ctrlFldName = oriCtrlField.getName().toString();
    // With link key "lk", control key "qty" and column "fqty", the old copy is lk_qty_old on
    // column fqty_old and the current copy is lk_qty on fqty. The current copy therefore reuses
    // the original column name in the link table.
    String oldFieldKey = this.linkEntityKey + "_" + oriCtrlField.getKey() + "_old";
    String oldFieldName = oriCtrlField.getFieldName() + "_old";
    LocaleString oldFieldCaption = new LocaleString();
    LocaleString localeOldCaptions = ResManager.getLocaleString("_原始携带值", "LinkSetItem_12", "bos-metadata");
    // Captions follow the control field's own locales: each is the localized name plus the
    // matching suffix from resource LinkSetItem_12. LinkSetItem_13 supplies the suffix for the
    // current copy below.
    for (Map.Entry<String, String> item : oriCtrlField.getName().entrySet())
    {
      ctrlFldName = item.getValue();
      oldFieldCaption.setItem(item.getKey(), ctrlFldName + localeOldCaptions.getItem(item.getKey()));
    }
    DecimalField oldCtrlField = new DecimalField();
    oldCtrlField.setKey(oldFieldKey);
    oldCtrlField.setFieldName(oldFieldName);
    oldCtrlField.setName(oldFieldCaption);
    linkEntryEntity.getItems().add(oldCtrlField);
    
    String newFieldKey = this.linkEntityKey + "_" + oriCtrlField.getKey();
    String newFieldName = oriCtrlField.getFieldName();
    LocaleString newFieldCaption = new LocaleString();
    LocaleString localeNewCaptions = ResManager.getLocaleString("_确认携带值", "LinkSetItem_13", "bos-metadata");
    for (Map.Entry<String, String> item : oriCtrlField.getName().entrySet())
    {
      ctrlFldName = item.getValue();
      newFieldCaption.setItem(item.getKey(), ctrlFldName + localeNewCaptions.getItem(item.getKey()));
    }
    DecimalField newCtrlField = new DecimalField();
    newCtrlField.setKey(newFieldKey);
    newCtrlField.setFieldName(newFieldName);
    newCtrlField.setName(newFieldCaption);
    linkEntryEntity.getItems().add(newCtrlField);
  }
  
  /**
   * These errors carry the link key as item id and "linkset" as type, whereas LinkSet's own errors
   * use the metadata id.
   */
  private void addBuildError(EntityMetadata entityMetadata, int level, String propertyName, String error)
  {
    ErrorInfo info = new ErrorInfo();
    info.setItemId(this.linkEntityKey);
    info.setPropertyName(propertyName);
    info.setType("linkset");
    info.setLevel(level);
    info.setError(error);
    entityMetadata.addError(info);
  }
  
  /**
   * Returns null for a blank id. Case-insensitive "billhead" maps to the root entity; any other id
   * is looked up among the metadata's items and may still yield null.
   */
  public EntityItem<?> getParentEntity(EntityMetadata entityMetadata)
  {
    EntityItem<?> parentEntity = null;
    if (StringUtils.isBlank(this.parentEntityId)) {
      return null;
    }
    if (this.parentEntityId.equalsIgnoreCase("billhead")) {
      parentEntity = entityMetadata.getRootEntity();
    } else {
      parentEntity = entityMetadata.getItemById(this.parentEntityId);
    }
    return parentEntity;
  }
}
