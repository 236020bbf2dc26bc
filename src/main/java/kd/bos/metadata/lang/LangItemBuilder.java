/*
 * Walks a metadata object graph through the DcBinder's entity types and collects a LocaleItem for
 * every simple property whose declared type is a locale value, giving each a dotted resource ID
 * built from property names and collection-element primary keys. builderResouces fills the item
 * list, optionally against a base object so that only values whose source or destination locale
 * differs from the base are kept and marked inherited. rebuilderResouces walks the same way but
 * writes translations back, merging the locale map found under each resource ID into the property
 * value. Both walks pass IDs through an optional IResIdGenner, which receives a lazily built
 * context holding the bundle name and master ID, so those setters should be called before the
 * first walk.
 */
package kd.bos.metadata.lang;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.SubSystemType;
import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.entity.TipLinkTitle;
import kd.bos.metadata.entity.businessfield.ItemClass;
import kd.bos.metadata.entity.businessfield.billstatusfield.StatusItem;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.metadata.entity.commonfield.DropdownItem;
import kd.bos.metadata.entity.operation.NetCtrlOperation;

/**
 * 国际化资源项目构造器
 */
public class LangItemBuilder {

    /**
     * 当前资源束名称
     */
    private String resBundleName;
    /**
     * 元数据ID
     */
    private String masterId;
    /**
     * Supplies the entity type of each object walked; every property read and write goes through
     * the types it returns.
     */
    private DcBinder binder;
    /**
     * Items gathered by the last builderResouces call; that call replaces the list, so earlier
     * results are dropped.
     */
    private List<LocaleItem> localeItems = new ArrayList<>();
    /**
     * Locale pair compared against the base object; both stay null when the single-argument
     * constructor is used.
     */
    private String sourceLocaleId;
    private String destLocaleId;
    /**
     * Stack of path segments (property names and element primary keys) for the no-base collect
     * walk; each push is matched by a pop for the same property, so it is empty again after a
     * completed walk.
     */
    private Deque<String> parentIds = new ArrayDeque<>();
    /**
     * When null, resource IDs are the raw dotted paths.
     */
    private IResIdGenner idGenner = null;
    /**
     * Created on first resource ID generation and reused afterwards.
     */
    private ResBundleBuildContext bundleBuildContext = null;

    public void setResBundleName(String resBundleName) {
        this.resBundleName = resBundleName;
    }

    public void setMasterId(String masterId) {
        this.masterId = masterId;
    }

    public LangItemBuilder(DcBinder binder) {

        this.binder = binder;
    }

    /**
     * The source and destination locales are only read by the walks that compare against a base.
     */
    public LangItemBuilder(DcBinder binder, String sourceLocaleId, String destLocaleId) {

        this.binder = binder;
        this.sourceLocaleId = sourceLocaleId;
        this.destLocaleId = destLocaleId;
    }

    public List<LocaleItem> getLocaleItems() {
        return localeItems;
    }

    /**
     * Returns one value map per collected item, in collection order, in a freshly allocated list.
     */
    public List<Map<String, ILocaleValue<?>>>  getLocaleItemValues()
    {
    	List<Map<String, ILocaleValue<?>>> vals= new ArrayList<>(10);
    	for(LocaleItem item:localeItems) {
    		vals.add(item.getItemValue());
    	}
    	return vals;
    }
    
    /**
     * 设置资源ID生成器
     */
    public void setResIdGenner(IResIdGenner idGenner) {
        this.idGenner = idGenner;
    }
    
    /**
     * Entry point for collecting: clears previous results, then starts the path at the entity's
     * simple class name; a null entity leaves an empty list.
     */
    public void builderResouces(Object currentEntity, Object baseEntity) {
    	localeItems = new ArrayList<>();
    	// A generator set explicitly wins; otherwise a localizable entity supplies its own, which
    	// then stays in place for later calls.
    	if (this.idGenner == null && currentEntity instanceof ResBundleLocalizable
    			&& ((ResBundleLocalizable) currentEntity).isLocalizable()) {
    		setResIdGenner(((ResBundleLocalizable) currentEntity).getResIdGenner());
    	}
    	
    	if(currentEntity!=null)
    		builderResouces(currentEntity,currentEntity.getClass().getSimpleName(), baseEntity);
    }

