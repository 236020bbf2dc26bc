/*
 * Describes a designer field that stores several references to one base data entity and turns that
 * description into runtime metadata and client settings. The annotated getters are the properties
 * read and written with the design metadata. createDynamicProperty builds a child
 * DynamicObjectType with a long "pkid" key and a "fbasedataid" reference, and setDynamicProperty
 * then fills the resulting MulBasedataProp with the resolved entity number, display settings and
 * default value. createEditor emits the client control map, createEntityTreeNodes feeds filter
 * trees, and getFieldDBType reports the key type of the referenced entity. Each lookup of
 * baseEntityId uses a MetadataReader that takes the upgrade strategy from the owning
 * entityMetadata's build context when one exists.
 */
package kd.bos.metadata.entity.businessfield;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BasedataTypeEnum;
import kd.bos.entity.property.EntityTreeNode;
import kd.bos.entity.property.FieldDefValue;
import kd.bos.entity.property.FieldDefValueType;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.RefProp;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.metadata.MetaBuildContext;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.entity.BillEntity;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.RuntimeEntityMeta;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.fielddefvalue.DefValueDesign;
import kd.bos.metadata.exception.ErrorInfo;
import kd.bos.metadata.form.mcontrol.mobtable.tablecolumn.TextMobTableColumnAp;
import kd.sdk.annotation.SdkPublic;

/**
 * 多基础资料
 */
@SdkPublic
public class MulBasedataField extends Field<MulBasedataProp> implements IBasedataField {
    /**
     * Compared case-insensitively with displayProp in getRuntimeRefProps to decide whether extra
     * reference properties are loaded.
     */
    private static final String LONG_NUMBER = "longNumber";
    private static final String FULL_NAME = "fullName";
    /**
     * A blank table name makes both the child type and the property dbIgnore, and gives the child
     * type an empty route key.
     */
    private String tableName;
    private boolean lableHyperlink = true;

    private LocaleString emptyText;
    private boolean allowAutoList = true;
    private boolean cacheLookUpList = true;
    private String baseEntityId;
    private String displayProp = "name";
    private String editSearchProp;
    private List<RefProp> refProps = new ArrayList<>();
    private String mobileList;
    private FilterCondition filter;
    private String orgFuncs;//组织功能
    private boolean showUsed = true;
    private String orgFieldId;
    private boolean showFrequent;
    private boolean openFuzzyQuery = true;
    private String selectedItemStyle = "text";
    private boolean multiLine = false;
    /**
     * Zero is the default style and is never written into the editor map.
     */
    private int basedataEditStyle;
    private String basedataBtnIcon;
    private boolean foldingState = true;
    /**
     * Passed to the server editor only when non-empty, so an empty value leaves the editor's own
     * layout untouched.
     */
    private String layoutId;
    //默认值设置
    private DefValueDesign defValueDesign;

    public MulBasedataField() {
        // Every new instance starts with default value type 0; an actual default comes from
        // defValueDesign through buildFieldDefValue.
        this.defValueType = 0;
    }


    @SimplePropertyAttribute(name = "RefLayout")
    public String getLayoutId() {
        return this.layoutId;
    }

    public void setLayoutId(String layoutId) {
        this.layoutId = layoutId;
    }

    @SimplePropertyAttribute(name = "OpenFuzzyQuery")
    @DefaultValueAttribute("true")
    public boolean isOpenFuzzyQuery() {
        return this.openFuzzyQuery;
    }

    public void setOpenFuzzyQuery(boolean isOpenFuzzyQuery) {
        this.openFuzzyQuery = isOpenFuzzyQuery;
    }

    /**
     * Always reports BaseData, although createEntityTreeNodes tags its node as MulBaseData.
     */
    public BasedataTypeEnum getBasedataTypeEnum() {
        return BasedataTypeEnum.BaseData;
    }


    @SimplePropertyAttribute
    public String getOrgFieldId() {
        return this.orgFieldId;
    }


    public void setOrgFieldId(String orgFieldId) {
        this.orgFieldId = orgFieldId;
    }


    @SimplePropertyAttribute(name = "ShowUsed")
    @DefaultValueAttribute("true")
    public boolean isShowUsed() {
        return this.showUsed;
    }


    public void setShowUsed(boolean isShowUsed) {
        this.showUsed = isShowUsed;
    }


