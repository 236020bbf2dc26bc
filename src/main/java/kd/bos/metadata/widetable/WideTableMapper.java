/*
 * Assigns wide tables and columns to a stored entity tree before its metadata is saved. The
 * constructor marks tables already named by entities as taken and shares its free-table map with a
 * MappingContext. run then walks the tree from the root, giving each entity a free table of
 * acceptable type, recording fields that already carry bindings and letting the field binder place
 * the rest. Problems are gathered as ErrorInfo objects rather than thrown, and the free-table
 * state is consumed, so one mapper serves a single run.
 */
package kd.bos.metadata.widetable;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.collect.BosCaseInsensitiveMap;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.IWideTableMainEntity;
import kd.bos.metadata.entity.businessfield.BasedataPropField;
import kd.bos.metadata.entity.commonfield.RadioField;
import kd.bos.metadata.exception.ErrorInfo;
import kd.bos.metadata.widetable.table.WideTableBase;
import kd.bos.metadata.widetable.table.column.WideTableColumn;

/**
 * 进行实体到表的字段映射
 *
 * 作用于保存元数据前的最后一次
 */
public class WideTableMapper {

    private WideTableCollection tables;

    private EntityMetadata metadata;

    private List<ErrorInfo> errorInfos = new ArrayList<>(10);

    /**
     * Tables still free to hand to an entity without a table name; the same map object goes to the
     * context, and entries are removed as tables get used.
     */
    private Map<String, WideTableBase> accessTables = new BosCaseInsensitiveMap(10);

    private AbstractWideFieldBinder fieldBinder;

    private Map<String,Boolean> collectTypes = new HashMap<>();

    private MappingContext context;

    private boolean isCollectionType(EntityItem<?> item){
        // Results are cached per class name, so the generic-type inspection runs once per item
        // class.
        Boolean result = collectTypes.get(item.getClass().getName());
        if(result != null){
            return result;
        }

        result = false;

        Type genericType = item.getClass().getGenericSuperclass();
        int max = 20;
        Class current = item.getClass();
        while (max >0 && !(genericType instanceof ParameterizedType)
                && current != EntityItem.class && current != null) {
            genericType = current.getClass().getGenericSuperclass();
            current = current.getSuperclass();
            max--;
        }

        if(genericType instanceof ParameterizedType){
            ParameterizedType pt = (ParameterizedType) genericType;
            Type[] typeArgs = pt.getActualTypeArguments();
            if(typeArgs.length > 0) {
                result =  typeArgs[0] instanceof ICollectionProperty;
            }else{
                result = false;
            }
        }
        collectTypes.put(item.getClass().getName(), result);
        return result;
    }

    public WideTableMapper(WideTableCollection tables, EntityMetadata metadata) {
        this.tables = tables;
        this.metadata = metadata;
        metadata.createIndex();

        // Every configured table starts with an unbound, empty usage record.
        Map<String, TableUsageInfo> usageInfoMap = new BosCaseInsensitiveMap(10);
        for (WideTableBase it : tables.getTables()) {
            this.accessTables.put(it.getName(), it);
            usageInfoMap.put(it.getName(),new TableUsageInfo(false,it.getName()));
        }

        // 已指定表名的实体占用对应的表
        metadata.getEntitys().forEach(t -> {
                    // An entity that already names its table removes that table from the free
                    // pool, so no other entity is given it.
                    if (StringUtils.isNotBlank(t.getTableName())) {
                        this.accessTables.remove(t.getTableName());
                        usageInfoMap.getOrDefault(t.getTableName(),new TableUsageInfo(true,t.getTableName())).setBinding(true);
                    }
                }

        );
        this.fieldBinder = new DefaultWideFieldBinder();
        this.context = new MappingContext(metadata,tables,accessTables,usageInfoMap.values());
    }

    /**
     * Must be called before run, since apply consults the binder for every field.
     */
    public void setCustomFieldBinder(AbstractWideFieldBinder binder) {
        this.fieldBinder = binder;
    }

    public List<ErrorInfo> run() {
        // Only a root that implements IWideTableMainEntity and reports isStore is mapped;
        // otherwise the empty error list is returned.
        if (metadata != null && metadata.getRootEntity() instanceof IWideTableMainEntity
                && ((IWideTableMainEntity) metadata.getRootEntity()).isStore()) {
            //如果是存储实体
            int max = 10;
            // Starting at 10, each nesting step passes one less, so the root and ten levels below
            // it are mapped; an entity reached at level -1 is skipped without an error.
            apply(metadata.getRootEntity(), null, max);

        }

        return errorInfos;
    }