    /**
     * Chooses the compare walk only when the base has the very same entity type instance; any
     * other base, including null, falls back to collecting every locale property.
     */
    private void builderResouces(Object currentEntity, String parentId, Object baseEntity) {
        if (currentEntity == null) {
            return;
        }
        IDataEntityType currentEntityType = binder.getDataEntityType(currentEntity);
        if (shouldCompare(currentEntityType, baseEntity)) {
            buildRes(currentEntity, parentId, baseEntity, currentEntityType);
        } else {
            buildRes(currentEntity, parentId, currentEntityType);
        }
    }

    /**
     * Writes translations back into the entity; localeItems maps resource ID to a locale map, and
     * unlike builderResouces this leaves the collected item list untouched.
     */
    public void rebuilderResouces(Object currentEntity, Object baseEntity, Map<String, Object> localeItems) {
        // 对象或其中的属性是否有资源项
        if (this.idGenner == null && currentEntity instanceof ResBundleLocalizable
                && ((ResBundleLocalizable) currentEntity).isLocalizable()) {
            setResIdGenner(((ResBundleLocalizable)currentEntity).getResIdGenner());
        }
        if(currentEntity!=null)
            rebuilderResouces(currentEntity,currentEntity.getClass().getSimpleName(), baseEntity,localeItems);
    }

    /**
     * Same dispatch as the collect walk: the base is compared only when its entity type is the
     * identical instance.
     */
    protected void rebuilderResouces(Object currentEntity, String parentId, Object baseEntity,Map<String, Object> localeItems) {
        if (currentEntity == null) {
            return;
        }
        IDataEntityType currentEntityType = this.binder.getDataEntityType(currentEntity);
        if (shouldCompare(currentEntityType, baseEntity))
        {	//rebuildRes 为回写国际化资源的核心代码
            rebuildRes(currentEntity, parentId, baseEntity,currentEntityType,localeItems);
        } else {
            rebuildRes(currentEntity, parentId,currentEntityType,localeItems);
        }
    }

    /**
     * Write-back without a base: every non-empty locale value has the map entry for its resource
     * ID merged in, and nested objects and list elements are walked recursively.
     */
    public void rebuildRes(Object currentEntity, String parentId,IDataEntityType currentEntityType,
                           Map<String, Object> localeItems) {
        if (currentEntityType == null) {
            return;
        }
        for (IDataEntityProperty p : currentEntityType.getProperties()) {
            // Unlike the stack-based collect walk, the resource ID here comes from the dotted
            // parentId chain, e.g. parent 'Form' and property 'Name' give 'Form.Name' before the
            // generator is applied.
            String id = parentId == null ? p.getName() : parentId + '.' + p.getName();
            String resId = getResId(id);
            Object val = p.getValue(currentEntity);
            if (p instanceof ISimpleProperty) {
                if (val instanceof ILocaleValue) {
                    // Empty locale values are left alone: no en_US entry is added and nothing is
                    // merged.
                    if (((ILocaleValue) val).size() > 0) {
                        Map<String,String> value = (Map) localeItems.get(resId);
                        Map<String, String> oldLocale = (Map) val;
                        // When en_US is missing it is filled with the value's toString() and the
                        // property is reset to a LocaleString rebuilt from the map.
                        if (oldLocale.get("en_US") == null) {
                            oldLocale.put("en_US", oldLocale.toString());
                            p.setValue(currentEntity, LocaleString.fromMap(oldLocale));
                        }
                        // Entries from the supplied map overwrite same-named locales; locales
                        // absent from it keep their current text.
                        if (localeItems.get(resId) != null) {
                            oldLocale.putAll(value);
                            p.setValue(currentEntity, LocaleString.fromMap(oldLocale));
                        }
                    }
                }
            }else if (p instanceof IComplexProperty) {
                // The base is dropped from here on, so nested objects are written back without
                // comparison.
                this.rebuilderResouces(val, id, null, localeItems);
            }else {
                // Any property that is neither simple nor complex is treated as a list; a null
                // list is skipped.
                List listValue = (List) val;
                if (listValue == null) {
                    continue;
                }

                for (Object objVal : listValue) {
                    // getPk throws if the element type has no primary key or the key is null; only
                    // ComboItem elements get the owner's path as a prefix, e.g. 'Combo.1' rather
                    // than '1'.
                    String entryId = this.getPk(objVal).toString();
                    if (objVal instanceof ComboItem) {
                        entryId = parentId + '.' + entryId;
                    }
                    this.rebuilderResouces(objVal, entryId, null, localeItems);
                }
            }
        }
    }

