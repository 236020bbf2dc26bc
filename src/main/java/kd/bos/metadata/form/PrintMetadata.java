/*
 * Holds a print template as a flat list of controls and rebuilds the control tree from it on
 * demand. createIndex maps each control by id and finds the PrintFormAp root. It then attaches
 * every control to its parent container, passing down data sources, colours and the amount format
 * id. Identity setters forward to that root only outside a beginInit/endInit window, and endInit
 * sorts the list so that children are attached in index order. The rest of the class builds the
 * designer payload, the dynamic types for custom data sources, the bound fields and the
 * localisation resources.
 */
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.exception.KDBizException;
import kd.bos.fs.util.StringUtils;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.DesignMeta;
import kd.bos.metadata.DesignMetaL;
import kd.bos.metadata.IEntityBinder;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.dao.MsMetadataDaoFacade;
import kd.bos.metadata.dao.PrintDataSourceReader;
import kd.bos.metadata.domainmodel.DomainModelBinder;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.lang.IResIdGenner;
import kd.bos.metadata.lang.LangItemBuilder;
import kd.bos.metadata.lang.ResBundleBuildContext;
import kd.bos.metadata.lang.ResBundleLocalizable;
import kd.bos.metadata.print.control.Amount;
import kd.bos.metadata.print.control.BaseContainer;
import kd.bos.metadata.print.control.BaseControl;
import kd.bos.metadata.print.control.DataCell;
import kd.bos.metadata.print.control.DataColumn;
import kd.bos.metadata.print.control.DataGrid;
import kd.bos.metadata.print.control.DataRow;
import kd.bos.metadata.print.control.Footer;
import kd.bos.metadata.print.control.Header;
import kd.bos.metadata.print.control.LayoutCell;
import kd.bos.metadata.print.control.LayoutColumn;
import kd.bos.metadata.print.control.LayoutRow;
import kd.bos.metadata.print.control.Text;
import kd.sdk.annotation.SdkPublic;

/**
 * 打印格式模板设置
 *
 */
