package kd.bos.metadata.widetable;

/**
 * 默认宽表字段映射实现类
 *
 */
public class DefaultWideFieldBinder extends AbstractWideFieldBinder {
}
