/*
 * Static entry point for wide-table work: it picks one service provider on first use, caches it in
 * a static field and routes mapping and save-time checks to that provider's meta service.
 */
package kd.bos.metadata.widetable;

import java.util.List;

import kd.bos.exception.KDException;
import kd.bos.extension.ExtensionFactory;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.exception.ErrorInfo;

/**
 * 宽表管理
 */
public class WideTableManager {
    private static final String projectName = "bos-metadata";

    private static IWideTableServiceProvider configProvider = null;

    private static IWideTableServiceProvider getConfigProvider() {
        if (configProvider != null) {
            return configProvider;
        }
        // Without the system property, the extension named xcdev is loaded. Only the value default
        // uses the built-in WideTableServiceProvider; any other name must be a registered
        // extension, or a KDException is thrown.
        String configType = System.getProperty("bos.widetable.config.type","xcdev");
        if("default".equals(configType)){
            configProvider = new WideTableServiceProvider();
        }else{
            ExtensionFactory<IWideTableServiceProvider> loaderFactory = ExtensionFactory.getExtensionFacotry(IWideTableServiceProvider.class);
            if(!loaderFactory.existsExtension(configType)){
                throw new KDException("load widetable error,config not exists");
            }
            configProvider = loaderFactory.getExtension(configType);
        }
        return  configProvider;
    }


    public static List<ErrorInfo> linkToTable(EntityMetadata metadata) {
        return getConfigProvider().getMetaService().createAndBindEntity(metadata);
    }

    /**
     * 前台保存时校验
     */
    public static List<ErrorInfo> checkEntity(EntityMetadata metadata) {
        return getConfigProvider().getMetaService().checkEntityMetadata(metadata);
    }
}
