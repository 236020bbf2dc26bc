/*
 * Extension point that hands out the wide-table metadata service.
 */
package kd.bos.metadata.widetable;

/**
 * 扩展点
 */
public interface IWideTableServiceProvider {

    IWideTableMetaService getMetaService();
}
