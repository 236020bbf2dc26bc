/*
 * Static entry points that turn metadata into trees or filter lists. Each method deserializes its
 * input where needed, hands it with the option to one builder and returns that builder's result.
 * Form and entity metadata arrive as lists of item maps. deserialzeFormMetadata and
 * deserializeEntityMetadata wrap such a list into one map and pass it to a MetadataSerializer,
 * whose model type is derived from the first item's type.
 */
package kd.bos.metadata.treebuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.RefEntityType;
import kd.bos.entity.RefEntityTypeCache;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.tree.TreeNode;
import kd.bos.metadata.dao.EntityMetadataUtil;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormMetadata;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * 表单元数据树形结构生成器
 */
@ScriptDeprecated
@SdkPublic
public class FormTreeBuilder {

    /**
     * 根据表单数据构建表单组件树形结构
     *
     * @param formContext
     * @param option      可为空
     * @return
     */
    public static TreeNode buildControlsTree(List<Map<String, Object>> formContext, ControlsTreeBuildOption option) {
        // formContext must be non-empty, because deserialzeFormMetadata reads its first item.
        FormMetadata formMetadata = deserialzeFormMetadata(formContext);
        IFormTreeBuilder builder = new ControlsTreeBuilderImpl(formMetadata, option);

        return builder.build();
    }

    /**
     * 根据表单数据，实体元数据数据构建表单组件字段树形结构
     *
     * @param formContext
     * @param entityContext
     * @param option        可为空
     * @return
     */
    public static TreeNode buildFormFieldTree(List<Map<String, Object>> formContext, List<Map<String, Object>> entityContext, FormFieldTreeBuildOption option) {
        FormMetadata formMetadata = deserialzeFormMetadata(formContext);
        // A null entityContext yields null entity metadata, which FormFieldTreeBuilderImpl
        // accepts; that builder also replaces a null option with a default.
        EntityMetadata entityMetadata = entityContext == null ? null : deserializeEntityMetadata(entityContext);
        IFormTreeBuilder builder = new FormFieldTreeBuilderImpl(formMetadata, entityMetadata, option);

        return builder.build();
    }

    /**
     * 构建表单组件分组树形数据
     *
     * @param formMetadata
     * @param option
     * @return
     */
    public static TreeNode buildFormFieldControlsTree(FormMetadata formMetadata, ControlsTreeBuildOption option) {
        // Unlike the other form methods, this one takes metadata that is already deserialized.
        IFormTreeBuilder builder = new ControlsAndFieldTreeBuilder(formMetadata, option);
        return builder.build();
    }
    /**
     * 根据表单数据构建实体字段树形结构
     *
     * @param entityContext
     * @param option
     * @return
     */
    public static TreeNode buildEntityFieldsTree(List<Map<String, Object>> entityContext, EntityFieldTreeBuildOption option) {
        // entityContext must be non-empty, because deserializeEntityMetadata reads and changes its
        // first item.
        EntityMetadata entityMetadata = deserializeEntityMetadata(entityContext);
        IFormTreeBuilder builder = new EntityFieldTreeBuilderImpl(entityMetadata, option);

        return builder.build();
    }

    /**
     * 根据实体元数据生成实体字段树型结构
     *
     * @param entityMetadata
     * @param option
     * @return
     */
    public static TreeNode buildEntityFieldsTree(EntityMetadata entityMetadata, EntityFieldTreeBuildOption option) {
        IFormTreeBuilder builder = new EntityFieldTreeBuilderImpl(entityMetadata, option);
        return builder.build();
    }

    /**
     * 打印字段实体格式树形结构生成
     *
     * @param entityMetadata
     * @param option
     * @return
     */
    public static TreeNode buildPrintEntityFieldsTree(EntityMetadata entityMetadata, EntityFieldTreeBuildOption option) {
        IFormTreeBuilder builder = new PrintEntityFieldTreeBuilderImpl(entityMetadata, option);
        return builder.build();
    }

