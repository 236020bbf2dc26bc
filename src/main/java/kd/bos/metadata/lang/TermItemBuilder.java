/*
 * Walks a metadata object graph through the binder and records a LocaleItem for every ILocaleValue
 * property. Each item's id is the path held on the parentIds stack. For each item it also computes
 * a second dotted id, rooted at the class's simple name, and remembers it in mismatchIdMap
 * whenever the two ids differ. builderResouces must run before the lookup methods. Those methods
 * merge the items' value maps and add each value or resource id again under the dotted id as an
 * alias.
 */
package kd.bos.metadata.lang;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ILocaleResValue;
import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.SubSystemType;
import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.TipLinkTitle;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.entity.businessfield.ItemClass;
import kd.bos.metadata.entity.businessfield.billstatusfield.StatusItem;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.metadata.entity.commonfield.DropdownItem;
import kd.bos.metadata.entity.operation.NetCtrlOperation;

/** 
* Description: 元数据多语构建器
*/

public class TermItemBuilder {

    public static final String RESMAPPINGLOCALEID = "RES_MAP";

    private DcBinder binder;
    private List<LocaleItem> localeItems = new ArrayList<LocaleItem>();
    /**
     * Path stack shared across the recursion: pushed per property and per collection entry and
     * popped afterwards, except for a root-level "Items" property, which is never pushed.
     */
    private Deque<String> parentIds =new ArrayDeque<String>();
    /**
     * Maps a dotted id built from the class simple name, property names and entry keys to the
     * stack-path id of the same property, holding only pairs that differ.
     */
    private Map<String,String> mismatchIdMap = new HashMap<>();

    public TermItemBuilder(DcBinder binder) {
        this.binder = binder;
    }

    /**
     * Replaces the item list and mismatch map on each call, so results reflect only the latest
     * object; the root id is the object's simple class name.
     */
    public void builderResouces(AbstractMetadata currentEntity) {
        this.localeItems = new ArrayList<>();
        mismatchIdMap = new HashMap<>();
        if (currentEntity != null) {
                builderResouces(currentEntity, currentEntity.getClass().getSimpleName());
        }
    }
    private void builderResouces(Object currentEntity, String parentId) {
        if (currentEntity == null) {
            return;
        }
        // 当前对象类型
        IDataEntityType currentEntityType = binder.getDataEntityType(currentEntity);
        buildRes(currentEntity, parentId, currentEntityType);
    }

    private void buildRes(Object currentEntity, String parentId, IDataEntityType currentEntityType) {
        if (currentEntityType == null) {
            return;
        }
        for (IDataEntityProperty p : currentEntityType.getProperties()) {
            // key的路径，钻石命名法的格式
            String oid = parentId  + "." + p.getName();
            // The root-level "Items" property is kept off the stack, so paths below it start with
            // entry keys.
            if(parentIds.size() !=0 || !"Items".equals(p.getName())) {
                parentIds.push(p.getName());
            }
            // 用于存放id路径
            StringBuilder idPath = new StringBuilder(16);
            // The deque iterates newest first, so inserting at the front yields root-first paths
            // such as "f1.Name".
            for (String pid : parentIds) {
                if (idPath != null && idPath.length() > 0) {
                    idPath.insert(0, ".");
                }
                idPath.insert(0, pid);
            }
            String nId = idPath.toString();
            Object val = p.getValue(currentEntity);
            if (p instanceof ISimpleProperty) {
                if (p.getPropertyType() != null && ILocaleValue.class.isAssignableFrom(p.getPropertyType())) {
                    // Items are created without a bundle name; their id is the stack path.
                    LocaleItem item = new LocaleItem();
                    item.setId(nId);
                    item.setDataEntity(currentEntity);
                    item.setProperty((ISimpleProperty) p);
                    this.localeItems.add(item);
                    // The ids can coincide: an entry "e1" of a root-level "Items" collection whose
                    // type is not among the listed item types gets dotted id "e1.Name" and stack
                    // path "e1.Name", so no alias is recorded.
                    if(!StringUtils.equals(oid,nId)) {
                        mismatchIdMap.put(oid, nId);
                    }
                }
            } else if(p instanceof IComplexProperty){
                builderResouces(val,oid);
            } else {
                List<?> listValue = (List<?>) val;
                if (listValue == null) {
                    continue;
                }
                for (Object objVal : listValue) {
                    String pk = getPk(objVal).toString();
                    String entryId = pk;
                    if( objVal instanceof ComboItem
                            || objVal instanceof StatusItem
                            || objVal instanceof NetCtrlOperation
                            || objVal instanceof DropdownItem
                            || objVal instanceof ItemClass
                            || objVal instanceof TipLinkTitle) {
                        // The listed item types get ids prefixed with the owning object's id;
                        // others restart at their key.
                        entryId = parentId + "." + entryId ;
                    }
                    // The entry key goes onto the path stack only for the recursion into that
                    // entry and is popped straight after.
                    parentIds.push(pk);
                    builderResouces(objVal,entryId);
                    parentIds.pop();
                }
            }
            // Skips the pop for the root-level "Items" that was never pushed; the stack size is
            // back to what it was at the push check.
            if(parentIds.size() == 0 && "Items".equals(p.getName())) {
                continue;
            }
            parentIds.pop();
        }
    }