    @SimplePropertyAttribute(name = "OrgFuncs")
    public String getOrgFuncs() {
        return this.orgFuncs;
    }


    public void setOrgFuncs(String orgFuncs) {
        this.orgFuncs = orgFuncs;
    }

    @ComplexPropertyAttribute
    public FilterCondition getFilter() {
        return this.filter;
    }


    public void setFilter(FilterCondition filter) {
        this.filter = filter;
    }

    @SimplePropertyAttribute
    public String getTableName() {
        return this.tableName;
    }


    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    @SimplePropertyAttribute
    public String getMobileList() {
        return this.mobileList;
    }


    public void setMobileList(String mobileList) {
        this.mobileList = mobileList;
    }

    @SimplePropertyAttribute(name = "LableHyperlink")
    @DefaultValueAttribute("true")
    public boolean isLableHyperlink() {
        return this.lableHyperlink;
    }


    public void setLableHyperlink(boolean lableHyperlink) {
        this.lableHyperlink = lableHyperlink;
    }

    @SimplePropertyAttribute
    public LocaleString getEmptyText() {
        return this.emptyText;
    }


    public void setEmptyText(LocaleString emptyText) {
        this.emptyText = emptyText;
    }

    @SimplePropertyAttribute(name = "AllowAutoList")
    @DefaultValueAttribute("true")
    public boolean isAllowAutoList() {
        return this.allowAutoList;
    }

    @SimplePropertyAttribute(name = "ShowFrequent")
    public boolean isShowFrequent() {
        return this.showFrequent;
    }