    /**
     * 构建实体类型的动态属性树形结构
     *
     * @param mainType
     * @param option
     * @return
     */
    public static TreeNode buildDynamicPropertyTree(MainEntityType mainType, PropTreeBuildOption option) {
        IFormTreeBuilder builder = new PropTreeBuilderImpl(mainType, option);

        return builder.build();
    }

    /**
     * 构建动态对象类型的动态属性树形结构
     * @param entityNumber
     * @param option
     * @return
     */
    public static TreeNode buildRefEntityTree(String entityNumber, PropTreeBuildOption option) {
        // The resolved ref entity type is passed on as a MainEntityType to the dynamic property
        // builder.
        RefEntityType refEntityType = RefEntityTypeCache.getRefEntityType(entityNumber, true);
        return buildDynamicPropertyTree(refEntityType, option);
    }

    /**
     * 构建列表过滤字段
     *
     * @param mainType
     * @param option
     * @return
     */
    public static List<FilterField> buildFilterFields(MainEntityType mainType, FilterFieldBuildOption option) {
        // Each call creates its own builder, so filter fields and filter columns are computed
        // separately.
        FilterFieldBuilderImpl filterFieldBuilderImpl = new FilterFieldBuilderImpl(mainType, option);
        return filterFieldBuilderImpl.buildFilterFields();
    }

    /**
     * 构建列表过滤列
     *
     * @param mainType
     * @param option
     * @return
     */
    public static List<Map<String, Object>> buildFilterColumns(MainEntityType mainType, FilterFieldBuildOption option) {
        FilterFieldBuilderImpl filterFieldBuilderImpl = new FilterFieldBuilderImpl(mainType, option);
        return filterFieldBuilderImpl.buildFilterColumns();
    }
    /**
     * 将表单元数据项列表反序列化成表单元数据对象
     *
     * @param formContext
     * @return
     */
    public static FormMetadata deserialzeFormMetadata(List<Map<String, Object>> formContext) {
        Map<String, Object> formMeta = new HashMap<>();
        // The item list goes under Items with the FormMetadata type marker, which is the
        // whole-form shape handed to the serializer.
        formMeta.put("Items", formContext);
        formMeta.put("_Type_", "FormMetadata");

        // The model type comes from the first item's _Type_; an empty list or a first item without
        // _Type_ throws here.
        String formType = formContext.get(0).get("_Type_").toString();
        String modelType = EntityMetadataUtil.getModelTypeByForm(formType);
        MetadataSerializer template = new MetadataSerializer(modelType);
        return (FormMetadata) template.deserializeFromMap(formMeta, null);
    }

    /**
     * 将实体元数据项列表反序列化成实体元数据对象
     *
     * @param entityContext
     * @return
     */
    public static EntityMetadata deserializeEntityMetadata(List<Map<String, Object>> entityContext) {

        Map<String, Object> formMeta = new HashMap<>();

        //移除报表过滤元数据
        entityContext.get(0).remove("ReportFilterMeta");
        // ReportFilterMeta has just been removed from the caller's first map, so this call changes
        // the list it was given.
        formMeta.put("Items", entityContext);
        formMeta.put("_Type_", "EntityMetadata");

        // The model type is derived as for forms, but from the first item's entity type.
        String type = entityContext.get(0).get("_Type_").toString();
        String modelType = EntityMetadataUtil.getModelTypeByEntity(type);

        MetadataSerializer template = new MetadataSerializer(modelType);
        return (EntityMetadata) template.deserializeFromMap(formMeta, null);
    }

    /**
     * 反序列化元素
     *
     * @param modelType
     * @param item
     * @return
     */
    public static Object deserializeElement(String modelType, Map<String, Object> item) {
        // A single item map is deserialized as it is, with no Items wrapper, and the result is
        // returned as an untyped Object.
        MetadataSerializer template = new MetadataSerializer(modelType);
        return template.deserializeFromMap(item, null);
    }

}