    /**
     * 获取对象的主键
    */
    private Object getPk(Object obj) {
        // Throws a RuntimeException with a localized message when the entry type has no primary
        // key or the key value is null.
        ISimpleProperty pkProp =binder.getDataEntityType(obj).getPrimaryKey();
        if (pkProp == null) {
            throw new RuntimeException(String.format(
                    ResManager.loadKDString("发现其明细类型%s没有定义主键。", "LangItemBuilder_0", SubSystemType.BOS),
                    binder.getDataEntityType(obj).getName()));
        }
        Object pk = pkProp.getValue(obj);
        if (pk == null) {
            throw new RuntimeException(String.format(
                    ResManager.loadKDString("发现其明细类型主键为空。", "LangItemBuilder_1", SubSystemType.BOS)));
        }
        return pk;
    }
    /**
     * Takes each ILocaleResValue's resource id and drops everything up to its first dot:
     * "form.abc.f1.Name" becomes "abc.f1.Name", and an id with no dot stays whole. Each mismatched
     * dotted id then gets the resource id already stored under its stack-path id.
     */
    public Map<String,String> getIdAndResIdMapping(){
        Map<String, String> idResIdMapping = new HashMap<>(localeItems.size());
        for (LocaleItem item : localeItems) {
            if (item == null) {
                continue;
            }
            Map<String, ILocaleValue<?>>  it= item.getItemValue();
            for (Map.Entry<String, ILocaleValue<?>> row : it.entrySet()) {
                if (row.getValue() instanceof ILocaleResValue) {
                    String resId = ((ILocaleResValue) row.getValue()).getResourceId();
                    resId = resId.substring(resId.indexOf(".") + 1);
                    idResIdMapping.put(row.getKey(), resId);
                }
            }
        }

        for (Map.Entry<String, String> it : mismatchIdMap.entrySet()) {
            String oid = it.getKey();
            String resId =  idResIdMapping.get(it.getValue());
            if(resId!=null) {
                idResIdMapping.put(oid, resId);
            }
        }
        return idResIdMapping;
    }

    /**
     * Returns one value map per item, in collection order, without the dotted-id aliases.
     */
    public List<Map<String, ILocaleValue<?>>> getLocaleItemValues() {
        List<Map<String, ILocaleValue<?>>> vals = new ArrayList<>(10);
        for (LocaleItem item :localeItems) {
            vals.add(item.getItemValue());
        }
        return vals;
    }

    /**
     * Merges all item value maps into one; later items overwrite equal keys. The dotted-id aliases
     * are added only when a value exists under the stack-path id.
     */
    public Map<String,ILocaleValue<?>> getIdValueMaps(){
        Map<String, ILocaleValue<?>> vals = new HashMap<>();
        for (LocaleItem item: localeItems) {
            vals.putAll(item.getItemValue());
        }
        for (Map.Entry<String, String> it : mismatchIdMap.entrySet()) {
            String oid = it.getKey();
            ILocaleValue<?> value = vals.get(it.getValue());
            if(value!=null) {
                vals.put(oid, value);
            }
        }
        return vals;
    }

}
