/*
 * Declares the lifecycle callbacks a metadata DAO invokes on its plug-ins around saving, reading,
 * deleting and schema building. Every method has a default body, so an implementer overrides only
 * the events it needs. The defaults do nothing or return fresh empty collections; for extension
 * nodes they delegate to ExtMetadataNode.loadExtendNode.
 */
package kd.bos.metadata.dao;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.DesignMeta;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.exception.ErrorInfo;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.upgrade.UpgradeStrategy;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * 元数据Dao生命周期接口
 */
@ScriptDeprecated
@SdkPublic
public interface IMetadataDaoPlugIn {

    /**
     * 设置DesignMeta
     * @param abstractMetadata  根对象
     * @param designMeta        当前正在保存的DesignMeta
     */
    default void setDesignMeta(AbstractMetadata abstractMetadata, DesignMeta designMeta) {
    }

    /**
     * 保存根元数据
     * @param metadatas	需保存的根元数据
     */
    default void save(AbstractMetadata[] metadatas) {
    }
    /**
     * 清处rootnode的父节点
     */
    default void clearRootChildenParentId(AbstractMetadata metadata) {
    }

    /**
     * This overload and the one taking isDraft have separate empty defaults and neither forwards
     * to the other, so an implementer must override whichever one the caller invokes.
     */
    default void saveRuntimeMeta(AbstractMetadata[] metadatas){
    }

    default void saveRuntimeMeta(boolean isDraft, AbstractMetadata[] metadatas) {
    }


    /**
     * 保存成功后构建实体表操作
     */
    default void builderSchemaAfterSave(){

    }

    /**
     * 从插件保存成功后，获取构建错误信息
     *
     * @param metadatas 主实体元数据
     * @return 构建错误信息
     */
    default List<ErrorInfo> getBuildErrors(AbstractMetadata[] metadatas) {
        // Returns a new mutable list on each call, so a caller can add to it without sharing state
        // with other plug-ins.
        return new ArrayList<>();
    }

    /**
     * 由子插件获取被禁扩展的元数据列表
     *
     * @param extObjectIds 将要被禁用的扩展前的目标扩展ids
     * @return HashSet 被禁用的元数据id
     */
    default HashSet<String> loadDisableExtend(HashSet<String> extObjectIds) {
        // Likewise a new empty set: by default no metadata is reported as disabled.
        return new HashSet<>();
    }

    /**
     * 读取元数据后事件
     *
     * @param meta 目标元数据
     */
    default void afterReadMeta(AbstractMetadata meta) {
    }

    /**
     * By default the id is ignored and nothing is deleted.
     */
    default void delete(String id) {
    }


    /**
     * 加载扩展元数据节点
     *
     * @param designerMetaType 树所属表的类型
     * @param tree             元数据树
     * @param withoutIds       元数据id集合
     * @return 扩展元数据节点
     */
    default List<ExtMetadataNode> loadExtendNode(IDataEntityType designerMetaType, MetadataTree tree, Set<String> withoutIds) {
        // The only default with behavior; overriding it replaces the standard extension-node
        // loading entirely.
        return ExtMetadataNode.loadExtendNode(designerMetaType, tree, withoutIds);
    }

    /**
     * 填充元数据富文本字段
     * @param meta 元数据
     * @param designerMetaType 元数据保存的类型
     * @param runtime 是否运行时
     * @param ids 元数据id列表
     */
    default void fillMetaTerm(AbstractMetadata meta, IDataEntityType designerMetaType, boolean runtime, List<String> ids){
    }

    /**
     * By default the group is discarded.
     */
    default void setAppGroup(String appGroup){
    }

    /**
     * 设置升级策略
     * @param upgradeStrategy 升级策略
     */
    default void setUpgradeStrategy(UpgradeStrategy upgradeStrategy) {
    }

    default void rebuildAndSchemaBuild(FormMetadata formMeta, EntityMetadata entityMeta){
    }
}
