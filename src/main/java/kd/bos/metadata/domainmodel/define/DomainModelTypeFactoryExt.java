package kd.bos.metadata.domainmodel.define;

import java.net.URL;
import java.util.List;

/**
 * 用于扩展定义创建元数据模型
 *
 */
public interface DomainModelTypeFactoryExt {

    /**
     * 获取扩展的模型文件列表
     *
     * @return 扩展的模型文件列表
     */
    List<URL> getExtendsModelFiles();

}
