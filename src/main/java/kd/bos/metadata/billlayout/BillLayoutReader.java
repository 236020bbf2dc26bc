/*
 * Computes, per entity and layout scheme, the field-level differences a stored layout scheme
 * imposes on a bill's standard metadata: required, hidden per status, locked per status, and
 * default value. It caches the result locally. loadDifferentialControlInfosFromCache is the entry
 * point: it checks the cached result against the entity version and the scheme's modify time, and
 * otherwise calls loadDifferentialControlInfos. That method reads the scheme row, builds the full
 * per-field baseline with getFullControlInfos, and diffs the scheme's field rows against it. The
 * baseline comes from walking form controls with travelFieldApInfo and entity fields, with entry
 * entities collected to a fixed point, and is then reordered by sort.
 */
package kd.bos.metadata.billlayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.DifferentialControlInfo;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.LayoutControlInfo;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.FieldAp;

public class BillLayoutReader {

    /** 布局方案元数据ID */
    public static final String FORMID_BOS_LAYOUTSCHEME = "bos_newpageconfig";
    /** 单据ID */
    public static final String FORMID_BOS_FORMMETA = "bos_formmeta";
    // 字段权限分录实体KEY
    public static final String KEY_FIELD_CONTROL_ENTRY = "fieldcontrolentry";
    // billformid 属性KEY
    public static final String KEY_BILL_FORMID = "billformid";
    // fieldkey 属性KEY
    public static final String KEY_FIELDKEY = "fieldkey";
    // mustinput 属性KEY
    public static final String KEY_MUST_INPUT = "mustinput";
    // defaultvalue 属性KEY
    public static final String KEY_DEFAULT_VALUE = "defaultvalue";
    // layoutnumber
    public static final String KEY_LAYOUT = "layoutnumber";
    // 修改时间
    public static final String KEY_MODIFYTIME = "modifytime";
    // visible key -> status
    public static final Map<String /* visible */, String /* status */> VISIBLE2STATUS = new HashMap<>();
    // lock key -> status
    public static final Map<String /* lock */, String /* status */> LOCK2STATUS = new HashMap<>();
    /**
     * Columns a layout-scheme read needs: id, bill form id, layout number, field key, must-input,
     * default value and modify time, plus the six visibility and four lock columns added in the
     * static block, 17 keys in total.
     */
    public static final Set<String /* key */> selectedFields = new HashSet<>();
    /**
     * Minimal column set for the subtype that loadModifyTimeFromCache reads, so a freshness check
     * does not need the scheme's entry rows.
     */
    public static final Set<String /* key */> modifyTimeFields = new HashSet<>();
    private static final Log log = LogFactory.getLog(BillLayoutReader.class);

    static {
        VISIBLE2STATUS.put("vinit", "init");
        VISIBLE2STATUS.put("vnew", "new");
        VISIBLE2STATUS.put("vedit", "edit");
        VISIBLE2STATUS.put("vview", "view");
        VISIBLE2STATUS.put("vsubmit", "submit");
        VISIBLE2STATUS.put("vaudit", "audit");

        // The plain "enabled" column maps to the new status. There is no init entry, so lock
        // differences are never recorded for init, unlike visibility.
        LOCK2STATUS.put("enabled", "new");
        LOCK2STATUS.put("editenabled", "edit");
        LOCK2STATUS.put("submitenabled", "submit");
        LOCK2STATUS.put("auditenabled", "audit");

        selectedFields.add("id");
        selectedFields.add(KEY_BILL_FORMID);
        selectedFields.add(KEY_LAYOUT);
        selectedFields.add(KEY_FIELDKEY);
        selectedFields.add(KEY_MUST_INPUT);
        selectedFields.add(KEY_DEFAULT_VALUE);
        selectedFields.add(KEY_MODIFYTIME);

        selectedFields.addAll(VISIBLE2STATUS.keySet());
        selectedFields.addAll(LOCK2STATUS.keySet());

        modifyTimeFields.add("id");
        modifyTimeFields.add(KEY_MODIFYTIME);
    }