@SdkPublic
public class PrintMetadata extends AbstractMetadata
        implements IEntityBinder
        , ResBundleLocalizable {
    /**
     * Flat, serialized list of every control, root included; parent links are held as parent ids,
     * not as nesting.
     */
    private List<BaseControl<?>> items = new ArrayList<>();
    /**
     * Id-to-control lookup; it stays null until createIndex has run over a non-empty item list.
     */
    private Map<String, BaseControl<?>> mapItems;
    private MsMetadataDaoFacade facade = new MsMetadataDaoFacade();
    /**
     * Root form control found among the items; the key, and the copies of id and name, are kept
     * here.
     */
    private PrintFormAp rootAp;
    private String Id;
    private String entityId;
    private LocaleString name;
    /**
     * True between beginInit and endInit; while set, the identity setters store values without
     * building the index or touching the root.
     */
    private boolean isInitialize;

    public PrintFormAp getRootAp() {
        return rootAp;
    }

    public void setRootAp(PrintFormAp rootAp) {
        this.rootAp = rootAp;
    }

    @Override
    @SimplePropertyAttribute
    public String getId() {
        return this.Id;
    }

    /**
     * Outside initialisation, building the index first ensures rootAp exists, so that the new id
     * also reaches the root control.
     */
    @Override
    public void setId(String id) {
        this.Id = id;
        if (!this.isInitialize) {
            createIndex();
            if (this.rootAp != null) {
                this.rootAp.setId(id);
            }
        }
    }

    /**
     * No key field exists on this class; the key is read from the root, so it is null while no
     * PrintFormAp is among the items.
     */
    @SimplePropertyAttribute
    public String getKey() {
        createIndex();
        if (this.rootAp == null) {
            return null;
        } else {
            return this.rootAp.getKey();
        }
    }

    /**
     * The key is only stored on the root, so a value set during initialisation, or while no root
     * exists, is dropped.
     */
    public void setKey(String key) {
        if (!this.isInitialize) {
            createIndex();
            if (this.rootAp != null) {
                this.rootAp.setKey(key);
            }
        }
    }

    @SimplePropertyAttribute
    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
        if (!this.isInitialize) {
            createIndex();
            if (this.rootAp != null) {
                this.rootAp.setName(name);
            }
        }
    }

    @Override
    @SimplePropertyAttribute
    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String value) {
        entityId = value;
    }

    @CollectionPropertyAttribute(collectionItemPropertyType = BaseControl.class)
    public List<BaseControl<?>> getItems() {
        return items;
    }

    /**
     * Top-level controls are those whose parent id equals this metadata's id, as createIndex
     * assigns to children attached to the root.
     */
    public List<BaseControl<?>> getRootItems() {
        List<BaseControl<?>> controls = new ArrayList<>();
        Iterator<?> it = items.iterator();
        while (it.hasNext()) {
            BaseControl<?> control = (BaseControl<?>) it.next();
            if (getId().equals(control.getParentId())) {
                controls.add(control);
            }
        }
        return controls;
    }

    /**
     * Complement of getRootItems: every control whose parent id differs from this metadata's id.
     */
    public List<BaseControl<?>> getLeafItems() {
        List<BaseControl<?>> controls = new ArrayList<>();
        Iterator<?> it = items.iterator();
        while (it.hasNext()) {
            BaseControl<?> control = (BaseControl<?>) it.next();
            if (!getId().equals(control.getParentId())) {
                controls.add(control);
            }
        }
        return controls;
    }

    public List<BaseControl<?>> getHeaderOrFooterItems() {
        List<BaseControl<?>> controls = new ArrayList<>();
        Iterator<?> it = items.iterator();
        while (it.hasNext()) {
            BaseControl<?> control = (BaseControl<?>) it.next();
            if (control instanceof Header || control instanceof Footer) {
                controls.add(control);
            }
        }
        return controls;
    }

    public List<BaseControl<?>> getDataGridItems() {
        List<BaseControl<?>> grids = new ArrayList<>();
        Iterator<?> it = items.iterator();
        while (it.hasNext()) {
            BaseControl<?> control = (BaseControl<?>) it.next();
            if (control instanceof DataGrid) {
                grids.add(control);
            }
        }
        return grids;
    }

    /**
     * Needs the root to exist after indexing; the root then produces the designer's control map.
     */
    public Map<String, Object> builderDesignerControls() {
        createIndex();
        return rootAp.createDesignerControl();
    }

    /**
     * Cache of the types built from the root's custom data source. It is filled on first request
     * and never rebuilt.
     */
    private Map<String, DynamicObjectType> dynamicObjectTypes;

    public Map<String, DynamicObjectType> getDynamicObjectTypes() {
        if (dynamicObjectTypes == null) {
            dynamicObjectTypes = buildDynamicObjectTypes();
        }
        return dynamicObjectTypes;
    }

    /**
     * Parses the root's custom data source JSON, which has a "dsentry" list of entries. Each entry
     * has a "dsnumber" and a "dsdata" JSON string holding a "queryfieldentry" list. Each entry
     * becomes one type named by its number, with one property per query field.
     */
    private Map<String, DynamicObjectType> buildDynamicObjectTypes() {
        Map<String, DynamicObjectType> dTypes = new HashMap<>();
        String customDataSource = getRootAp().getCustomDataSource();
        if (customDataSource == null) {
            return dTypes;
        }
        // A null custom data source yields an empty map, so getDynamicObjectTypes then caches an
        // empty result.
        Map<String, Object> cusDataSource = SerializationUtils.fromJsonString(customDataSource, Map.class);
        ArrayList dsentrys = (ArrayList) cusDataSource.get("dsentry");
        for (Object dsentrymap : dsentrys) {
            String dsnumber = (String) ((Map<String, Object>) dsentrymap).get("dsnumber"),
                    dsdatas = (String) ((Map<String, Object>) dsentrymap).get("dsdata");
            // dsdata is JSON nested as a string, so it needs a second parse.
            Map<String, Object> dsdata = SerializationUtils.fromJsonString(dsdatas, Map.class);
            ArrayList queryfieldentrys = (ArrayList) dsdata.get("queryfieldentry");
            DynamicObjectType dt = new DynamicObjectType(dsnumber);
            if (queryfieldentrys != null) {
                String fieldname = "", fieldType = "";
                for (Object queryfieldentry : queryfieldentrys) {
                    fieldname = (String) ((Map<String, Object>) queryfieldentry).get("fieldname");
                    // Fields without a name cannot become properties and are skipped.
                    if (StringUtils.isEmpty(fieldname)) {
                        continue;
                    }
                    fieldType = (String) ((Map<String, Object>) queryfieldentry).get("datatype");
                    // A missing datatype defaults to String. The type is lower-cased before
                    // lookup, so "Decimal" resolves through the "decimal" entry to BigDecimal.
                    if (StringUtils.isEmpty(fieldType)) {
                        fieldType = "String";
                    }
                    try {
                        // A class that fails to load is reported as a business error that names
                        // the field and its datatype.
                        dt.registerProperty(fieldname, getClassType(fieldType.toLowerCase()), null, false);
                    } catch (ClassNotFoundException e) {
                        throw new KDBizException(
                                String.format(
                                        ResManager.loadKDString("暂不支持自定义数据源中自定义字段%1$s的数据类型%2$s",
                                                "PrintMetadata_2", "bos-metadata"), fieldname, fieldType));
                    }
                }
            }
            dTypes.put(dsnumber, dt);
        }

        return dTypes;
    }

    /**
     * Lower-case datatype name to Java class, filled lazily on the first getClassType call.
     */
    private Map<String, Class<?>> allType = null;

    private Class<?> getClassType(String dataType) throws ClassNotFoundException {
        if (allType == null) {
            allType = new HashMap<>();
            allType.put("id", Class.forName("java.lang.String"));
            allType.put("string", Class.forName("java.lang.String"));
            allType.put("text", Class.forName("java.lang.String"));
            allType.put("integer", Class.forName("java.lang.Integer"));
            allType.put("date", Class.forName("java.util.Date"));
            allType.put("boolean", Class.forName("java.lang.Boolean"));
            allType.put("decimal", Class.forName("java.math.BigDecimal"));
        }

        Class<?> type = null;
        // Unknown datatypes fall back to String rather than failing; for example "money" gives
        // java.lang.String.
        if (allType.containsKey(dataType)) {
            type = allType.get(dataType);
        } else {
            type = Class.forName("java.lang.String");
        }
        return type;
    }

    /**
     * Carries only the id and the key, read from the root, into the runtime meta.
     */
    RuntimeFormMeta createRuntimeFormMeta() {
        RuntimeFormMeta meta = new RuntimeFormMeta();
        meta.setId(getId());
        meta.setNumber(getKey());
        return meta;
    }

    /**
     * Reads the index as it stands, so a caller must have run createIndex on a non-empty item list
     * first.
     */
    public BaseControl<?> getItem(String id) {
        return mapItems.get(id);
    }

    /**
     * Rebuilds the tree only when no root is known yet or a refresh is forced. Once a root is
     * found, later unforced calls do nothing, even if items change.
     */
    public void createIndex(boolean forceRefesh) {

        // With an empty item list nothing is built, and the root and map keep their earlier
        // values.
        if (this.rootAp == null || forceRefesh) {
            if (items.size() > 0) {
                mapItems = new HashMap<>(16);
                for (BaseControl<?> ap : items) {
                    mapItems.put(ap.getId(), ap);
                    // Each container's child list is cleared before the children are added again,
                    // so a forced rebuild does not attach any child twice.
                    if (ap instanceof BaseContainer) {
                        ((BaseContainer<?>) ap).get().clear();
                    }

                    // If several PrintFormAp controls exist, the last one in list order becomes
                    // the root.
                    if (ap instanceof PrintFormAp) {
                        rootAp = ((PrintFormAp) ap);
                    }
                }
                // This pass needs the full map and the root, so it runs only after the first loop
                // has finished.
                for (BaseControl<?> ap : items) {
                    // A data row takes its data source from its parent container, which is looked
                    // up by parent id.
                    if (ap instanceof DataRow) {
                        BaseContainer<?> cap = (BaseContainer<?>) mapItems.get(ap.getParentId());

                        ap.setDataSource(cap.getDataSource());
                    }


                    // Amount controls get the format id from the root's "inteFormat" JSON. For
                    // example {"id":"42"} gives 42, while a missing or empty id, or no format at
                    // all, gives 0.
                    if (ap instanceof Amount) {

                        if (rootAp.getInteFormat() != null) {

                            Map<String, Object> inteFormat = SerializationUtils.fromJsonString(rootAp.getInteFormat(), Map.class);
                            Long inteFormatId = 0L;
                            if (!ObjectUtils.isEmpty(inteFormat.get("id"))) {
                                inteFormatId = Long.valueOf((String) inteFormat.get("id"));
                            }
                            ((Amount) ap).setInteFormatId(inteFormatId);

                        } else {
                            ((Amount) ap).setInteFormatId(0L);
                        }
                    }

                }
                // The final pass attaches children in list order, so the order set by sortItems
                // becomes each container's child order.
                for (BaseControl<?> ap : items) {

                    BaseContainer<?> cap = (BaseContainer<?>) mapItems.get(ap.getParentId());
                    // A control whose parent id matches no item is attached to the root.
                    if (cap == null) {
                        cap = rootAp;
                    }

                    // The root skips itself here, because its own parent resolves to the root.
                    // Containers that have no child list are also skipped.
                    if (cap != ap && cap.get() != null) {
                        // 行和列的foreColor设置为父确定
                        if (ap instanceof LayoutRow
                                || ap instanceof LayoutColumn
                                || ap instanceof DataRow
                                || ap instanceof DataColumn) {
                            // Rows and columns with no foreground colour inherit their parent's.
                            if (StringUtils.isEmpty(ap.getForeColor()))
                                ap.setForeColor(cap.getForeColor());
                        }

                        // 单元格的backColor，foreColor 要从父容器进行继承
                        if (ap instanceof LayoutCell) {
                            // Layout cells inherit both the background and foreground colours when
                            // they are empty. The later foreColor check also covers cells that
                            // already had a background colour.
                            if (StringUtils.isEmpty(ap.getBackColor())) {
                                ap.setBackColor(cap.getBackColor());
                                if (StringUtils.isEmpty(ap.getForeColor()))
                                    ap.setForeColor(cap.getForeColor());
                            }

                            if (StringUtils.isEmpty(ap.getForeColor()))
                                ap.setForeColor(cap.getForeColor());
                        }

                        // 单元格的数据源等同与父容器
                        if (ap instanceof DataCell) {
                            ap.setDataSource(cap.getDataSource());
                        }
                        // Appends to the parent's child list, which the first loop cleared.
                        cap.get().add(ap);

                        // Children attached to the root get the root's id as parent, which is what
                        // getRootItems and getLeafItems compare against.
                        if (cap == rootAp) {
                            ap.setParentId(cap.getId());
                        }
                    }
                }
            }
        }
    }

    /**
     * Unforced variant: it builds only while no root is known.
     */
    public void createIndex() {
        createIndex(false);
    }

    @Override
    public void beginInit() {
        this.isInitialize = true;
    }

    /**
     * Sorting runs before the flag is cleared, so later setter calls and index builds see the
     * sorted order.
     */
    @Override
    public void endInit() {
        sortItems();
        this.isInitialize = false;
    }


    /**
     * Orders controls by parent id, with null parents first and other ids in string order, and
     * then by index. For example, (parent null, index 5) comes before (parent "a", index 0), and
     * ("a", 1) before ("a", 2).
     */
    private void sortItems() {
        Collections.sort(items, new Comparator<BaseControl<?>>() {

            @Override
            public int compare(BaseControl<?> o1, BaseControl<?> o2) {
                int compareValue = 0;
                if (o1.getParentId() == null && o2.getParentId() == null) {
                    compareValue = 0;
                } else if (o1.getParentId() == null && o2.getParentId() != null) {
                    compareValue = -1;
                } else if (o1.getParentId() != null && o2.getParentId() == null) {
                    compareValue = 1;
                } else {
                    compareValue = o1.getParentId().compareTo(o2.getParentId());
                }
                if (compareValue != 0) {
                    return compareValue;
                }
                return Integer.compare(o1.getIndex(), o2.getIndex());

            }
        });
    }

    @Override
    public boolean isInitialized() {
        return this.isInitialize;
    }

    @Override
    public IDataEntityType getDesingerMetaType() {
        return OrmUtils.getDataEntityType(DesignFormMeta.class);
    }

    @Override
    public IDataEntityType getDesingerMetaLType() {
        return OrmUtils.getDataEntityType(DesignFormMetaL.class);
    }

    /**
     * Stamps the design record with the key, the entity id, the current request user as modifier,
     * and the current time shifted into the Asia/Shanghai zone.
     */
    @Override
    protected void setDesignMeta(DesignMeta designMeta) {
        super.setDesignMeta(designMeta);
        designMeta.setNumber(getKey());
        ((DesignFormMeta) designMeta).setEntityId(getEntityId());
        ((DesignFormMeta) designMeta).setModifierId(RequestContext.get().getUserId());
        ((DesignFormMeta) designMeta).setModifyDate(
                convertTime(
                        new Date()
                        , TimeZone.getDefault()
                        , TimeZone.getTimeZone("Asia/Shanghai")));
    }

    /**
     * Removes the source zone's raw offset and adds the target's raw offset plus its DST savings.
     * For example, from a UTC default into Asia/Shanghai (raw +8h, no DST savings), 00:00 becomes
     * 08:00.
     */
    private Date convertTime(Date time, TimeZone from, TimeZone to) {
        if (from.equals(to)) {
            return time;
        }
        int offset = to.getRawOffset();
        int dstoffset = to.getDSTSavings();

        return new Date(time.getTime() - from.getRawOffset() + offset + dstoffset);
    }

    /**
     * Each locale record takes the key and that locale's name. This assumes the name has been set.
     */
    @Override
    protected void setDesignMetaL(String localeId, DesignMetaL designMetaL) {
        super.setDesignMetaL(localeId, designMetaL);
        designMetaL.setNumber(getKey());
        designMetaL.setName(getName().getItem(localeId));
    }

    /**
     * Assembles the designer's client payload. It holds the control UI, the serialized form, the
     * language, the source entity tree, the formula and attachment trees, and fixed flags for the
     * print designer.
     */
    @Override
    public Map<String, Object> buildDesignMeta(String lang) {
        final Map<String, Object> clientMeta = super.buildDesignMeta(lang);

        // The control UI is built first, and this indexes the items. The serializer and the
        // language calls that follow rely on that root existing.
        clientMeta.put("ui", builderDesignerControls());

        // The binder writes in the requested locale and includes inherit flags in the serialized
        // form.
        final MetadataSerializer ser = new MetadataSerializer(getModelType());
        DomainModelBinder binder = (DomainModelBinder) ser.getBinder();
        binder.setLCId(lang);
        binder.setWriteInheritFlag(true);

        getRootAp().setLanguage(lang);
        clientMeta.put("language", getRootAp().getLanguage());

        clientMeta.put("formmeta", ser.serializeToMap(this));
        clientMeta.put("entityreadonly", true);
        final MetadataReader reader = new MetadataReader(false);
        // The metadata of the bound entity supplies the fields offered as print data sources.
        final EntityMetadata entityMetadata = (EntityMetadata) reader.readMeta(entityId, OrmUtils.getDataEntityType(DesignEntityMeta.class), true);
        Map<String, Object> entityTree;
        PrintDataSourceReader entityDataSourceReader = new PrintDataSourceReader();
        // Query list entities use the query tree builder. Dynamic forms use the regular tree
        // builder with false passed as the second argument, and all other models use its
        // one-argument form.
        if ("QueryListModel".equals(entityMetadata.getModelType()))
            entityTree = entityDataSourceReader.buildQueryEntityDataSourceTree(entityMetadata);
        else if ("DynamicFormModel".equals(entityMetadata.getModelType())) {
            entityTree = entityDataSourceReader.buildDataSourceTree(entityMetadata, false);
        } else {
            entityTree = entityDataSourceReader.buildDataSourceTree(entityMetadata);
        }

        PrintDataSourceReader wfDataSourceReader = new PrintDataSourceReader();

        // The facade sees the payload and the entity metadata before the trees are added, so the
        // entries that follow go in after its call.
        facade.beforeBuildDesignMeta(this, clientMeta, entityMetadata);
        if (null != entityTree) {
            clientMeta.put("entitytree", entityTree);
        }
        clientMeta.put("formulatree", wfDataSourceReader.buildFormulaTree());
        // The attachment panel tree is added only when one is returned for the entity.
        Map<String, Object> attachPanelTree = entityDataSourceReader.buildAttachPanelTree(entityId);
        if (attachPanelTree != null) {
            clientMeta.put("attachPanelTree", attachPanelTree);
        }
        clientMeta.put("id", getId());
        clientMeta.put("isprint", true);
        clientMeta.put("caption", getName().get(lang));
        // 增加多语
        clientMeta.put("localeItems", getLocaleItems());
        clientMeta.put("isPC", true);
        // 开发商标识
        clientMeta.put("isdeveloper", true);
        // 增加边界值
        clientMeta.put("borderPx", 9);

        return clientMeta;
    }

    /**
     * Collects the fields bound by Text and DataCell controls, grouped by data source. A Text
     * bound with type "field" adds the bare field name. A DataCell of type "field" or "stat" adds
     * "source.field". For example, a cell on source "entry" bound to "qty" adds "entry.qty" under
     * "entry".
     */
    public Map<String, Set<String>> getBindFields() {
        Map<String, Set<String>> hs = new HashMap<>();
        for (BaseControl<?> control : this.getItems()) {
            if (control instanceof Text) {
                Text t = (Text) control;

                String type = t.getBindType();
                String ds = t.getDataSource();
                String field = t.getBindField();

                // Controls without a source or a field are ignored, so every key in the result has
                // at least one entry.
                if ("field".equals(type) && StringUtils.isNotEmpty(field) && StringUtils.isNotEmpty(ds)) {
                    if (hs.containsKey(ds)) {
                        hs.get(ds).add(field);
                    } else {
                        Set<String> bindFields = new HashSet<>();
                        bindFields.add(field);
                        hs.put(ds, bindFields);
                    }
                }
            }
            if (control instanceof DataCell) {
                DataCell dc = (DataCell) control;

                String type = dc.getCellType();
                String ds = dc.getDataSource();
                String field = dc.getBindField();

                // Rejects cells whose type is neither "field" nor "stat", or whose field or source
                // is empty.
                if (!("field".equals(type) || "stat".equals(type)) || !StringUtils.isNotEmpty(field) || !StringUtils.isNotEmpty(ds))
                    continue;
                String fullName = String.format("%s.%s", dc.getDataSource(), dc.getBindField());
                if (hs.containsKey(ds)) {
                    hs.get(ds).add(fullName);
                } else {
                    Set<String> bindFields = new HashSet<>();
                    bindFields.add(fullName);
                    hs.put(ds, bindFields);
                }
            }
        }
        return hs;
    }

    /**
     * 表单是否参与资源文件分离
     */
    @Override
    public boolean isLocalizable() {
        return true;
    }

    /**
     * 资源ID生成器
     */
    @Override
    public IResIdGenner getResIdGenner() {
        // The generator prefixes the property id with the context's master id and a dot, if there
        // is one. It then replaces "=" with "_", "+" with "_1_" and "/" with "_2_". For example,
        // master "m" and prop "a+b/c" give "m.a_1_b_2_c".
        return new IResIdGenner() {
            @Override
            public String genResId(ResBundleBuildContext context, String propId) {

                final String masterId = context != null ? context.getMasterId() : null;
                final String prefix = (masterId == null || masterId.isEmpty()) ? "" : masterId + ".";
                return (prefix + propId).replace("=", "_").replace("+", "_1_").replace("/", "_2_");
            }
        };
    }

    /**
     * Runs the resource builder over this metadata using the domain model for its model type. It
     * returns the collected locale values under the single key "form".
     */
    public Object getLocaleItems() {
        DomainModelType domainModel = DomainModelType.getDomainModelType(this.getModelType(), false);
        LangItemBuilder builder = new LangItemBuilder(new DomainModelBinder(domainModel));
        Map<String, Object> ret = new HashMap<>();
        builder.builderResouces(this, null);
        ret.put("form", builder.getLocaleItemValues());
        return ret;
    }
}
