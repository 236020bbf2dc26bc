/*
 * Builds the flat list of filter fields for a main entity, honouring a FilterFieldBuildOption. The
 * constructor fixes the set of entities to walk. buildFilterFields then walks the header
 * properties and recurses into each selected entry entity. Each eligible property yields
 * FilterFields, which are pruned by the option's flags. buildFilterColumns maps the same list to
 * column maps. The set of hidden form fields is loaded once, lazily, and reused by every later
 * property check.
 */
package kd.bos.metadata.treebuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.LinkEntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SingleOrgContextHelper;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.product.ICoreProductSettingService;
import kd.bos.service.ServiceFactory;

/**
 * 字段树简单构建
 */
/*package:*/ class FilterFieldBuilderImpl {
    private MainEntityType mainType;
    private FilterFieldBuildOption option;
    /** 所有选中的实体对象 */
    Set<String> selectedEntity = new HashSet<String>();
    /** 对象字段表单发布控制隐藏列表的字段 */
    private Set<String> disVisitFields = null;

    /**
     * Mutates the given option, since initParameter registers LinkEntryType as invalid on it.
     */
    public FilterFieldBuilderImpl(MainEntityType mainType, FilterFieldBuildOption option) {
        this.mainType = mainType;
        this.option = option;
        initParameter();
    }

    /**
     * Entity selection must run first; only the invalid-type registration follows.
     */
    private void initParameter() {
        initSelectedEntitys();

        //关联单据体缺省不包括
        option.addInvalidClassTypes(LinkEntryType.class);
    }

    /**
     * An empty selection means every entity of the main type except link entries, keyed by name; a
     * non-empty one is used as given.
     */
    private void initSelectedEntitys() {
        selectedEntity.addAll(option.getSelectedEntity());

        //空的话就全部拿出来
        if(option.getSelectedEntity().isEmpty()) {
            for (Map.Entry<String, EntityType> entity : mainType.getAllEntities().entrySet()){
                if(entity.getValue() instanceof LinkEntryType) continue;
                selectedEntity.add(entity.getValue().getName());
            }
        }
    }

    public List<FilterField> buildFilterFields(){
        return buildFilterFields(mainType);
    }

    /**
     * One column map per filter field, in the same order as buildFilterFields.
     */
    public List<Map<String, Object>> buildFilterColumns(){
        List<FilterField> filterFields = buildFilterFields(mainType);
        List<Map<String, Object>> filterColumns = new ArrayList<Map<String, Object>>(filterFields.size());
        for (FilterField filterField : filterFields) {
            Map<String,Object> filterColumn = filterField.createFilterColumn();
            filterColumns.add(filterColumn);
        }
        return filterColumns;
    }

    /**
     * Depth-first: an entity's own fields come first, then each selected sub-entry's fields in
     * property order. An entry property is never turned into a field itself; it is only recursed
     * into when its property name is in selectedEntity.
     */
    private List<FilterField> buildFilterFields(EntityType entityType) {
        List<FilterField> filterFields = new ArrayList<FilterField>(entityType.getProperties().size());

        List<EntityType> subEntityTypes = new ArrayList<EntityType>(4);
        for (IDataEntityProperty prop : entityType.getProperties()) {
            if (prop instanceof EntryProp) {
                IDataEntityType subType = ((EntryProp) prop).getDynamicCollectionItemPropertyType();
                if (subType instanceof EntityType && selectedEntity.contains(prop.getName())) subEntityTypes.add((EntityType)subType);
                continue;
            }
            filterFields.addAll(buildFilterField(prop));
        }

        for (EntityType subType : subEntityTypes) filterFields.addAll(buildFilterFields(subType));
        return filterFields;
    }

    /**
     * Checks run cheapest first: the property must be a field handle, non-system, not of an
     * invalid class, and in compatible product mode neither form-hidden nor single-org-hidden.
     * Only then are its filter fields created and pruned one by one.
     */
    private List<FilterField> buildFilterField(IDataEntityProperty prop) {
        if(!(prop instanceof IFieldHandle)) return new ArrayList<FilterField>(0);

        if(((IFieldHandle) prop).isSysField()) return new ArrayList<FilterField>(0);

        if(BuildHelper.isAssignableFrom(option.getInvalidClassTypes(), prop.getClass())) return new ArrayList<FilterField>(0);

        if(option.isCompatibleProductMode()) {
            if(isFormDisVisitField(prop) || SingleOrgContextHelper.isFieldNeedHide(prop)) return new ArrayList<FilterField>(0);
        }

        List<FilterField> list = ((IFieldHandle)prop).createFilterFields(mainType);
        // The explicit iterator allows removal while walking; each continue stops further checks
        // on a field already removed.
        Iterator<FilterField> it=list.iterator();
        while(it.hasNext()){
            FilterField ff=it.next();
            if(option.isNotShowBaseDataEntryField() && isNotShowBaseDataEntryField(ff)) {
                it.remove();
                continue;
            }

            if(option.isNotShowBaseDataFlexField() && isNotShowBaseDataFlexField(ff)) {
                it.remove();
                continue;
            }

            if(!option.isIncludeAliasEmpty() && ff.isFieldPropAliasEmpty()) {
                it.remove();
                continue;
            }

            // A field whose first or second referenced property needs hiding in the single-org
            // context is dropped.
            if(option.isCompatibleProductMode()) {
                IDataEntityProperty ref1  = ff.getRefProp1();
                IDataEntityProperty ref2  = ff.getRefProp2();
                if (ref1 != null && SingleOrgContextHelper.isFieldNeedHide(ref1)) {
                    it.remove();
                    continue;
                }
                if (ref2 != null && SingleOrgContextHelper.isFieldNeedHide(ref2)) {
                    it.remove();
                }
            }
        }

        return list;
    }

    /**
     * 单据中引用的单据体字段
     * @param filterField FilterField
     * @return true 表示过滤掉
     */
	    private boolean isNotShowBaseDataEntryField(FilterField filterField){
        // True only when a base-data field's first referenced property is itself a base-data field
        // whose parent is an entry type.
        if(filterField.getSrcFieldProp() instanceof IBasedataField) {
            IDataEntityProperty refProp1 = filterField.getRefProp1();
            if(refProp1 != null) {
                IDataEntityType entityType = refProp1.getParent();
                return refProp1 instanceof IBasedataField && entityType instanceof EntryType;
            }
        }
        return false;
    }

    /**
     * 核算项目里的字段
     * @param filterField FilterField
     * @return true 表示过滤掉
     */
	    private boolean isNotShowBaseDataFlexField(FilterField filterField){
        // True when a base-data field's first referenced property is a flex property.
        if(filterField.getSrcFieldProp() instanceof IBasedataField) {
            IDataEntityProperty refProp1 = filterField.getRefProp1();
            return refProp1 instanceof FlexProp;
        }
        return false;
    }

    /**
     * 单据发布控制隐藏列里的字段
     * @param prop IDataEntityProperty
     * @return true表示隐藏
     */
    private boolean isFormDisVisitField(IDataEntityProperty prop) {
        // Loaded on the first call and cached for the builder's lifetime; a null main type or a
        // null service result gives an empty set.
        if(disVisitFields == null) {
            if(mainType == null) {
                disVisitFields = new HashSet<String>(0);
            } else {
                ICoreProductSettingService pService = ServiceFactory.getService(ICoreProductSettingService.class);
                List<String> list = pService.getFormDisVisitField(mainType.getName());
                if(list == null) {
                    disVisitFields = new HashSet<String>(0);
                } else {
                    disVisitFields = new HashSet<String>(list);
                }
            }
        }

        // Matches by property name, so same-named fields in different entities are all hidden.
        return disVisitFields.contains(prop.getName()) || SingleOrgContextHelper.isFieldNeedHide(prop);
    }
}