    public void setShowFrequent(boolean isShowFrequent) {
        this.showFrequent = isShowFrequent;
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

    @SimplePropertyAttribute
    public String getBaseEntityId() {
        return this.baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    @CollectionPropertyAttribute(collectionItemPropertyType = RefProp.class)
    public List<RefProp> getRefProps() {
        // Returns the field's own list object and there is no setter, so ref props are changed by
        // editing this list in place.
        return this.refProps;
    }

    @SimplePropertyAttribute
    @DefaultValueAttribute("name")
    public String getDisplayProp() {
        return this.displayProp;
    }


    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    @SimplePropertyAttribute
    @DefaultValueAttribute("text")
    public String getSelectedItemStyle() {
        return this.selectedItemStyle;
    }

    public void setSelectedItemStyle(String selectedItemStyle) {
        this.selectedItemStyle = selectedItemStyle;
    }

    @SimplePropertyAttribute(name = "MultiLine")
    @DefaultValueAttribute("false")
    public boolean isMultiLine() {
        return this.multiLine;
    }

    public void setMultiLine(boolean multiLine) {
        this.multiLine = multiLine;
    }


    @SimplePropertyAttribute(name = "FoldingState")
    @DefaultValueAttribute("true")
    public boolean isFoldingState() {
        return this.foldingState;
    }


    public void setFoldingState(boolean foldingState) {
        this.foldingState = foldingState;
    }


    @SimplePropertyAttribute(name = "BasedataEditStyle")
    public int getBasedataEditStyle() {
        return this.basedataEditStyle;
    }


    public void setBasedataEditStyle(int basedataEditStyle) {
        this.basedataEditStyle = basedataEditStyle;
    }


    @SimplePropertyAttribute(name = "BasedataBtnIcon")
    public String getBasedataBtnIcon() {
        return this.basedataBtnIcon;
    }


    public void setBasedataBtnIcon(String basedataBtnIcon) {
        this.basedataBtnIcon = basedataBtnIcon;
    }

    @SimplePropertyAttribute
    public String getEditSearchProp() {
        return this.editSearchProp;
    }

    public void setEditSearchProp(String editSearchProp) {
        this.editSearchProp = editSearchProp;
    }

    @ComplexPropertyAttribute
    public DefValueDesign getDefValueDesign() {
        return defValueDesign;
    }

    public void setDefValueDesign(DefValueDesign defValueDesign) {
        this.defValueDesign = defValueDesign;
    }

    protected FieldEdit createServerEditor() {
        return new MulBasedataEdit();
    }


    protected void setServerEditorProperties(FieldEdit editor) {
        super.setServerEditorProperties(editor);
        // The cast relies on the editor having come from createServerEditor, which always makes a
        // MulBasedataEdit.
        MulBasedataEdit be = (MulBasedataEdit) editor;
        be.setDisplayProp(getDisplayProp());
        be.setShowUsed(this.showUsed);
        be.setShowFrequent(isShowFrequent());
        if (StringUtils.isNotEmpty(this.layoutId)) {
            be.setLayoutId(this.layoutId);
        }
    }


    protected MulBasedataProp createDynamicProperty() {
        // The child type is named after the field key, so each field's selected rows live in their
        // own table, aliased by tableName.
        DynamicObjectType type = new DynamicObjectType(getKey());
        type.setAlias(this.tableName);
        type.setDbIgnore(StringUtils.isBlank(this.tableName));
        // entityMetadata must be set whenever tableName is not blank, because its route key is
        // read here without a null check.
        type.setDBRouteKey(StringUtils.isNotBlank(this.tableName) ? this.entityMetadata.getDBRouteKey() : "");
        registerProperties(type);
        MulBasedataProp prop = new MulBasedataProp(getKey(), type);
        prop.setMustInput(isMustInput());
        return prop;
    }


    protected void setDynamicProperty(MulBasedataProp prop) {
        super.setDynamicProperty(prop);
        prop.setAlias(getTableName());
        prop.setDbIgnore(StringUtils.isBlank(getTableName()));

        // The default-language display name is only used to label the build errors below.
        String name = prop.getDisplayName().getDefaultItem();
        prop.setOrgFunc(this.orgFuncs);

        if (getBaseEntityId() != null) {
            MetadataReader reader = new MetadataReader();
            if (this.entityMetadata != null) {
                MetaBuildContext context = this.entityMetadata.getBuildContext();
                if (context != null) {
                    reader.setUpgradeStrategy(context.getUpgradeStrategy());
                }
            }
            // An unknown id yields a null number; a build error is recorded but the property is
            // still filled, with a null base entity id.
            String number = reader.getEntityNumberById(getBaseEntityId());
            if (number == null) {
                addBuildError(ErrorInfo.LEVEL_ERROR, "BaseEntityId", String.format(ResManager.loadKDString("%s关联的基础资料不存在。",
                        "MulBasedataField_0", "bos-metadata", new Object[0]), name));
            }

            prop.setBaseEntityId(number);
            prop.setMustInput(isMustInput());
            prop.setDisplayProp(this.displayProp);
            prop.setEditSearchProp(getEditSearchProp());
            // Stays null when no default value design exists, so the property then has no default.
            prop.setDefValue2(buildFieldDefValue());
        } else {
            addBuildError(ErrorInfo.LEVEL_ERROR, "BaseEntityId", String.format(ResManager.loadKDString("“%s”关联的“基础资料类型”不能为空。",
                    "MulBasedataField_1", "bos-metadata", new Object[0]), name));
        }

        // The org property is the lowercased key of the field found by id; an id that matches no
        // field leaves it unset, and entityMetadata is used here without a null check.
        if (!StringUtils.isBlank(this.orgFieldId)) {
            Field<?> field = this.entityMetadata.getFieldById(this.orgFieldId);
            if (field != null) {
                prop.setOrgProp(field.getKey().toLowerCase());
            }
        }

        prop.setShowUsed(isShowUsed());
    }


    /**
     * Every row gets a long primary key named "pkid" with column alias "Fpkid", built by prefixing
     * "F" to the name.
     */
    protected void registerProperties(DynamicObjectType type) {
        String pkName = "pkid";

        DynamicSimpleProperty pkProp = new LongProp();

        pkProp.setName(pkName);
        pkProp.setPrimaryKey(true);
        pkProp.setAlias("F" + pkName);
        type.registerSimpleProperty(pkProp);

        // The reference column is only added when a base entity is chosen; an unresolved id still
        // adds it, with a null entity number.
        if (getBaseEntityId() != null) {
            BasedataProp baseProp = new BasedataProp();

            MetadataReader reader = new MetadataReader();
            if (this.entityMetadata != null) {
                MetaBuildContext context = this.entityMetadata.getBuildContext();
                if (context != null) {
                    reader.setUpgradeStrategy(context.getUpgradeStrategy());
                }
            }
            String number = reader.getEntityNumberById(getBaseEntityId());

            baseProp.setBaseEntityId(number);
            baseProp.setAlias("FBasedataId");
            baseProp.setName("fbasedataid");
            baseProp.setDisplayProp(getDisplayProp());
            baseProp.setEditSearchProp(getEditSearchProp());
            // Marked dbIgnore, so this reference property is skipped in database mapping even
            // though it carries the alias "FBasedataId".
            baseProp.setDbIgnore(true);
            baseProp.setOrgFunc(getOrgFuncs());
            type.addProperty(baseProp);
        }
    }


    /**
     * Most flags are written only when they differ from their defaults, e.g. "al" appears only
     * when allowAutoList is false, keeping the map small; the client must treat a missing key as
     * the default.
     */
    public Map<String, Object> createEditor() {
        Map<String, Object> ctlRet = super.createEditor();
        ctlRet.put("type", "mulbasedata");
        AbstractBasedataField.setDisplayPropCtl(ctlRet, getDisplayProp(), "dsp", "con");
        AbstractBasedataField.setDisplayPropCtl(ctlRet, getEditSearchProp(), "ep", "epcon");
        if (this.lableHyperlink) {
            ctlRet.put("ln", Boolean.valueOf(this.lableHyperlink));
        }
        if (StringUtils.isNotBlank(this.emptyText)) {
            ctlRet.put("emptytip", this.emptyText);
        }
        if (!this.allowAutoList) {
            ctlRet.put("al", Boolean.valueOf(this.allowAutoList));
        }
        if (!this.cacheLookUpList) {
            ctlRet.put("cl", Boolean.valueOf(this.cacheLookUpList));
        }
        if (this.showFrequent) {
            ctlRet.put("sft", Boolean.valueOf(isShowFrequent()));
        }
        if (!this.openFuzzyQuery) {
            ctlRet.put("ofq", Boolean.valueOf(isOpenFuzzyQuery()));
        }
        // Unlike the flags above, the selected item style and multiLine are always written, even
        // at their defaults.
        ctlRet.put("sis", getSelectedItemStyle());
        ctlRet.put("multiLine", Boolean.valueOf(isMultiLine()));
        if (!isFoldingState()) {
            ctlRet.put("foldingState", Boolean.valueOf(isFoldingState()));
        }
        if (this.basedataEditStyle != 0) {
            ctlRet.put("editStyle", Integer.valueOf(getBasedataEditStyle()));
        }
        if (StringUtils.isNotBlank(getBasedataBtnIcon())) {
            ctlRet.put("fontClass", getBasedataBtnIcon());
        }
        if (getBaseEntityId() != null) {
            MetadataReader reader = new MetadataReader();
            if (this.entityMetadata != null) {
                MetaBuildContext context = this.entityMetadata.getBuildContext();
                if (context != null) {
                    reader.setUpgradeStrategy(context.getUpgradeStrategy());
                }
            }
            // The client receives the resolved entity number under "ei", not the stored id; it is
            // null when the id no longer resolves.
            String number = reader.getEntityNumberById(getBaseEntityId());
            ctlRet.put("ei", number);
        }
        return ctlRet;
    }


    public RuntimeEntityMeta createRuntimeEntityMeta() {
        return this.entityMetadata.createRuntimeEntityMeta();
    }


    /**
     * Returns an empty list when no entity id is set and only the reduced tree is wanted, or when
     * the id does not resolve to an entity number.
     */
    public List<Map<String, Object>> createEntityTreeNodes(boolean isAllNode, int level) {
        List<Map<String, Object>> cols = new ArrayList<>();
        if ((getBaseEntityId() == null) && (!isAllNode)) {
            return cols;
        }

        String number = MetadataDao.getEntityNumberById(getBaseEntityId());
        if (number == null) {
            return cols;
        }

        // The referenced type is loaded with only the runtime ref props, so the tree lists just
        // the properties those props make available.
        BasedataEntityType dt = (BasedataEntityType) EntityMetadataCache.getSubDataEntityType(number,
                getRuntimeRefProps());

        EntityItem<?> entityItem = this.entityMetadata.getItemById(getParentId());
        EntityTreeNode entityTreeNode = new EntityTreeNode(getKey(), getName().toString(),
                entityItem instanceof EntryEntity, true,
                BasedataTypeEnum.MulBaseData, level, getBaseEntityId());
        entityTreeNode.setFieldPropAliasEmpty(StringUtils.isBlank(this.getTableName()));
        List<Map<String, Object>> entityTreeNodeListMap = dt.createEntityTreeNodes(entityTreeNode, true, isAllNode);
        // Each node's filter name, or its Id when no filter name exists, is rewritten to go
        // through the "fbasedataid" reference column.
        for (Map<String, Object> entityTreeNodeMap : entityTreeNodeListMap) {
            StringBuilder sBuilder = new StringBuilder();
            Object filterNameObject = entityTreeNodeMap.get("FilterName");
            if(filterNameObject != null){
                sBuilder.append(filterNameObject.toString());
            }else{
                sBuilder.append(entityTreeNodeMap.get("Id").toString());
            }
            // Example: key "mf" gives index 3, so "mf.number" becomes "mf.fbasedataid.number"; the
            // name must be longer than the key, or insert throws.
            int indexOf = getKey().length() + 1;
            if(indexOf > 0){
                sBuilder.insert(indexOf, "fbasedataid.");
            }
            // A StringBuilder, not a String, is stored under "FilterName", so readers must call
            // toString on it.
            entityTreeNodeMap.put("FilterName", sBuilder);
        }
        return entityTreeNodeListMap;
    }


    public String getFilterControlType() {
        return "basedata";
    }


    /**
     * Returns 0 when there is no entity id or its metadata cannot be read; otherwise the first
     * BillEntity decides, giving VARCHAR when its pkType is 0 and BIGINT for any other pkType.
     */
    public int getFieldDBType() {
        int pkType = 0;
        String baseEntityId = getBaseEntityId();
        if (baseEntityId != null) {
            MetaBuildContext context = this.entityMetadata == null ? null : this.entityMetadata.getBuildContext();
            EntityMetadata entityMetadata = BasedataEntitymetaReader.readEntityMeta(baseEntityId, context);
            if (entityMetadata != null) {
                for (Entity<?, ?> entity : entityMetadata.getEntitys()) {
                    if ((entity instanceof BillEntity)) {
                        pkType = ((BillEntity) entity).getPkType() == 0 ? Types.VARCHAR : Types.BIGINT;
                        break;
                    }
                }
            }
        }
        return pkType;
    }

    /**
     * Starts from the configured ref props; for report models that display the long number or full
     * name of either of two specific base entities, it also asks for fullname, longnumber, view.id
     * and view.number.
     */
    public List<String> getRuntimeRefProps() {
        List<String> list = getRuntimeRefProps(getRefProps());
        if (((LONG_NUMBER.equalsIgnoreCase(displayProp)) || (FULL_NAME.equalsIgnoreCase(displayProp)))
                && (("73f9bf0200001dac".equals(baseEntityId)) || ("PKJP6FA0=V1".equals(baseEntityId)))
                && (this.entityMetadata != null) && ("ReportFormModel".equalsIgnoreCase(this.entityMetadata.getModelType()))) {
            // Each name is added only when absent, so repeated calls or configured props never
            // create duplicates.
            if (!list.contains("fullname")) {
                list.add("fullname");
            }
            if (!list.contains("longnumber")) {
                list.add("longnumber");
            }
            if (!list.contains("view.id")) {
                list.add("view.id");
            }
            if (!list.contains("view.number")) {
                list.add("view.number");
            }
        }
        return list;
    }

    /**
     * Returns null when there is no design, and an empty FieldDefValue when the design's function
     * type is not "getMulBasedata"; only that function type is copied as a Function default with
     * its parameter and name.
     */
    private FieldDefValue buildFieldDefValue() {

        if (this.getDefValueDesign() == null) {
            return null;
        }
        FieldDefValue defValue2 = new FieldDefValue();
        DefValueDesign defValueDesign = this.getDefValueDesign();
        if ("getMulBasedata".equals(defValueDesign.getFuncType())) {
            defValueDesign.getFuncParameter();
            defValue2.setDefValueType(FieldDefValueType.Function);
            defValue2.setFuncParameter(this.getDefValueDesign().getFuncParameter());
            defValue2.setFuncName(defValueDesign.getFuncType());
        }
        return defValue2;
    }

    @Override
    public String getMobTableColFieldType() {
        // Compares simple class names, so only this class itself maps to a text mobile column; any
        // subclass gets null unless it overrides this.
        if (MulBasedataField.class.getSimpleName().equals(this.getClass().getSimpleName())) {
            return TextMobTableColumnAp.class.getName();
        }
        return null;
    }
}
