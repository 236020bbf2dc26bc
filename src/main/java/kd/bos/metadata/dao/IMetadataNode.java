/*
 * Describes one node of a metadata tree: an id, one child node, optional extension nodes, and
 * localized text with a locale id.
 */
package kd.bos.metadata.dao;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 元数据树节点 IMeta
 */
public interface IMetadataNode {

    /**
     * 所属扩展子节点
     * @return 子节点
     */
    default List<IMetadataNode> extendNodes(){
        // Null, not an empty list, means no extension nodes.
        return null;
    }

    /**
     * 下级节点
     * @return 下级节点
     */
    IMetadataNode getChildNode();

    /**
     * 业务主键
     * @return 业务主键
     */
    String getId();

    void setLoacleXml(LocaleString localeString);

    default void setLcid(String lcid) {
    }

    default String getLcid() {
        return null;
    }
}
