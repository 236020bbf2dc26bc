/*
 * Describes a field that references a basedata entity and turns its settings into a runtime
 * property, a server editor and a client editor map. The column type comes from the referenced
 * entity's first BillEntity primary key type, read through BasedataEntitymetaReader. That same
 * call sets the database default that getDBDefValue returns, so getDBDefValue falls back to the
 * parent's value until getFieldDBType has run. The client editor map gets short keys only for
 * settings that differ from their usual state, plus the referenced entity number.
 */
package kd.bos.metadata.entity.businessfield;

import java.sql.Types;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.BizBasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.MetaBuildContext;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.entity.BillEntity;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.mcontrol.mobtable.tablecolumn.TextMobTableColumnAp;
import kd.sdk.annotation.SdkPublic;

/**
 * 表示一个基础资料字段。
 */
@SdkPublic
public class BasedataField extends AbstractBasedataField<BasedataProp>
{
  /**
   * 基础资料是否显示超链接
   */
  private boolean lableHyperlink = true; 

  /**
   * These three flags start true and reach the client map only when switched off.
   */
  private boolean allowAutoList = true;
  private boolean cacheLookUpList = true;
  private boolean bizBasedata = false;
  private boolean viewDetail = true;
  /**
   * Used as the client entity number only when no owning entity metadata is present.
   */
  private String baseEntityNumber;

  /**
   * 忽略引用检查
   */
  private boolean ignoreRefCheck = false;
  /** 
   * 数据库默认值
   */
  private String dbDefValue;

  @Override
  public String getFilterControlType()
  {
    return "basedata";
  }

  @Override
  public String getRptColFieldType()
  {
    return "basedata";
  }

  @Override
  public String getCompareGroupID()
  {
    return "0,1,2";
  }
  @SimplePropertyAttribute(name = "LableHyperlink")
  @DefaultValueAttribute("true")
  public boolean isLableHyperlink()
  {
    return this.lableHyperlink;
  }
  
  public void setLableHyperlink(boolean lableHyperlink) {
	  this.lableHyperlink = lableHyperlink;
  }
  @SimplePropertyAttribute(name = "AllowAutoList")
  @DefaultValueAttribute("true")
  public boolean isAllowAutoList() {
    return this.allowAutoList;
  }
 public void setAllowAutoList(boolean allowAutoList) {
   this.allowAutoList = allowAutoList;
 }
  @SimplePropertyAttribute(name = "CacheLookUpList")
  @DefaultValueAttribute("true")
  public boolean isCacheLookUpList() {
    return this.cacheLookUpList;
  }

  public void setCacheLookUpList(boolean cacheLookUpList) {
    this.cacheLookUpList = cacheLookUpList;
  }

  @SimplePropertyAttribute(name = "BizBasedata")
  public boolean isBizBasedata() {
    return this.bizBasedata;
  }

  public void setBizBasedata(boolean bizBasedata) {
    this.bizBasedata = bizBasedata;
  }

  @SimplePropertyAttribute(name = "ViewDetail")
  @DefaultValueAttribute("true")
  public boolean isViewDetail() {
    return this.viewDetail;
  }

  public void setViewDetail(boolean viewDetail) {
    this.viewDetail = viewDetail;
  }

  public void setBaseEntityNumber(String baseEntityNumber) {
    this.baseEntityNumber = baseEntityNumber;
  }

  @SimplePropertyAttribute(name = "IgnoreRefCheck")
  public boolean isIgnoreRefCheck() {
    return ignoreRefCheck;
  }

  public void setIgnoreRefCheck(boolean ignoreRefCheck) {
    this.ignoreRefCheck = ignoreRefCheck;
  }
  