    /**
     * Write-back against a base of the same type: locale values unchanged from the base are
     * skipped, the rest receive the map entry for their resource ID.
     */
    public void rebuildRes(Object currentEntity, String parentId, Object baseEntity, IDataEntityType currentEntityType,
                           Map<String, Object> localeItems) {
        for (IDataEntityProperty p : currentEntityType.getProperties()) {
            String id = parentId == null ? p.getName() : parentId + '.' + p.getName();
            String resId = getResId(id);
            Object val = p.getValue(currentEntity);
            if (p instanceof ISimpleProperty) {
                if (val instanceof ILocaleValue && val != null) {
                    ILocaleValue<?> baseLValue = (ILocaleValue<?>) p.getValue(baseEntity);
                    ILocaleValue<?> currentLValue = (ILocaleValue<?>) val;
                    // A missing en_US is filled from the base value's toString(), when there is a
                    // base value, before any comparison.
                    if (((Map) currentLValue).get("en_US") == null && baseLValue != null) {
                        ((Map) currentLValue).put("en_US", ((Object) baseLValue).toString());
                        p.setValue(currentEntity, currentLValue);
                    }
                    // Skip rule: for each of the source and destination locale the text must be
                    // missing on one side or equal on both; e.g. equal source text and no
                    // destination text skips, while destination 'Name' against 'Title' does not.
                    if (baseLValue != null && (currentLValue != null || baseLValue == null)) {
                        if ((baseLValue.get(this.sourceLocaleId) == null
                                || currentLValue.get(this.sourceLocaleId) == null
                                || baseLValue.get(this.sourceLocaleId).equals(currentLValue.get(this.sourceLocaleId)))
                                && (baseLValue.get(this.destLocaleId) == null
                                || currentLValue.get(this.destLocaleId) == null
                                || baseLValue.get(this.destLocaleId).equals(currentLValue.get(this.destLocaleId)))) {
                            continue;
                        }
                    }

					// Differing values with no entry in the map are left as they are.
					if(localeItems.get(resId) != null) {
                    	Map<String, String> value = (Map) localeItems.get(resId);
                    	Map<String, String> oldLocale = (Map) currentLValue;
                        oldLocale.putAll(value);
                        p.setValue(currentEntity,LocaleString.fromMap(oldLocale));
                    }else {
                    	continue;
                    }
                }
            } else if (p instanceof IComplexProperty) {
                // The matching property of the base is passed down so the nested object is
                // compared too.
                Object baseVal = p.getValue(baseEntity);
                this.rebuilderResouces(val, id, baseVal, localeItems);
            }else if (p instanceof ICollectionProperty) {
                // Unlike the no-base write-back, only collection properties are walked as lists
                // here.
                this.rebuilderCollectionReources((ICollectionProperty)p, currentEntityType, currentEntity, baseEntity, id, localeItems);
            }
        }
    }

    /**
     * Without a base list every element is walked under the collection's own path and without
     * comparison; otherwise each element is paired with the base element of equal primary key, and
     * unmatched ones are walked without comparison.
     */
    private void rebuilderCollectionReources(ICollectionProperty property, IDataEntityType currentEntityType, Object currentEntity, Object baseEntity, String parentId,Map<String, Object> localeItems) {
        Object currentValue = property.getValue(currentEntity);
        Object baseValue = property.getValue(baseEntity);
        if (currentValue == null) {
            return;
        }

        if (baseValue == null) {
            List<?> listValue = (List<?>) currentValue;

            for (Object objVal : listValue) {
                this.rebuilderResouces(objVal, parentId, null, localeItems);
            }
        } else {
            List<?> currentList = (List<?>) currentValue;
            List<?> baseList = (List<?>) baseValue;

            // The entry path is the element key alone, prefixed by the collection path only for
            // ComboItem, e.g. 'Form.Items.1' or just '1'.
            for (Object objVal : currentList) {
                Object baseVal = this.getBaseObject(baseList, objVal);
                String entryId = this.getPk(objVal).toString();
                if (objVal instanceof ComboItem) {
                    entryId = parentId + '.' + entryId;
                }

                this.rebuilderResouces(objVal, entryId, baseVal, localeItems);
            }
        }

    }

