/*
 * Holds one localized property of a data entity, optionally with the base entity it inherits from,
 * and returns their values keyed by the item id.
 */
package kd.bos.metadata.lang;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.utils.StringUtils;

/**
 * 本地化元数据项，代表一个语言资源数据行记录
 *
 */
public class LocaleItem {
    // 本地化元数据项ID
    private String id;
    // 是否继承实体
    private boolean inherited;
    // 当前实体
    private Object dataEntity;
    // 如果当前是继承实体，是来自哪个基实体
    private Object baseDataEntity;
    // 当前处理属性
    private ISimpleProperty property;
    // 是否为资源对象，默认否
    private boolean isResObject = false;

    public LocaleItem() {
    }

    /**
     * Any non-blank bundle name marks the item as a resource object; the name itself is not kept.
     */
    public LocaleItem(String resBundleName) {
        this.isResObject = StringUtils.isNotBlank(resBundleName);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isInherited() {
        return inherited;
    }

    public void setInherited(boolean value) {
        inherited = value;
    }

    public Object getDataEntity() {
        return dataEntity;
    }

    public void setDataEntity(Object currentEntity) {
        this.dataEntity = currentEntity;
    }

    public Object getBaseDataEntity() {
        return baseDataEntity;
    }

    public void setBaseDataEntity(Object baseDataEntity) {
        this.baseDataEntity = baseDataEntity;
    }

    public ISimpleProperty getProperty() {
        return property;
    }

    public void setProperty(ISimpleProperty prop) {
        this.property = prop;
    }

    /**
     * Returns a one-entry map from id to the property's value on the current entity; property and
     * id must be set first. For a resource object holding a LocaleString, the id is split at its
     * first dot: bos.form.name sets resource name bos and resource id form.name. An id without a
     * dot leaves the value unchanged.
     */
    public Map<String, ILocaleValue<?>> getItemValue() {
        Map<String, ILocaleValue<?>> val = new HashMap<String, ILocaleValue<?>>(1);
        ILocaleValue<?> value = (ILocaleValue<?>)property.getValue(dataEntity);
        if(value instanceof LocaleString && isResObject){
            String[] resSegments = this.id.split("\\.", 2);
            if(resSegments.length == 2){
                ((LocaleString)value).setResName(resSegments[0]);
                ((LocaleString)value).setResourceId(resSegments[1]);
            }
        }
        val.put(id, value);
        return val;
    }

    /**
     * Returns a one-entry map from id to the base entity's value, or an empty map when no base
     * entity is set.
     */
    public Map<String, ILocaleValue<?>> getBaseItemValue() {
        Map<String, ILocaleValue<?>> val = new HashMap<String, ILocaleValue<?>>(1);
        if (baseDataEntity != null)
            val.put(id, (ILocaleValue<?>)property.getValue(baseDataEntity));
        return val;
    }
}
