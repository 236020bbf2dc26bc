/*
 * Built-in provider; every call returns a new WideTableMetaServiceImpl.
 */
package kd.bos.metadata.widetable;

/**
 * 默认的
 */
public class WideTableServiceProvider implements IWideTableServiceProvider {

    @Override
    public IWideTableMetaService getMetaService() {
        return new WideTableMetaServiceImpl();
    }
}