    private void apply(Entity entity, WideTableBase parent, int level) {
        if (level < 0) {
            return;
        }

        WideTableBase current = null;
        // An entity without a table name takes the first free table whose isTypeAcceptable accepts
        // its class, in the free map's iteration order. The chosen table leaves the pool, so later
        // entities cannot take it.
        if (StringUtils.isBlank(entity.getTableName())) {
            // 逐个找到剩下的表中第一个可用的进行映射
            for (Map.Entry<String, WideTableBase> it : accessTables.entrySet()) {
                if (it.getValue().isTypeAcceptable(entity.getClass())) {
                    current = it.getValue();
                    break;
                }
            }
            if (current != null) {
                entity.setTableName(current.getName());
                accessTables.remove(current.getName());
            }
        } else {
            // A named table is looked up in the full set, so it is used even if it is no longer
            // free; an unknown name gives null and the error below.
            current = tables.getTable(entity.getTableName());
        }

        // Without a table, neither the entity's fields nor its sub-entities are visited.
        if (current == null) {
            ErrorInfo info = new ErrorInfo();
            info.setItemId(entity.getId());
            info.setPropertyName("TableName");
            info.setType("entity");
            info.setLevel(ErrorInfo.LEVEL_ERROR);
            info.setError(ResManager.loadKDString("当前实体 %s 无合适宽表映射，无法进行存储，请减少实体数量。", "WideTableMapper_0", "bos-metadata", entity.getKey()));
            this.errorInfos.add(info);
            return;
        }

        List<EntityItem<?>> entityItems = entity.getItems();
        if (entityItems == null || entityItems.isEmpty()) {
            return;
        }

        List<Entity> subEntities = new ArrayList<>(10);
        List<EntityItem> todoFields = new ArrayList<>(10);
        List<EntityItem> outOfTablesFields = new ArrayList<>(10);

        for (EntityItem<?> entityItem : entityItems) {
            // Sub-entities are deferred until this entity's own fields are placed.
            if (entityItem instanceof Entity) {
                subEntities.add((Entity) entityItem);
                continue;
            }

            if ((entityItem instanceof BasedataPropField)
                    || (entityItem instanceof RadioField)
                    || fieldBinder.isTypeIgnored(context, entityItem)) {
                continue;
            }

            // 取字段当前的绑定信息
            TableUsageInfo info = fieldBinder.getItemBindingInfo(entityItem, entity);
            // A bound collection field claims a whole table and is reported if that table is no
            // longer free. Other bound fields are reported when one of their columns is already
            // recorded as used on that table, once per clashing column.
            if (info.isBinding()) {
                boolean collectionProp = fieldBinder.isCollectionType(entityItem);
                if (collectionProp) {
                    String tableName = info.getTableName();
                    if (StringUtils.isNotBlank(tableName)) {
                        // 表已被占用或不在可用表中
                        if (accessTables.remove(tableName) == null) {
                            outOfTablesFields.add(entityItem);
                        }
                    }
                } else {
                    TableUsageInfo tableUsageInfo = this.context.getUsageInfo(info.getTableName());
                    if ((tableUsageInfo != null) && (info.getColumns() != null) && !tableUsageInfo.getColumns().isEmpty()) {
                        for (String it : info.getColumns()) {
                            // 列已被占用
                            if (tableUsageInfo.getColumns().contains(it)) {
                                outOfTablesFields.add(entityItem);
                            }
                        }
                    }
                }
            } else {
                todoFields.add(entityItem);
            }

            // Existing bindings are recorded even when reported, so the binder will not hand out
            // those columns again; a table unknown to the context gets a new bound record.
            if (StringUtils.isNotBlank(info.getTableName())) {
                TableUsageInfo tableUsageInfo = this.context.getUsageInfo(info.getTableName());
                if (tableUsageInfo == null) {
                    tableUsageInfo = new TableUsageInfo(true, info.getTableName(), new ArrayList<>());
                    this.context.addUsageInfo(tableUsageInfo);
                }
                tableUsageInfo.addColumns(info.getColumns());
            }
        }

        if (!outOfTablesFields.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            // Names are joined as name(key) with a full-width comma, e.g. Amount(amt)，Qty(qty).
            builder.append(String.format("%s(%s)", outOfTablesFields.get(0).getName(), outOfTablesFields.get(0).getKey()));
            for (int i = 1; i < outOfTablesFields.size(); i++) {
                builder.append(String.format("，%s(%s)", outOfTablesFields.get(i).getName(), outOfTablesFields.get(i).getKey()));
            }

            ErrorInfo info = new ErrorInfo();
            info.setItemId(entity.getId());
            info.setPropertyName("FieldName");
            info.setType("entity");
            info.setLevel(ErrorInfo.LEVEL_ERROR);
            info.setError(ResManager.loadKDString("实体 %1$s 上字段 %2$s 映射的宽表字段不存在，请删除后重新添加。", "WideTableMapper_1", "bos-metadata", entity.getName(), builder));
            this.errorInfos.add(info);
        }

        // New binding starts only after all existing bindings are recorded, in the order the
        // binder's sort returns.
        todoFields = fieldBinder.sort(todoFields);

        List<ErrorInfo> bindErrorInfos = new ArrayList<>(10);
        for (EntityItem<?> entityItem : todoFields) {

            TableUsageInfo bindInfo = fieldBinder.bind(context, entityItem, current, bindErrorInfos);
            if (bindInfo != null) {
                // A successful bind removes its table from the free pool and adds its columns to
                // that table's usage record.
                this.accessTables.remove(bindInfo.getTableName());
                TableUsageInfo tableUsageInfo = this.context.getUsageInfo(bindInfo.getTableName());
                tableUsageInfo.addColumns(bindInfo.getColumns());
            }
            if (!bindErrorInfos.isEmpty()) {
                errorInfos.addAll(bindErrorInfos);
                // The scratch list is cleared after copying, so no error is added twice.
                bindErrorInfos.clear();
            }
        }

        for (Entity other : subEntities) {
            // 子层不和当前层次共用已占用表
            --level;
            apply(other, current, level);
            ++level;
        }
    }

}
