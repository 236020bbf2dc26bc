package kd.bos.metadata.widetable;

import java.util.List;

import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.exception.ErrorInfo;

/**
 * 大宽表的实体支持扩展接口
 */
public interface IWideTableMetaService {
    /**
     * 创建并绑定实体的大宽表
     */
    public List<ErrorInfo> createAndBindEntity(EntityMetadata metadata);

    /**
     * 实体大宽表绑定检查
     */
    public List<ErrorInfo> checkEntityMetadata(EntityMetadata metadata);
}
