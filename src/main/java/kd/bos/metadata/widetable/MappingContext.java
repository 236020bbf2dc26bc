/*
 * Carries the state of one entity-to-wide-table mapping run: the entity metadata, the full table
 * set, the live map of still-free tables and per-table usage records keyed by table name, ignoring
 * case. WideTableMapper builds it once and passes it to the field binder. The binder reads free
 * columns here, while the mapper adds used columns to the same TableUsageInfo objects, so later
 * lookups see earlier bindings.
 */
package kd.bos.metadata.widetable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.collect.BosCaseInsensitiveMap;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.widetable.table.WideTableBase;
import kd.bos.metadata.widetable.table.column.WideTableColumn;

/**
 * 此类只在某一次动态表确定中传递参数用
 */
public final class MappingContext {

    private EntityMetadata metadata;

    private WideTableCollection tables;


    private Map<String, WideTableBase> unLinked; // 从统一的(含动态字段）表中获取，从中删除已经分配的表，剩余未用表

    private Map<String, TableUsageInfo> usageInfoMap;

    public MappingContext(EntityMetadata metadata,WideTableCollection tables,
                          Map<String, WideTableBase> unLinked,Collection<TableUsageInfo> usageInfos){
        this.usageInfoMap = new BosCaseInsensitiveMap();
        this.metadata = metadata;
        this.tables = tables;
        this.unLinked = unLinked;
        if(usageInfos != null){
            // A later record with the same name, ignoring case, replaces an earlier one.
            usageInfos.forEach(t -> usageInfoMap.put(t.getTableName(),t));
        }
    }

    public EntityMetadata getMetadata(){
        return  metadata;
    }

    public List<WideTableBase> getUnLinkedTable(){
        // Returns a copy of the values, so the caller's list does not change when the mapper later
        // removes tables from the shared map.
        return new ArrayList<>(unLinked.values());
    }

    public TableUsageInfo getUsageInfo(String tableName){
        return usageInfoMap.get(tableName);
    }

    public void addUsageInfo(TableUsageInfo tableInfo){
        usageInfoMap.put(tableInfo.getTableName(),tableInfo);
    }

    /**
     * 取表中尚未被占用的动态列，按列名排序
     */
    public List<WideTableColumn> getUnLinkedColumns(String tableName){
        TableUsageInfo usageInfo = this.usageInfoMap.get(tableName);
        WideTableBase tableBase = tables.getTable(tableName);
        List<WideTableColumn> cols = tableBase.getDynamicColumns();
        List<WideTableColumn> result = new ArrayList<>(cols);
        if(usageInfo.getColumns() != null){
            // Removal goes through a case-insensitive map, so with dynamic columns C, A, B and
            // used column "b" the result is A, C; the name sort itself is case-sensitive. A usage
            // record and a table must both exist for tableName.
            Map<String,WideTableColumn> colMap = new BosCaseInsensitiveMap(cols.size());
            cols.forEach(t->colMap.put(t.getName(),t));
            usageInfo.getColumns().forEach(t->colMap.remove(t));
            result = new ArrayList<>(colMap.values());
        }
        if(result != null){
            try {
                Collections.sort(result,( o1, o2) ->{
                   return o1.getName().compareTo(o2.getName());
                });
            }catch (Exception ex){ }
        }
        return result;
    }

}
