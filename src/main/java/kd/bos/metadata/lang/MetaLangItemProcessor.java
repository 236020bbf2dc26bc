/*
 * Walks a metadata object graph through the binder's property descriptors in two directions.
 * Extraction starts at getMetaLocaleItems and goes through getLocaleItems, extract and
 * extractCollectionLocaleItems, recursing into complex properties and collection entries. It
 * records a LocaleItem for each multilingual property whose values differ from the matching base
 * object. The update direction, updateMetaLocaleItems, builds dotted ids from property names and
 * entry keys and copies non-blank translations from a LocaleKeyCollection onto LocaleValue
 * properties, together with their resource name and id. Extraction shares the localeItems list and
 * the parentIds path stack across all recursive calls on one instance.
 */
package kd.bos.metadata.lang;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.entity.LocaleValue;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.SubSystemType;
import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.TipLinkTitle;
import kd.bos.metadata.LocaleKeyCollection;
import kd.bos.metadata.entity.businessfield.ItemClass;
import kd.bos.metadata.entity.businessfield.billstatusfield.StatusItem;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.metadata.entity.commonfield.DropdownItem;
import kd.bos.metadata.entity.operation.NetCtrlOperation;

/**
 * Description:元数据语言项处理器(仅处理元数据中存在的语言)
 */
public class MetaLangItemProcessor {

    /**
     * Resolves the runtime IDataEntityType of any object so both walks can enumerate its
     * properties.
     */
    private DcBinder binder;
    /**
     * Created once in the constructor and only appended to; every extraction call returns this
     * same list, so items from earlier calls on the instance stay in it.
     */
    private List<LocaleItem> localeItems;
    private String resBundleName;
    private String masterId;
    /**
     * Lazily cached "bundle.masterId" prefix; filled on the first getResPrefix call with a
     * non-blank bundle name.
     */
    private String resPrefix;

    public MetaLangItemProcessor(DcBinder binder, String resBundleName, String masterId) {
        this.binder = binder;
        this.resBundleName = resBundleName;
        this.masterId = masterId;
        this.localeItems = new ArrayList<>();
    }

    /**
     * Returns null when the bundle name is blank, which callers use to skip extraction; otherwise
     * builds and caches the prefix, e.g. bundle "form" and masterId "abc" give "form.abc".
     */
    private String getResPrefix() {
        if (StringUtils.isBlank(resBundleName)) {
            return null;
        }
        if (StringUtils.isBlank(resPrefix)) {
            resPrefix = resBundleName + "." + masterId;
        }
        return resPrefix;
    }

    public List<LocaleItem> getMetaLocaleItems(Object currentEntity, Object baseEntity) {
        // Without a bundle name nothing is collected and a new empty list is returned instead of
        // the shared one.
        if (getResPrefix() == null) {
            return new ArrayList<>();
        }
        return getMetaLocaleItems(null, currentEntity, baseEntity);
    }

    /**
     * 获取元数据资源项列表
     *
     * @param parentId 父id
     * @param currentEntity 当前对象
     * @param baseEntity 父类对象
     */
    private List<LocaleItem> getMetaLocaleItems(String parentId, Object currentEntity, Object baseEntity) {
        // A null object adds nothing but the shared list is still returned, so recursive calls on
        // absent sub-objects or collection entries are harmless.
        if (currentEntity != null) {
            // 当前对象类型
            IDataEntityType currentEntityType = binder.getDataEntityType(currentEntity);
            getLocaleItems(currentEntityType, parentId, currentEntity, baseEntity);
        }
        return localeItems;
    }


    public void updateMetaLocaleItems(Object currentEntity, LocaleKeyCollection localeValueMap) {
        // If the binder yields no type for the root, no value is touched; otherwise the walk
        // starts with a null parent id, so top-level ids are bare property names.
        IDataEntityType entityType = binder.getDataEntityType(currentEntity);
        if (entityType == null) {
            return;
        }
        updateMetaLocaleItems(null, entityType, currentEntity, localeValueMap);
    }

