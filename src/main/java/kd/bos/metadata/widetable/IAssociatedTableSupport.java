/*
 * Lets a wide table own locale, multi-select base data and attachment tables. Implementers create
 * each table and expose the lists of tables already bound, and the default createAndBind methods
 * join the two steps.
 */
package kd.bos.metadata.widetable;

import java.util.List;

import kd.bos.metadata.widetable.table.AttchmentTableMeta;
import kd.bos.metadata.widetable.table.MulBaseDataTableMeta;
import kd.bos.metadata.widetable.table.WideTableBase;

/**
 *
 * 为表提供其关联表的顶层支持,如果需要使用大宽表相关的数据表，请实现该接口
 */
public interface IAssociatedTableSupport {
    /**
     * 获得Table绑定的本地化表名
     */
    public String getLocaleTableName();

    /**
     * 创建表的本地化表
     *
     * @see #getLocaleTableName()
     */
    public WideTableBase createAndBindLocaleTable();

    /**
     * 创建多选表
     *
     * @see #createAndBindMulBDTable(String)
     */
    public MulBaseDataTableMeta createMulBDTable(String tableName);

    /**
     * 创建附件表
     *
     * @see #createAndBindAttachmentTable(String)
     */
    public AttchmentTableMeta createAttachmentTable(String tableName);

    /**
     * 创建并绑定一个新的多选表
     *
     * @see #createMulBDTable(String)
     */
    default public MulBaseDataTableMeta createAndBindMulBDTable(String tableName) {
        // The created table is returned even when it could not be bound, for example when
        // getBoundMulBDTable returns null; a null table is never added.
        MulBaseDataTableMeta tableMeta = createMulBDTable(tableName);
        // Binding sticks only if the getter returns the owner's own list rather than a copy, and
        // that list must accept additions.
        final List<MulBaseDataTableMeta> mbdTables = getBoundMulBDTable();
        if (tableMeta != null && mbdTables != null) {
            mbdTables.add(tableMeta);
        }
        return tableMeta;
    }

    /**
     * 创建并绑定一个新的附件表
     *
     * @see #createAttachmentTable(String)
     */
    default public AttchmentTableMeta createAndBindAttachmentTable(String tableName) {
        // Follows the same rules as createAndBindMulBDTable, using the attachment create method
        // and the attachment list.
        AttchmentTableMeta tableMeta = createAttachmentTable(tableName);
        final List<AttchmentTableMeta> mbdTables = getBoundAttachmentTable();
        if (tableMeta != null && mbdTables != null) {
            mbdTables.add(tableMeta);
        }
        return tableMeta;
    }

    /**
     * 获取多选表集合
     */
    public List<MulBaseDataTableMeta> getBoundMulBDTable();

    /**
     * 获取附件表集合
     */
    public List<AttchmentTableMeta> getBoundAttachmentTable();
}