    /**
     * 加载最后修改时间
     * 
     * @param entityNumber
     * @param layoutSchemeId
     */
    private static DynamicObject loadModifyTimeFromCache(String entityNumber,
        long layoutSchemeId) {
        // Builds a subtype of the layout-scheme entity holding only id and modifytime. Returns
        // null when the read yields an empty map or has no object for the id.
        DynamicObjectType dType =
            EntityMetadataCache.getSubDataEntityType(FORMID_BOS_LAYOUTSCHEME,
                modifyTimeFields);
        Map<Object, DynamicObject> layoutSchemeObjs =
            BusinessDataReader.loadFromCache(new Object[] {layoutSchemeId}, dType);
        if (layoutSchemeObjs != null && !layoutSchemeObjs.isEmpty()) {
            return layoutSchemeObjs.get(layoutSchemeId);
        }
        return null;
    }

    public static List<DifferentialControlInfo> loadDifferentialControlInfosFromCache(
        String entityNumber, long layoutSchemeId) {
        // Returns the scheme's differential list from the local cache when still valid, otherwise
        // recomputes it and stores it back. Reuse needs three things: the same entity metadata
        // version, a scheme entry that isCacheOverTime does not report as expired, and an equal
        // modify time, where a missing modify time counts as 0 on both sides. A hit returns a
        // fresh list copy sharing the element objects. A miss returns the same list instance that
        // the cache now holds.
        EntityLayoutSchemeCacheInfos entityControlCacheInfos =
            LayoutSchemeLocalCache.getEntityControlCacheInfos(entityNumber);

        MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityNumber);
        // 先判断元数据版本是否变更
        if (entityControlCacheInfos != null
            && !StringUtils.equals(mainType.getVersion(), entityControlCacheInfos.getEntityVersion())) {
            // 版本不同，归零处理
            LayoutSchemeLocalCache.removeEntityControlCacheInfos(entityNumber);
            // Clearing the local reference makes the miss path build a new holder stamped with the
            // current version, so every scheme cached under the old version is dropped, not just
            // this one.
            entityControlCacheInfos = null;
        }
        LayoutSchemeFieldPermCacheInfo layoutSchemeFieldPermCacheInfo = null;
        // 加载最后修改时间，用于更新布局方案cache
        DynamicObject modityTimeObj = loadModifyTimeFromCache(entityNumber, layoutSchemeId);
        Date modifyTime = modityTimeObj == null ? null : modityTimeObj.getDate(KEY_MODIFYTIME);
        if (entityControlCacheInfos != null) {
            // 版本没变化时，才从cache中取布局方案
            layoutSchemeFieldPermCacheInfo =
                entityControlCacheInfos.getSchemeCacheInfos().get(layoutSchemeId);
            // Example: cached modify time 1000 and the scheme still reports 1000 gives a hit. If
            // the scheme was saved since and now reports 2000, the list is recomputed.
            // isCacheOverTime is evaluated only when an entry exists and may shift its own expiry
            // date.
            if (layoutSchemeFieldPermCacheInfo != null && !layoutSchemeFieldPermCacheInfo.isCacheOverTime()
                && Long.compare(layoutSchemeFieldPermCacheInfo.getModifyTime(),
                    modifyTime == null ? 0 : modifyTime.getTime()) == 0) {
                return layoutSchemeFieldPermCacheInfo.getDeffControlInfos();
            }
        }
        // 缓存中无，需要去查询
        List<DifferentialControlInfo> differentialControlInfos =
            loadDifferentialControlInfos(entityNumber, layoutSchemeId);
        // When versions matched, the existing holder is kept, so other schemes of the same entity
        // stay cached and only this scheme's entry is replaced.
        if (entityControlCacheInfos == null) {
            entityControlCacheInfos = new EntityLayoutSchemeCacheInfos(entityNumber, mainType.getVersion());
        }
        layoutSchemeFieldPermCacheInfo =
            new LayoutSchemeFieldPermCacheInfo(layoutSchemeId, modifyTime == null ? 0 : modifyTime.getTime());
        layoutSchemeFieldPermCacheInfo.setDeffControlInfos(differentialControlInfos);
        entityControlCacheInfos.getSchemeCacheInfos().put(layoutSchemeId, layoutSchemeFieldPermCacheInfo);
        // Needed when the holder was just created. For a reused holder it stores the same object
        // again under the entity number.
        LayoutSchemeLocalCache.putEntityControlCacheInfos(entityNumber, entityControlCacheInfos);
        return differentialControlInfos;
    }

    private static List<DifferentialControlInfo> loadDifferentialControlInfos(String entityNumber, long schemeId) {
        // When the scheme row is missing, storeInfos stays null and the result is an empty list,
        // although the baseline for the entity's own form is still built, since layoutNumber stays
        // blank.
        DynamicObject schemeObj = loadSchemeObject(entityNumber, schemeId);
        DynamicObjectCollection storeInfos =
            schemeObj == null ? null : schemeObj.getDynamicObjectCollection(KEY_FIELD_CONTROL_ENTRY);
        String layoutNumber = "";
        if (schemeObj != null) {
            layoutNumber = schemeObj.getString(KEY_LAYOUT);
        }
        Map<String, LayoutControlInfo> fullInfo = getControlInfos(layoutNumber, entityNumber);
        return resolveDifferentialControlInfos(fullInfo, storeInfos);
    }

    // 没有获取到有效记录，则返回null
    private static DynamicObject loadSchemeObject(String entityNumber, Long schemeId) {
        // Loads the full layout-scheme type, including the fieldcontrolentry rows. The row count
        // is logged only when LayoutControlInfo.isOutLog() is on.
        MainEntityType dType = EntityMetadataCache.getDataEntityType(FORMID_BOS_LAYOUTSCHEME);
        Map<Object, DynamicObject> layoutSchemeObjs =
            BusinessDataReader.loadFromCache(new Object[] {schemeId}, dType, true);
        if (LayoutControlInfo.isOutLog()) {
            log.warn(String.format("loadSchemeObject layout count:%s, current layout schemeId:%s",
                layoutSchemeObjs.size(), schemeId));
        }
        if (layoutSchemeObjs.isEmpty()) {
            return null;
        }
        return layoutSchemeObjs.get(schemeId);
    }

    private static Map<String, LayoutControlInfo> getControlInfos(String layoutNumber, String entityNumber) {
        // A blank layout number means the entity's own form supplies the controls. Otherwise the
        // layout form supplies the controls and the entity supplies the field data.
        return StringUtils.isBlank(layoutNumber) ? getFullControlInfos(entityNumber)
            : getFullControlInfos(layoutNumber, entityNumber);
    }

    private static List<DifferentialControlInfo> resolveDifferentialControlInfos(
        Map<String, LayoutControlInfo> fullInfo, DynamicObjectCollection storeInfos) {
        // Produces one DifferentialControlInfo per stored row whose field key exists in the
        // baseline; rows with unknown keys are skipped. Repeated rows for one key update the same
        // object, so output order is first-seen order with no duplicate keys. The comparisons only
        // tighten: a differing must-input flag can only turn required on, a differing visibility
        // records hidden, and a differing lock records locked.
        List<DifferentialControlInfo> difInfos = new ArrayList<>();
        Map<String, DifferentialControlInfo> finishedFields = new HashMap<>();
        if (storeInfos == null) {
            return difInfos;
        }
        for (DynamicObject storeInfo : storeInfos) { // 存储数据库中的布局方案差异设置集
            String fieldKey = storeInfo.getString(KEY_FIELDKEY);
            LayoutControlInfo fieldInfo = fullInfo.get(fieldKey); // 元数据和表单中的标准存储最全
            if (fieldInfo == null) { // 元数据和表单中不存在该字段
                continue;
            }
            DifferentialControlInfo differentialControlInfo = finishedFields.get(fieldKey);
            if (differentialControlInfo == null) {
                differentialControlInfo = new DifferentialControlInfo();
                difInfos.add(differentialControlInfo);
                finishedFields.put(fieldKey, differentialControlInfo);
            }
            differentialControlInfo.setFieldKey(fieldKey);
            differentialControlInfo.setFieldId(fieldInfo.getFieldId()); // 表单标识
            differentialControlInfo.setEntityFieldKey(fieldInfo.getEntityFieldKey()); // 实体标识
            // mustinput
            if (!Objects.equals(storeInfo.getBoolean(KEY_MUST_INPUT), fieldInfo.isMustInput())) {
                if (!fieldInfo.isMustInput()) { // 字段本身非必录而布局方案设为必录时，设为必录
                    differentialControlInfo.setMustInput(true);
                }
            }
            // visible
            for (Map.Entry<String, String> entry : VISIBLE2STATUS.entrySet()) {
                if (!Objects.equals(storeInfo.get(entry.getKey()),
                    fieldInfo.isVisible(entry.getValue()))) {
                    differentialControlInfo.addVisible(entry.getValue(), false);
                } else {
                    differentialControlInfo.addVisible(entry.getValue(),
                        fieldInfo.isVisible(entry.getValue()));
                }
            }
            // Each stored lock column holds an enabled flag, the inverse of isLock for its mapped
            // status. Any difference records locked, and otherwise the baseline lock state is copied.
            for (Map.Entry<String, String> entry : LOCK2STATUS.entrySet()) {
                if (Objects.equals(storeInfo.getBoolean(entry.getKey()),
                    fieldInfo.isLock(entry.getValue()))) {
                    differentialControlInfo.addLock(entry.getValue(), true);
                } else {
                    differentialControlInfo.addLock(entry.getValue(), fieldInfo.isLock(entry.getValue()));
                }
            }
            // Only a non-blank stored default is applied; a blank one leaves the object's default
            // untouched.
            if (StringUtils.isNotBlank(storeInfo.getString(KEY_DEFAULT_VALUE))) {
                differentialControlInfo.setDefaultValue(storeInfo.getString(KEY_DEFAULT_VALUE));
            }
        }
        return difInfos;
    }

    public static Map<String /* key */, LayoutControlInfo /* info */> getFullControlInfos(String formId) {
        // Reads entity and form runtime metadata under the same number. The form pass creates one
        // entry per field control that travelFieldApInfo lets through; when entity metadata exists,
        // the entity pass then enriches those entries and the result is reordered by sort. The
        // capacity of 50 is only an initial size.
        Map<String, LayoutControlInfo> infos = new LinkedHashMap<>(50);
        // 获取entityMeta，用于排序
        String id = MetadataDao.getIdByNumber(formId, MetaCategory.Entity);
        EntityMetadata entityMeta = null;
        if (StringUtils.isNotBlank(id)) {
            entityMeta = (EntityMetadata)MetadataDao.readRuntimeMeta(id, MetaCategory.Entity);
        }
        id = MetadataDao.getIdByNumber(formId, MetaCategory.Form);
        if (StringUtils.isNotBlank(id)) {
            FormMetadata formMeta = (FormMetadata)MetadataDao.readRuntimeMeta(id, MetaCategory.Form);
            toLayoutCtlInfo(infos, formMeta);
        }
        if (entityMeta != null) {
            toLayoutCtlInfo(infos, entityMeta);
            return sort(infos, entityMeta);
        }
        return infos;
    }

    private static Map<String, LayoutControlInfo> sort(Map<String, LayoutControlInfo> infos,
        EntityMetadata entityMeta) {
        // Rebuilds the map in entity item order. For each item of each entity, it adds the entry
        // keyed by the item's key and any entries whose field id equals the item's id. A key
        // already added keeps its first position. Entries that match no item are dropped. If
        // nothing matched, the input map is returned as is. Example: entry "a" with field id "x",
        // and an item with key "b" and id "x", places "a" at item b's position. Each item scans
        // every entry, so cost is items times entries.
        Map<String, LayoutControlInfo> ret = new LinkedHashMap<>();
        List<Entity<?, ?>> items = entityMeta.getEntitys();
        for (Entity<?, ?> entity : items) {
            for (EntityItem<?> item : entity.getItems()) {
                if (infos.containsKey(item.getKey())) {
                    ret.put(item.getKey(), infos.get(item.getKey()));
                }
                infos.forEach((k, v) -> {
                    if (v.getFieldId().equals(item.getId())) {
                        ret.put(k, v);
                    }
                });
            }
        }
        if (!ret.isEmpty()) {
            infos = ret;
        }
        return infos;
    }

    /**
     * @param formId the billformid
     * @param originalFormId the entity id
     * @return
     */
    public static Map<String /* key */, LayoutControlInfo /* info */> getFullControlInfos(String formId,
        String originalFormId) {
        // The form pass must run first: it creates the entries, while the entity pass only
        // enriches entries already present, matched by field id. Without entity metadata, form
        // order is returned unsorted.
        Map<String, LayoutControlInfo> infos = new LinkedHashMap<>(50);
        String id = MetadataDao.getIdByNumber(formId, MetaCategory.Form);
        if (StringUtils.isNotBlank(id)) {
            FormMetadata formMeta = (FormMetadata)MetadataDao.readRuntimeMeta(id, MetaCategory.Form);
            toLayoutCtlInfo(infos, formMeta);
        }
        id = MetadataDao.getIdByNumber(originalFormId, MetaCategory.Entity);
        if (StringUtils.isNotBlank(id)) {
            EntityMetadata entityMeta = (EntityMetadata)MetadataDao.readRuntimeMeta(id, MetaCategory.Entity);
            toLayoutCtlInfo(infos, entityMeta);
            return sort(infos, entityMeta);
        }
        return infos;
    }

    /**
     * 获取Field控制字段visibleInfo
     * 
     * @param formmeta
     * @return
     */
    public static Map<String /* key */, String /* visible field info */> getFieldVisibleInfo(FormMetadata formmeta) {
        // Keys keep first-insertion order. A repeated control key overwrites the value but keeps
        // its position. Only controls passing travelFieldApInfo's filter appear.
        Map<String, String> visMap = new LinkedHashMap<>();
        Consumer<FieldAp> consumer = fieldAp -> {
            String s = visMap.put(fieldAp.getKey(), fieldAp.getVisible());
        };
        travelFieldApInfo(formmeta, consumer);
        return visMap;
    }

    /**
     * 根据FormMetadata获取Fieldlockinfo
     * 
     * @param formmeta
     * @return
     */
    public static Map<String /* key */, String /* lock info */> getFieldLockInfo(FormMetadata formmeta) {
        // Same traversal and duplicate-key rule as getFieldVisibleInfo, holding each control's raw
        // lock string.
        Map<String, String> lockMap = new LinkedHashMap<>();
        Consumer<FieldAp> consumer = fieldAp -> {
            String s = lockMap.put(fieldAp.getKey(), fieldAp.getLock());
        };
        travelFieldApInfo(formmeta, consumer);
        return lockMap;
    }

    public static Map<String /* key */, String /* name */> getFieldName(EntityMetadata entityMeta) {
        // Covers fields of the root entity and of every nested entry entity. A repeated field key
        // keeps its first position with the last name seen.
        Map<String, String> nameMap = new LinkedHashMap<>();
        Consumer<Field<?>> consumer = field -> {
            String s = nameMap.put(field.getKey(), field.getName().getLocaleValue());
        };
        travelFieldEntityInfo(entityMeta, consumer);
        return nameMap;
    }

    /**
     * 遍历获取字段Field信息，不能通过DynamicObject获取需要通过Field来获取字段信息
     * 
     * @param entityMeta
     * @param consumer
     */
    public static void travelFieldEntityInfo(EntityMetadata entityMeta, Consumer<Field<?>> consumer) {
        // The do-while is a fixed-point search: each pass rescans every collected entity for
        // EntryEntity items, and it stops when a pass adds none. Example: root, then entry E1,
        // then sub-entry E2: pass one adds E1 (size 1 to 2), pass two adds E2 (2 to 3), and pass
        // three adds nothing. The LinkedHashSet keeps the root first and rejects repeats.
        Set<Entity<?, ?>> entityContainer = new LinkedHashSet<>();
        entityContainer.add(entityMeta.getRootEntity());

        Predicate<EntityItem<?>> predicate = item -> item instanceof EntryEntity;
        // 循环收集所有层级的分录，直到不再新增
        boolean isChanged = false;
        do {
            isChanged = false;
            Set<Entity<?, ?>> tmpContainer = new LinkedHashSet<>();
            tmpContainer.addAll(entityContainer);
            int curSize = entityContainer.size();
            entityContainer.forEach(entity -> entity.getItems().stream().filter(predicate)
                .forEach(item -> tmpContainer.add((EntryEntity)item)));
            if (curSize != tmpContainer.size()) {
                isChanged = true;
                entityContainer.addAll(tmpContainer);
            }
        }
        while (isChanged);
        // Only direct Field items of each collected entity reach the consumer, visited in
        // collection order, root first.
        for (Entity<?, ?> entity : entityContainer) {
            for (EntityItem<?> item : entity.getItems()) {
                if (item instanceof Field) {
                    Field<?> field = (Field<?>)item;
                    consumer.accept(field);
                }
            }
        }
    }

    /**
     * 遍历获取字段Field信息,FieldAp表示单据标识，只能通过单据标识来判断字段是否显示隐藏等
     * 
     * @param formmeta 表单标识
     * @param consumer 指定字段
     */
    public static void travelFieldApInfo(FormMetadata formmeta, Consumer<FieldAp> consumer) {
        // Only the form's direct item list is scanned, and only FieldAp controls reach the
        // consumer. Every map built from this traversal therefore lacks the skipped controls.
        for (ControlAp<?> ctlAp : formmeta.getItems()) {
            if (ctlAp instanceof FieldAp) {
                // 跳过隐藏或未设置可见性的字段
                if (ctlAp.isHidden() || StringUtils.isBlank(ctlAp.getVisible())) {
                    continue;
                }
                consumer.accept((FieldAp)ctlAp);
            }
        }
    }

    private static void toLayoutCtlInfo(Map<String, LayoutControlInfo> infos, FormMetadata formmeta) {
        Consumer<FieldAp> consumer = fieldAp -> {
            // An existing entry is reused by control key, so visibility, lock and name overwrite
            // earlier values, while key and field id are set only when the entry is created.
            LayoutControlInfo ctlInfo = infos.get(fieldAp.getKey());
            if (ctlInfo == null) {
                ctlInfo = new LayoutControlInfo();
                ctlInfo.setFieldKey(fieldAp.getKey());
                ctlInfo.setFieldId(fieldAp.getFieldId());
            }
            ctlInfo.setVisible(fieldAp.getVisibleValue());
            ctlInfo.setLockInStr(fieldAp.getLock());
            String fieldPrefix = "";
            // Example: a field named Qty whose parent is an entry named Details is recorded as
            // "Details.Qty". Fields whose parent is not an EntryAp get no prefix.
            ControlAp<?> pControl = formmeta.getItem(fieldAp.getParentId());
            if (pControl instanceof EntryAp) {// 父控件是分录，增加分录前缀
                fieldPrefix = pControl.getName().getLocaleValue() + ".";
            }
            String name = fieldPrefix + fieldAp.getName().getLocaleValue();
            ctlInfo.setFieldName(name);
            infos.put(fieldAp.getKey(), ctlInfo);
        };
        travelFieldApInfo(formmeta, consumer);
    }

    private static void toLayoutCtlInfo(Map<String, LayoutControlInfo> infos, EntityMetadata entityMeta) {
        // Collects the root and nested entry entities with the same fixed-point loop as
        // travelFieldEntityInfo, then indexes every field by its id for matching against the
        // entries' field ids.
        Set<Entity<?, ?>> entityContainer = new LinkedHashSet<>();
        entityContainer.add(entityMeta.getRootEntity());

        Predicate<EntityItem<?>> predicate = item -> item instanceof EntryEntity;
        boolean isChanged = false;
        Map<String, Field<?>> mapAllField = new HashMap<>();
        do {
            isChanged = false;
            Set<Entity<?, ?>> tmpContainer = new LinkedHashSet<>();
            tmpContainer.addAll(entityContainer);
            int curSize = entityContainer.size();
            entityContainer.forEach(entity -> entity.getItems().stream().filter(predicate)
                .forEach(item -> tmpContainer.add((EntryEntity)item)));
            if (curSize != tmpContainer.size()) {
                isChanged = true;
                entityContainer.addAll(tmpContainer);
            }
        }
        while (isChanged);
        for (Entity<?, ?> entity : entityContainer) {
            for (EntityItem<?> item : entity.getItems()) {
                if (item instanceof Field) {
                    mapAllField.put(item.getId(), (Field<?>)item);
                }
            }
        }
        // Adds no entries. Only entries already in the map whose field id matches an entity field
        // receive the entity key, default value type, must-input settings and the field class's
        // simple name. The rest keep their form-only data.
        for (Map.Entry<String, LayoutControlInfo> infoEntry : infos.entrySet()) {
            String fieldId = infoEntry.getValue().getFieldId();
            Field<?> field = mapAllField.get(fieldId);
            LayoutControlInfo ctlInfo = infoEntry.getValue();
            if (field != null) {
                ctlInfo.setEntityFieldKey(field.getKey());
                ctlInfo.setDefValueType(field.getDefValueType());
                ctlInfo.setMustInputType(field.getMustInputType());
                ctlInfo.setMustInput(field.isMustInput());
                ctlInfo.setFieldType(field.getClass().getSimpleName());
            }
        }
    }

}