    /**
     * 获取对象的语言项
     *
     * @param parentId 父id
     * @param currentEntity 当前对象
     * @param baseEntity 父类entity
     */
    private void getLocaleItems(IDataEntityType entityType, String parentId, Object currentEntity, Object baseEntity) {
        // The base is used for comparison only when its type is the very same IDataEntityType
        // instance as the current one; with a different or absent type the current object is
        // extracted against a null base, so every property with any language value is reported.
        IDataEntityType baseEntityType = null;
        if (baseEntity != null) {
            baseEntityType = binder.getDataEntityType(baseEntity);
        }
        // 继承实体
        if (entityType != baseEntityType) {
            extract(entityType, parentId, currentEntity, null);
        } else {
            // 合并实体
            extract(entityType, parentId, currentEntity, baseEntity);
        }
    }

    /**
     * Path segments of the property and entry being visited, newest at the head; each push in
     * extract and extractCollectionLocaleItems is matched by a pop after the recursion, so the
     * stack returns to its prior size.
     */
    private Deque<String> parentIds = new ArrayDeque<String>();

    /**
     * 获取对象以及属性的语言项
     *
     * @param currentEntityType 当前类型
     * @param parentId 父id
     * @param currentEntity 当前对象
     * @param baseEntity 父类entity
     */
    @SuppressWarnings("unchecked")
    private void extract(IDataEntityType currentEntityType, String parentId, Object currentEntity, Object baseEntity) {

        // The dotted id built below is only passed down for recursion; the resource id comes from
        // the parentIds stack instead.
        for (IDataEntityProperty p : currentEntityType.getProperties()) {

            // id为（父id+当前property），id都经过转换过的了
            String id = parentId == null ? p.getName() : parentId + "." + p.getName();

            // A property named "Items" seen while the stack is empty, meaning at the root, is not
            // pushed, so its entries' paths start at their keys; nested "Items" properties are
            // pushed normally.
            if (parentIds.size() != 0 || !"Items".equals(p.getName())) {
                parentIds.push(p.getName());
            }

            // 用于存放id路径
            StringBuilder idPath = new StringBuilder(16);
            // ArrayDeque iterates from the head, the last push, so inserting each segment at the
            // front rebuilds root-first order: pushes "f1" then "Name" iterate as "Name", "f1" and
            // yield "f1.Name".
            for (String pid : parentIds) {
                if (idPath != null && idPath.length() > 0) {
                    idPath.insert(0, ".");
                }
                idPath.insert(0, pid);
            }
            // 采用id path作为resId
            String resId = getResId(idPath.toString());
            Object val = p.getValue(currentEntity);

            if (p instanceof ISimpleProperty) {
                // 对于带有语言的属性，收集其语言项
                if (p.getPropertyType() != null && ILocaleValue.class.isAssignableFrom(p.getPropertyType())) {
                    // The base value is read only when a base entity exists; otherwise every
                    // language of the current value is compared against null.
                    ILocaleValue<String> baseLValue = null;
                    if (baseEntity != null) {
                        baseLValue = (ILocaleValue<String>)p.getValue(baseEntity);
                    }
                    // 当前语言
                    ILocaleValue<String> currentLValue = (ILocaleValue<String>)val;
                    if (currentLValue != null) {
                        // Stops at the first language that differs from the base, so a property
                        // yields at most one item. Null and empty count as equal: current {zh:"A",
                        // en:""} against base {zh:"A"} yields no item.
                        for (String lang : currentLValue.keySet()) {
                            // 语言的值
                            String langVal = currentLValue.getRawValue(lang);
                            // 父类的值
                            String baseLangVal = null;
                            if (baseLValue != null) {
                                baseLangVal = baseLValue.get(lang);
                            }
                            // 和父类不一样的就要提取出来
                            if (isEqualIgnoringEmpty(langVal, baseLangVal)) {
                                continue;
                            }
                            LocaleItem item = new LocaleItem(resBundleName);
                            item.setId(resId);
                            item.setInherited(true);
                            item.setDataEntity(currentEntity);
                            item.setBaseDataEntity(baseEntity);
                            item.setProperty((ISimpleProperty)p);
                            localeItems.add(item);
                            break;
                        }
                    } else {
                        // The current value is absent but the base has one, so the property is
                        // still reported as differing from its base.
                        if (baseLValue != null) {
                            LocaleItem item = new LocaleItem(resBundleName);
                            item.setId(resId);
                            item.setInherited(true);
                            item.setDataEntity(currentEntity);
                            item.setBaseDataEntity(baseEntity);
                            item.setProperty((ISimpleProperty)p);
                            localeItems.add(item);
                        }
                    }
                }

            } else if (p instanceof IComplexProperty) {
                // 获取中继的子属性
                Object baseVal = null;
                // The sub-object and its base counterpart are walked with this property's dotted
                // id as their parent id.
                if (baseEntity != null) {
                    baseVal = p.getValue(baseEntity);
                }
                getMetaLocaleItems(id, val, baseVal);
            } else if (p instanceof ICollectionProperty) {
                // 获取分录的子属性
                extractCollectionLocaleItems((ICollectionProperty)p, id, currentEntity, baseEntity);
            }
            // Mirrors the condition at the push: the stack is back to its size from before the
            // push, so a root-level "Items" that was never pushed is not popped.
            if (parentIds.size() == 0 && "Items".equals(p.getName())) {
                continue;
            }
            parentIds.pop();
        }
    }