    /**
     * Collect walk without a base: records a LocaleItem for every simple property declared with a
     * locale-value type, even when its current value is null, and recurses into complex properties
     * and lists.
     */
    public void buildRes(Object currentEntity, String parentId, IDataEntityType currentEntityType) {
        if (currentEntityType == null) {
            return;
        }
        for (IDataEntityProperty p : currentEntityType.getProperties()) {
            String id = parentId == null ? p.getName() : parentId + '.' + p.getName();
            // The property name becomes a path segment, except a top-level property named Items,
            // so elements of that list start their paths at their own keys.
            if (!(this.parentIds.size() == 0 && "Items".equals(p.getName()))) {
                this.parentIds.push(p.getName());
            }
            // ArrayDeque iterates from the latest push and each segment is inserted at the front,
            // so the path reads oldest first: stack [Name, f1] gives 'f1.Name'.
            StringBuilder idPath = new StringBuilder(16);
            for (String pid : this.parentIds) {
                if (idPath != null && idPath.length() > 0) {
                    idPath.insert(0, ".");
                }
                idPath.insert(0, pid);
            }
            //构造资源ID
            String resId = this.getResId(idPath.toString());

            Object val = p.getValue(currentEntity);
            if (p instanceof ISimpleProperty) {
                // Only the declared type is checked, not the value; LangWriter.setLocaleValue
                // creates the value later if it is null.
                if (p.getPropertyType() != null && ILocaleValue.class.isAssignableFrom(p.getPropertyType())) {
                    LocaleItem item = new LocaleItem(resBundleName);
                    item.setId(resId);
                    item.setDataEntity(currentEntity);
                    item.setProperty((ISimpleProperty) p);
                    this.localeItems.add(item);
                }
            } else if (p instanceof IComplexProperty) {
                // The property name stays on the stack while the nested object is walked, so its
                // IDs include it.
                this.builderResouces(val, id, null);
            } else {
                // Any other property is treated as a list whose elements must each have a non-null
                // primary key.
                List listValue = (List) val;
                if (listValue == null) {
                    continue;
                }
                for (Object objVal : listValue) {
                    String pk = this.getPk(objVal).toString();
                    String entryId = pk;
                    // For these item types entryId also carries the parent path; it only feeds the
                    // nested walk's parentId, while resource IDs there still come from the stack.
                    if (objVal instanceof ComboItem ||
                            objVal instanceof StatusItem ||
                            objVal instanceof NetCtrlOperation ||
                            objVal instanceof DropdownItem
                            || objVal instanceof ItemClass ||
                            objVal instanceof TipLinkTitle) {
                        entryId = parentId + '.' + entryId;
                    }

                    // The element key is a segment only while that element is walked.
                    this.parentIds.push(pk);
                    this.builderResouces(objVal, entryId, null);
                    this.parentIds.pop();
                }
            }
            // Mirrors the push above: a top-level Items property was never pushed, so nothing is
            // popped for it.
            if (parentIds.size() == 0 && "Items".equals(p.getName())) {
                continue;
            }
            parentIds.pop();
        }
    }

    /**
     * Collect walk against a base of the same type: a locale property is recorded and marked
     * inherited unless the skip rule finds it unchanged; with a null base or current value it is
     * always recorded.
     */
    public void buildRes(Object currentEntity, String parentId, Object baseEntity, IDataEntityType currentEntityType) {
        for (IDataEntityProperty p : currentEntityType.getProperties()) {
            String id = parentId == null ? p.getName() : parentId + '.' + p.getName();
            // Resource IDs here come from the dotted parentId chain, not from the parentIds stack.
            String resId = getResId(id);
            Object val = p.getValue(currentEntity);
            if (p instanceof ISimpleProperty) {
                if (p.getPropertyType() != null && ILocaleValue.class.isAssignableFrom(p.getPropertyType())) {
                    ILocaleValue<?> baseLValue = (ILocaleValue<?>) p.getValue(baseEntity);
                    ILocaleValue<?> currentLValue = (ILocaleValue<?>) val;

                    // Same skip rule as the write-back with a base: both locales must each be
                    // missing on one side or equal on both.
                    if (baseLValue != null && (currentLValue != null || baseLValue == null)) {
                        if ((baseLValue.get(this.sourceLocaleId) == null
                                || currentLValue.get(this.sourceLocaleId) == null
                                || baseLValue.get(this.sourceLocaleId).equals(currentLValue.get(this.sourceLocaleId)))
                                && (baseLValue.get(this.destLocaleId) == null
                                || currentLValue.get(this.destLocaleId) == null
                                || baseLValue.get(this.destLocaleId).equals(currentLValue.get(this.destLocaleId)))) {
                            continue;
                        }
                    }

                    LocaleItem item = new LocaleItem(resBundleName);
                    item.setId(resId);
                    item.setInherited(true);
                    item.setDataEntity(currentEntity);
                    item.setProperty((ISimpleProperty) p);
                    this.localeItems.add(item);
                }
            } else if (p instanceof IComplexProperty) {
                Object baseVal = p.getValue(baseEntity);
                this.builderResouces(val, id, baseVal);
            }else if (p instanceof ICollectionProperty) {
                // Collections are matched element by element against the base collection.
                builderCollectionReources((ICollectionProperty)p, currentEntityType, currentEntity, baseEntity, id);
            }
        }
    }