  @Override
  public int getFieldDBType()
  {
	MetaBuildContext context = this.entityMetadata == null ? null : this.entityMetadata.getBuildContext();
    // Reads the design-time model of the referenced entity under the owner's build context; with
    // no owner the context is null.
    EntityMetadata entityMetadata = BasedataEntitymetaReader.readEntityMeta(getBaseEntityId(), context);
    // NVARCHAR is kept when the referenced entity can't be read or has no BillEntity.
    int pkType = Types.NVARCHAR;
    if (entityMetadata != null) {
      for (Entity<?,?> entity : entityMetadata.getEntitys()) {
        if ((entity instanceof BillEntity)) {
          // Only the first BillEntity counts: pk type 0 gives VARCHAR, any other gives BIGINT.
          pkType = ((BillEntity)entity).getPkType() == 0 ? Types.VARCHAR : Types.BIGINT;
          break;
        }
      }
    }

    // Side effect: BIGINT gets the default "0", while VARCHAR or NVARCHAR get a single space.
    dbDefValue = (pkType == Types.BIGINT ? "0" : " ");
    return pkType;
  }

  @Override
  public int getFieldLen() {
    return 36;
  }

  @Override
  protected FieldEdit createServerEditor() {
    // The BizBasedata flag alone decides which editor class is created.
    if (this.isBizBasedata()) {
      return new BizBasedataEdit();
    }
    return new BasedataEdit();
  }

  @Override
  protected void setServerEditorProperties(FieldEdit editor) {
    super.setServerEditorProperties(editor);

    setServerBasedataEditor((BasedataEdit)editor);
  }

  @Override
  protected BasedataProp createDynamicProperty()
  {
    return new BasedataProp();
  }

  @Override
  protected void setDynamicProperty(BasedataProp prop)
  {
    super.setDynamicProperty(prop);

    prop.setMustInput(this.isMustInput());
    // Copies the field's reference-check setting onto the runtime property.
    prop.setIgnoreRefCheck(this.isIgnoreRefCheck());
    
    setBasedataProp(prop);

  }

  @Override
  public Map<String, Object> createEditor()
  {
    Map<String, Object> ctlRet = super.createEditor();
    this.setClientBasedataEditor(ctlRet);
    if (this.entityMetadata != null) {
      // Uses the owner's upgrade strategy so the number is resolved the same way as the rest of
      // the build.
      MetadataReader reader = new MetadataReader();
      MetaBuildContext buildContext = this.entityMetadata.getBuildContext();
      if (buildContext != null) {
        reader.setUpgradeStrategy(buildContext.getUpgradeStrategy());
      }

      String baseEntityNumber = reader.getEntityNumberById(this.getBaseEntityId());
      // A blank lookup result leaves "ei" unset; it does not fall back to baseEntityNumber.
      if (StringUtils.isNotBlank(baseEntityNumber))
        ctlRet.put("ei", baseEntityNumber);
    }
    else if (StringUtils.isNotBlank(this.baseEntityNumber)) {
      ctlRet.put("ei", this.baseEntityNumber);
    }

    // Unlike the flags below, "ln" is written only when true.
    if (this.lableHyperlink)
    	ctlRet.put("ln", lableHyperlink);
    if (!this.allowAutoList)
        ctlRet.put("al", allowAutoList);
    if (!this.cacheLookUpList)
        ctlRet.put("cl", cacheLookUpList);
    if (!this.viewDetail)
        ctlRet.put("vtb", viewDetail);
      
    return ctlRet;
  }

  @Override
  public List<Map<String, Object>> createEntityTreeNodes(boolean isAllNode, int level)
  {
    // Child nodes come from the referenced basedata entity rather than from this field.
    return this.createRefBasedataTreeNodes(isAllNode, level);
  }

  @Override
  public String getDBDefValue()
  {
    // Null until getFieldDBType has run at least once on this instance.
    return dbDefValue == null ? super.getDBDefValue() : dbDefValue;
  }

  @Override
  public String getMobTableColFieldType() {
	  // Mobile table columns show this field with the text column type.
	  return TextMobTableColumnAp.class.getName();
  }

}