    /**
     * True when both strings are null or empty, or both are non-null and equal: ("", null) is
     * true, ("a", null) is false.
     */
    private boolean isEqualIgnoringEmpty(String str1, String str2) {
        return (str1 == null || str1.isEmpty()) && (str2 == null || str2.isEmpty()) || (str1 != null && str2 != null
            && str1.equals(str2));
    }

    /**
     * 获取分录实体的语言项
     *
     * @param property 该分录的集合属性
     * @param parentId 父id
     * @param currentEntity 当前entity
     * @param baseEntity 父类entity
     */
    private void extractCollectionLocaleItems(ICollectionProperty property, String parentId, Object currentEntity,
        Object baseEntity) {
        // A missing collection adds nothing; a missing base collection means every entry is
        // extracted without a base.
        Object currentValue = property.getValue(currentEntity);
        Object baseValue = null;
        if (baseEntity != null) {
            baseValue = property.getValue(baseEntity);
        }
        if (currentValue == null) {
            return;
        }
        List<?> currentList = (List<?>)currentValue;
        if (baseValue == null) {
            for (Object objVal : currentList) {
                // 获取子对象对应的父类子对象
                getBaseObject(currentList, objVal);
                // getPk throws when an entry type has no primary key or the key is null, which
                // aborts the whole extraction.
                String entryId = getPk(objVal).toString();
                // The entry key becomes a path segment, giving resource ids like
                // "form.abc.f1.Items.c1.Caption" for a nested "Items" property of field "f1".
                parentIds.push(entryId);
                if (objVal instanceof ComboItem) {
                    // Only ComboItem entries carry their parent id in the dotted id passed down;
                    // other entries restart it at their key.
                    entryId = parentId + "." + entryId;
                }
                getMetaLocaleItems(entryId, objVal, null);
                parentIds.pop();
            }
        } else {
            List<?> baseList = (List<?>)baseValue;
            for (Object objVal : currentList) {
                // 获取子对象对应的父类子对象
                Object baseVal = getBaseObject(baseList, objVal);
                String entryId = getPk(objVal).toString();
                parentIds.push(entryId);
                if (objVal instanceof ComboItem) {
                    entryId = parentId + "." + entryId;
                }
                getMetaLocaleItems(entryId, objVal, baseVal);
                parentIds.pop();
            }
        }

    }