    /**
     * With no base list, elements are walked without comparison and all under the collection path;
     * otherwise each is paired with the base element of equal primary key, and a missing partner
     * turns comparison off for that element.
     */
    private void builderCollectionReources(ICollectionProperty property, IDataEntityType currentEntityType, Object currentEntity, Object baseEntity, String parentId) {
        Object currentValue = property.getValue(currentEntity);
        Object baseValue = property.getValue(baseEntity);
        if (currentValue == null) {
            return;
        }

        if (baseValue == null) {
            List<?> listValue = (List<?>) currentValue;

            for (Object objVal : listValue) {
                this.builderResouces(objVal, parentId, null);
            }
        } else {
            List<?> currentList = (List) currentValue;
            List<?> baseList = (List) baseValue;

            for (Object objVal : currentList) {
                Object baseVal = this.getBaseObject(baseList, objVal);
                String entryId = this.getPk(objVal).toString();
                if (objVal instanceof ComboItem) {
                    entryId = parentId + '.' + entryId;
                }

                this.builderResouces(objVal, entryId, baseVal);
            }
        }
    }

    /**
     * Linear scan returning the first base element whose primary key equals the current one, or
     * null; every base element must have a key, since getPk throws otherwise.
     */
    public Object getBaseObject(List<?> baseList, Object curentObject) {
        Object sPk = this.getPk(curentObject);

        for (Object baseObject : baseList) {
            Object tPk = this.getPk(baseObject);
            if (tPk.equals(sPk)) {
                return baseObject;
            }
        }

        return null;
    }

    /**
     * Reads the primary key through the element's entity type; a missing key property and a null
     * key value both raise a RuntimeException with a localized message.
     */
    private Object getPk(Object obj) {
        ISimpleProperty pkProp = this.binder.getDataEntityType(obj).getPrimaryKey();
        if (pkProp == null) {
            throw new RuntimeException(String.format(ResManager.loadKDString("发现其明细类型%s没有定义主键。","LangItemBuilder_0",SubSystemType.BOS, new Object[0]),this.binder.getDataEntityType(obj).getName()));
        } else {
            Object pk = pkProp.getValue(obj);
            if (pk == null) {
                throw new RuntimeException(String.format(ResManager.loadKDString("发现其明细类型主键为空。","LangItemBuilder_1",SubSystemType.BOS, new Object[0])));
            } else {
                return pk;
            }
        }
    }

    /**
     * Types are compared by reference, so an equal-looking but distinct type instance disables
     * comparison.
     */
    private boolean shouldCompare(IDataEntityType currentEntityType, Object baseEntity) {
        if (baseEntity != null) {
            IDataEntityType baseEntityType = this.binder.getDataEntityType(baseEntity);
            return currentEntityType == baseEntityType;
        } else {
            return false;
        }
    }

    /**
     * 构造资源ID
     */
    private String getResId(String parentId) {
        // With a generator the path is mapped using the shared build context; without one the
        // dotted path itself is the resource ID.
        if (this.idGenner != null) {
            return this.idGenner.genResId(this.getBundleBuildContext(), parentId);
        }
        return parentId;
    }

    /**
     * Built once and cached, so it holds the bundle name and master ID set when the first resource
     * ID was generated; later setter calls do not reach it.
     */
    private ResBundleBuildContext getBundleBuildContext() {
        if (this.bundleBuildContext == null) {
            this.bundleBuildContext = new ResBundleBuildContext();
            this.bundleBuildContext.setResBundleName(this.resBundleName);
            this.bundleBuildContext.setMasterId(this.masterId);
        }
        return this.bundleBuildContext;
    }

}