    /**
     * Unlike extraction, this walk does not use the parentIds stack; ids come only from parentId,
     * property names and entry keys.
     */
    private void updateMetaLocaleItems(String parentId, IDataEntityType entityType, Object currentEntity,
        LocaleKeyCollection localeResMap) {
        if (entityType == null) {
            return;
        }
        for (IDataEntityProperty p : entityType.getProperties()) {
            // key的路径，钻石命名法的格式
            String id = parentId == null ? p.getName() : parentId + "." + p.getName();
            // Default resource id and bundle name, used unless a matching LocaleKeyCollection
            // entry carries its own non-blank resource id.
            String resourceId = getValidString(masterId + "." + id);
            String resName = resBundleName;

            Object val = p.getValue(currentEntity);

            if (p instanceof ISimpleProperty) {
                // Only properties typed as LocaleValue that hold a non-null value are updated; a
                // null value is never replaced with a new one.
                if (p.getPropertyType() != null && LocaleValue.class.isAssignableFrom(p.getPropertyType())
                    && val != null) {
                    LocaleValue<String> localeValue = (LocaleValue<String>)val;

                    // The id is looked up with the same character replacement as the resource ids;
                    // when several entries match, the last one wins.
                    List<LocaleValue<String>> resList = localeResMap.query(getValidString(id));
                    if (resList.size() > 0) {
                        LocaleValue<String> res = resList.get(resList.size() - 1);
                        if(!res.isEmpty()){
                            // Each non-blank language overwrites the current value and blank ones
                            // leave it unchanged, so stored translations are merged in rather than
                            // replacing the whole value.
                            for (String lang : res.keySet()) {
                                String value = res.get(lang);
                                if (StringUtils.isNotBlank(value)) {
                                    localeValue.setItem(lang, value);
                                    if(StringUtils.isNotBlank(res.getResourceId())){
                                        resourceId = res.getResourceId();
                                        resName = res.getResName();
                                    }
                                }
                            }
                        }
                    }
                    // 如果set前和set后都为空,就不设置resName和resourceId
                    if (localeValue.size() > 0) {
                        // Resource name and id are written only if at least one language value is
                        // non-blank after the merge; a value such as {zh:" "} keeps whatever it
                        // had before.
                        boolean isEmpty = true;
                        for (String value : localeValue.values()) {
                            if (StringUtils.isNotBlank(value)) {
                                isEmpty = false;
                            }
                        }
                        if (!isEmpty) {
                            localeValue.setResName(resName);
                            localeValue.setResourceId(resourceId);
                        }
                    }
                }
            } else if (p instanceof IComplexProperty) {
                IDataEntityType currentEntityType  = binder.getDataEntityType(val);
                updateMetaLocaleItems(id, currentEntityType, val, localeResMap);
            } else {
                // Any property that is neither simple nor complex is treated as a List of entries;
                // a null list is skipped.
                List<?> listValue = (List<?>)val;
                if (listValue == null) {
                    continue;
                }
                for (Object objVal : listValue) {
                    String entryId = getPk(objVal).toString();
                    // Entries of these item types get ids prefixed with the id of the object that
                    // owns the collection, not the collection property's id: parent "f1" and
                    // ComboItem key "c1" give "f1.c1.Caption". Other entries restart at their key,
                    // e.g. "e1.Name".
                    if (objVal instanceof ComboItem
                        || objVal instanceof StatusItem
                        || objVal instanceof NetCtrlOperation
                        || objVal instanceof DropdownItem
                        || objVal instanceof ItemClass
                        || objVal instanceof TipLinkTitle) {
                        entryId = parentId == null ? entryId : parentId + "." + entryId;
                    }
                    IDataEntityType currentEntityType = binder.getDataEntityType(objVal);
                    updateMetaLocaleItems(entryId, currentEntityType, objVal, localeResMap);
                }
            }
        }
    }

    private void buildResId(String resourceName, Object currentEntity, String parentId,
        IDataEntityType metadataEntityType) {
        if (metadataEntityType == null) {
            return;
        }
        for (IDataEntityProperty p : metadataEntityType.getProperties()) {
            // key的路径，钻石命名法的格式
            String resId = parentId.replace("=", "_").replace("+", "_1_").replace("/", "_2_") + "."
                + p.getName();
            Object val = p.getValue(currentEntity);

            if (p instanceof ISimpleProperty) {
                if (p.getPropertyType() != null && LocaleValue.class.isAssignableFrom(p.getPropertyType())
                    && val != null) {
                    ((LocaleValue<?>)val).setResName(resourceName);
                    ((LocaleValue<?>)val).setResourceId(resId);
                }
            } else if (p instanceof IComplexProperty) {
                IDataEntityType currentEntityType  = binder.getDataEntityType(val);
                buildResId(resourceName, val, resId, currentEntityType);
            } else {
                List<?> listValue = (List<?>)val;
                if (listValue == null) {
                    continue;
                }
                for (Object objVal : listValue) {
                    String entryId = getPk(objVal).toString();
                    if (objVal instanceof ComboItem
                        || objVal instanceof StatusItem
                        || objVal instanceof NetCtrlOperation
                        || objVal instanceof DropdownItem
                        || objVal instanceof ItemClass
                        || objVal instanceof TipLinkTitle) {
                        entryId = parentId + "." + entryId;
                    }
                    IDataEntityType currentEntityType = binder.getDataEntityType(objVal);
                    buildResId(resourceName, objVal, entryId, currentEntityType);
                }
            }
        }
    }

    /**
     * 获取当前子实体的父实体
     *
     * @param baseList 父集合
     * @param curentObject 子实体
     * @return 子实体对应的父实体
     */
    private Object getBaseObject(List<?> baseList, Object curentObject) {
        // Linear scan comparing primary keys with equals; returns null when no base entry has the
        // same key. Each base entry also goes through getPk, so a keyless base entry throws.
        Object sPk = getPk(curentObject);
        for (Object baseObject : baseList) {
            Object tPk = getPk(baseObject);
            if (tPk.equals(sPk)) {
                return baseObject;
            }
        }
        return null;
    }

    /**
     * 获取对象的主键
     */
    private Object getPk(Object obj) {
        // Throws a RuntimeException with a localized message naming the type when it defines no
        // primary key, and another when the key value is null.
        ISimpleProperty pkProp = binder.getDataEntityType(obj).getPrimaryKey();
        if (pkProp == null) {
            throw new RuntimeException(String.format(ResManager
                .loadKDString("发现其明细类型%s没有定义主键。", "LangItemBuilder_0", SubSystemType.BOS),
                binder.getDataEntityType(obj).getName()));
        }
        Object pk = pkProp.getValue(obj);
        if (pk == null) {
            throw new RuntimeException(String.format(
                ResManager.loadKDString("发现其明细类型主键为空。", "LangItemBuilder_1", SubSystemType.BOS)));
        }
        return pk;
    }

    private String getResId(String parentId) {
        String resPrefix = getResPrefix();
        if (resPrefix == null) {
            resPrefix = "meta";
        }
        // E.g. prefix "form.abc" and path "f1.Name" give "form.abc.f1.Name".
        return getValidString(resPrefix + "." + parentId);
    }

    /**
     * Replaces '=' with "_", '+' with "_1_" and '/' with "_2_", so "a+b/c=" becomes "a_1_b_2_c_".
     */
    private String getValidString(String temp) {
        temp = temp.replace("=", "_");
        temp = temp.replace("+", "_1_");
        temp = temp.replace("/", "_2_");
        return temp;
    }

}
