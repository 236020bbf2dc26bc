/*
 * Maps entity fields onto free columns or tables of a wide table and records each choice as a
 * TableUsageInfo. bind picks the branch for the item's field kind, matches the field against
 * unlinked columns or tables supplied by MappingContext, writes the chosen column or table name
 * back into the field, and adds an ErrorInfo when nothing fits. getItemBindingInfo reads those
 * written names back to describe an existing binding. Column fit is decided by isTypeAcceptable on
 * the column plus a size check. The size check compares a numeric coefficient computed for the
 * column with one computed for the field. isCollectionType caches its reflective answer per class
 * name in a static map shared by all binders.
 */
package kd.bos.metadata.widetable;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.businessfield.BasedataPropField;
import kd.bos.metadata.entity.businessfield.IBasedataField;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.metadata.entity.commonfield.CheckBoxField;
import kd.bos.metadata.entity.commonfield.DateRangeField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.MuliLangTextField;
import kd.bos.metadata.entity.commonfield.RadioField;
import kd.bos.metadata.entity.commonfield.TimeRangeField;
import kd.bos.metadata.exception.ErrorInfo;
import kd.bos.metadata.widetable.table.AttchmentTableMeta;
import kd.bos.metadata.widetable.table.MulBaseDataTableMeta;
import kd.bos.metadata.widetable.table.WideTableBase;
import kd.bos.metadata.widetable.table.column.DateRangeStartColumn;
import kd.bos.metadata.widetable.table.column.TimeRangeStartColumn;
import kd.bos.metadata.widetable.table.column.WideTableColumn;
import kd.bos.mservice.svc.attach.IAttachmentField;

/**
 * 宽表字段映射抽象类
 *
 */
public abstract class AbstractWideFieldBinder {

    /**
     * Cache from item class name to its collection answer, so the generic-type inspection runs
     * once per class rather than once per item.
     */
    private static Map<String, Boolean> collectTypes = new HashMap<>();

    /**
     * 排除类型检查方法
     * true 表示字段类型不做映射
     * false 表示字段类型需要映射
     */
    public boolean isTypeIgnored(MappingContext context, EntityItem<?> item) {
        // Basedata property fields, radio fields, and basedata fields with a blank base entity id
        // are never mapped; every other item type is left to the binder.
        if (item instanceof BasedataPropField
                || (item instanceof RadioField)
                || (item instanceof IBasedataField && StringUtils.isBlank(((IBasedataField) item).getBaseEntityId()))) {
            return true;
        }
        return false;
    }

    protected boolean isCollectionType(EntityItem<?> item) {
        // Multi-basedata fields and entities are collections without any reflection; only other
        // item types reach the cache and the generic-superclass inspection below.
        if (item instanceof MulBasedataField || item instanceof Entity) {
            return true;
        }
        Boolean result = collectTypes.get(item.getClass().getName());
        if (result != null) {
            return result;
        }
        result = false;
        Type genericType = item.getClass().getGenericSuperclass();
        // Caps the climb up the class hierarchy at 20 levels; it also stops at EntityItem or when
        // the superclass runs out.
        int max = 20;
        Class current = item.getClass();
        while (max > 0 && !(genericType instanceof ParameterizedType) && current != EntityItem.class && current != null) {
            genericType = current.getGenericSuperclass();
            current = current.getSuperclass();
            max--;
        }
        if (genericType instanceof ParameterizedType) {
            ParameterizedType pt = (ParameterizedType) genericType;
            Type[] typeArgs = pt.getActualTypeArguments();
            if (typeArgs.length > 0) {
                // Only the first type argument decides the answer; a parameterized superclass with
                // no type arguments counts as not a collection.
                result = (typeArgs[0] instanceof Class && ICollectionProperty.class.isAssignableFrom((Class<?>) typeArgs[0]));
            } else {
                result = false;
            }
        }
        // Both true and false answers are stored, so later items of the same class return straight
        // from the cache.
        collectTypes.put(item.getClass().getName(), result);
        return result;
    }

    /**
     * 获取之前绑定信息
     */
    protected TableUsageInfo getItemBindingInfo(EntityItem item, Entity parent) {
        // Combines three independent readings of names already on the item. The flag, the table
        // and the column list can therefore disagree, for example a date range field with only a
        // start name gives false with one column.
        boolean isBinding = hasBinding(item);
        String tableName = getEntityTable(item, parent);
        List<String> cols = getEntityColumn(item, parent);
        return new TableUsageInfo(isBinding, tableName, cols);
    }

    /**
     * 排序字段列表
     */
    protected List<EntityItem> sort(List<EntityItem> items) {
        // Returns the given list unchanged, so items are bound in the order the caller supplied.
        return items;
    }

    /**
     * 字段绑定
     */
    protected TableUsageInfo bind(MappingContext context, EntityItem item, WideTableBase parent, List<ErrorInfo> errorInfos) {
        // Stays null for items that are not fields, such as entities; those produce neither a
        // usage record nor an error.
        TableUsageInfo usageInfo = null;
        //多语字段的特殊处理
        if (item instanceof MuliLangTextField) {
            usageInfo = bindMuliLangTextField(context, (MuliLangTextField) item, parent, errorInfos);
        } else if (item instanceof IAttachmentField && item instanceof MulBasedataField) {
            usageInfo = bindAttachmentField(context, (MulBasedataField) item, parent, errorInfos);
        } else if (item instanceof MulBasedataField) {
            usageInfo = bindMulBasedataField(context, (MulBasedataField) item, parent, errorInfos);
        } else if (item instanceof DateRangeField) {
            usageInfo = bindDateRangeField(context, (DateRangeField) item, parent, errorInfos);
        } else if (item instanceof TimeRangeField) {
            usageInfo = bindTimeRangeField(context, (TimeRangeField) item, parent, errorInfos);
        } else if (item instanceof Field) {
            // An empty list of unlinked columns means the parent table has no spare column at all,
            // which produces the "field limit reached" error rather than the "no suitable mapping"
            // error.
            List<WideTableColumn> columns = context.getUnLinkedColumns(parent.getName());
            if (!columns.isEmpty()) {
                boolean success = false;
                for (WideTableColumn column : columns) {
                    // Skips system columns and any column whose name does not start with FK_,
                    // ignoring case, so only FK_-prefixed user columns are candidates.
                    if (isInnerColumn(column)) {
                        continue;
                    }
                    // The first candidate that accepts the type and is large enough wins. The
                    // field's name is set to that column, so hasBinding and getEntityColumn report
                    // it later.
                    if (column.isTypeAcceptable((Field) item) && isMatchingCoefficient(column, (Field) item)) {
                        ((Field) item).setFieldName(column.getName());
                        List<String> colnames = new ArrayList<String>(3);
                        Collections.addAll(colnames, (column.getName()));
                        // The usage record names the parent table and exactly one column.
                        usageInfo = new TableUsageInfo(true, parent.getName(), colnames);
                        success = true;
                        break;
                    }
                }
                if (!success) {
                    ErrorInfo info = new ErrorInfo();
                    info.setItemId(item.getId());
                    info.setPropertyName("FieldName");
                    info.setType("entity");
                    info.setLevel(ErrorInfo.LEVEL_ERROR);
                    info.setError(getErrorMessage(item.getKey()));
                    errorInfos.add(info);
                }
            } else {
                ErrorInfo info = new ErrorInfo();
                info.setItemId(item.getId());
                info.setPropertyName("FieldName");
                info.setType("entity");
                info.setLevel(ErrorInfo.LEVEL_ERROR);
                info.setError(ResManager.loadKDString("字段已达上限，请删除字段  %s。", "AbstractWideFieldBinder_0", "bos-metadata", item.getKey()));
                errorInfos.add(info);
            }
        }
        return usageInfo;
    }

    private String getErrorMessage(String key) {
        return ResManager.loadKDString("字段 %s 无合适宽表字段映射，无法进行存储。", "AbstractWideFieldBinder_1", "bos-metadata", key);
    }

    /**
     * Multi-language text is stored in the parent's locale table rather than the main table. A
     * parent that does not implement IAssociatedTableSupport therefore always yields the mapping
     * error.
     */
    private TableUsageInfo bindMuliLangTextField(MappingContext context, MuliLangTextField item, WideTableBase parent, List<ErrorInfo> errorInfos) {
        TableUsageInfo tableUsageInfo = null;
        boolean success = false;
        if (parent instanceof IAssociatedTableSupport) {
            String tableName = ((IAssociatedTableSupport) parent).getLocaleTableName();
            List<WideTableColumn> columns = context.getUnLinkedColumns(tableName);
            for (Iterator<WideTableColumn> iterator = columns.iterator(); iterator.hasNext(); ) {
                WideTableColumn cur = iterator.next();
                if (isInnerColumn(cur)) {
                    continue;
                }
                if (cur.isTypeAcceptable(item) && isMatchingCoefficient(cur, item)) {
                    success = true;
                    item.setFieldName(cur.getName());
                    List<String> colnames = new ArrayList<String>(3);
                    Collections.addAll(colnames, (cur.getName()));
                    tableUsageInfo = new TableUsageInfo(true, tableName, colnames);
                    // Takes the chosen column out of the list that was being iterated, which is
                    // why the loop uses an explicit iterator instead of a for-each.
                    iterator.remove();
                    break;
                }
            }
        }
        if (!success) {
            ErrorInfo info = new ErrorInfo();
            info.setItemId(item.getId());
            info.setPropertyName("FieldName");
            info.setType("entity");
            info.setLevel(ErrorInfo.LEVEL_ERROR);
            info.setError(getErrorMessage(item.getKey()));
            errorInfos.add(info);
        }
        return tableUsageInfo;
    }

    /**
     * Attachment fields bind to a whole table, not a column: the first attachment table bound to
     * the parent that is also still unlinked in the context.
     */
    private TableUsageInfo bindAttachmentField(MappingContext context, MulBasedataField item, WideTableBase parent,
                                               List<ErrorInfo> errorInfos) {
        boolean success = false;
        TableUsageInfo tableUsageInfo = null;
        if (parent instanceof IAssociatedTableSupport) {
            List<AttchmentTableMeta> tables = ((IAssociatedTableSupport) parent).getBoundAttachmentTable();
            List<WideTableBase> unlinks = context.getUnLinkedTable();
            // Names on both sides are lowercased so the match ignores case; the lowercased name is
            // also what gets stored on the field.
            Set<String> tableNames = unlinks.stream().map(t -> t.getName().toLowerCase()).collect(Collectors.toSet());
            for (AttchmentTableMeta table : tables) {
                //需要小写一下
                String lowerName = table.getName().toLowerCase();
                if (tableNames.contains(lowerName)) {
                    item.setTableName(lowerName);
                    success = true;
                    // An empty column list marks a table-level binding.
                    tableUsageInfo = new TableUsageInfo(true, lowerName, Collections.emptyList());
                    break;
                }
            }
        }
        if (!success) {
            ErrorInfo info = new ErrorInfo();
            info.setItemId(item.getId());
            info.setPropertyName("FieldName");
            info.setType("entity");
            info.setLevel(ErrorInfo.LEVEL_ERROR);
            info.setError(ResManager.loadKDString("字段 %s 无合适宽表字段映射，无法进行存储。",
                    "AbstractWideFieldBinder_1", "bos-metadata",
                    item.getKey()));
            errorInfos.add(info);
        }
        return tableUsageInfo;
    }

    /**
     * Like the attachment case, but a candidate table must also have an FBASEDATAID column whose
     * database type equals the field's. For example, a BIGINT field cannot use a table with a
     * VARCHAR FBASEDATAID even if the table is bound to the parent.
     */
    private TableUsageInfo bindMulBasedataField(MappingContext context, MulBasedataField item, WideTableBase parent,
                                                List<ErrorInfo> errorInfos) {
        boolean success = false;
        TableUsageInfo tableUsageInfo = null;
        if (parent instanceof IAssociatedTableSupport) {
            List<MulBaseDataTableMeta> tables = ((IAssociatedTableSupport) parent).getBoundMulBDTable();
            List<WideTableBase> unlinks = context.getUnLinkedTable();
            Set<String> tableNames = unlinks.stream()
                    .filter(t -> t instanceof MulBaseDataTableMeta && ((MulBaseDataTableMeta) t).isTypeAcceptable(item))
                    .map(t -> t.getName().toLowerCase()).collect(Collectors.toSet());
            for (MulBaseDataTableMeta table : tables) {
                //需要小写一下
                String lowerName = table.getName().toLowerCase();
                if (tableNames.contains(lowerName)) {
                    item.setTableName(lowerName);
                    success = true;
                    tableUsageInfo = new TableUsageInfo(true, lowerName, Collections.emptyList());
                    break;
                }
            }
        }
        if (!success) {
            ErrorInfo info = new ErrorInfo();
            info.setItemId(item.getId());
            info.setPropertyName("FieldName");
            info.setType("entity");
            info.setLevel(ErrorInfo.LEVEL_ERROR);
            info.setError(ResManager.loadKDString("字段 %s 无合适宽表字段映射，无法进行存储。",
                    "AbstractWideFieldBinder_1", "bos-metadata",
                    item.getKey()));
            errorInfos.add(info);
        }
        return tableUsageInfo;
    }

    /**
     * Needs a DateRangeStartColumn among the parent's unlinked columns. The start name comes from
     * that column and the end name from the column it pairs with, and both go into the usage
     * record.
     */
    private TableUsageInfo bindDateRangeField(MappingContext context, DateRangeField item, WideTableBase parent, List<ErrorInfo> errorInfos) {
        boolean success = false;
        List<WideTableColumn> cols = context.getUnLinkedColumns(parent.getName());
        TableUsageInfo tableUsageInfo = null;
        for (WideTableColumn col : cols) {
            if (col instanceof DateRangeStartColumn) {
                item.setStartDateFieldName(col.getName());
                item.setEndDateFieldName(((DateRangeStartColumn) col).getEnd().getName());
                tableUsageInfo = new TableUsageInfo(true, parent.getName(), Arrays.asList(item.getStartDateFieldName(), item.getEndDateFieldName()));
                success = true;
            }
        }
        if (!success) {
            ErrorInfo info = new ErrorInfo();
            info.setItemId(item.getId());
            info.setPropertyName("FieldName");
            info.setType("entity");
            info.setLevel(ErrorInfo.LEVEL_ERROR);
            info.setError(getErrorMessage(item.getKey()));
            errorInfos.add(info);
        }
        return tableUsageInfo;
    }

    /**
     * Same scheme as the date range binding, using TimeRangeStartColumn and its paired end column.
     */
    private TableUsageInfo bindTimeRangeField(MappingContext context, TimeRangeField item, WideTableBase parent, List<ErrorInfo> errorInfos) {
        boolean success = false;
        List<WideTableColumn> cols = context.getUnLinkedColumns(parent.getName());
        TableUsageInfo tableUsageInfo = null;
        for (WideTableColumn col : cols) {
            if (col instanceof TimeRangeStartColumn) {
                item.setStartDateFieldName(col.getName());
                item.setEndDateFieldName(((TimeRangeStartColumn) col).getEnd().getName());
                tableUsageInfo = new TableUsageInfo(true, parent.getName(), Arrays.asList(item.getStartDateFieldName(), item.getEndDateFieldName()));
                success = true;
            }
        }
        if (!success) {
            ErrorInfo info = new ErrorInfo();
            info.setItemId(item.getId());
            info.setPropertyName("FieldName");
            info.setType("entity");
            info.setLevel(ErrorInfo.LEVEL_ERROR);
            info.setError(getErrorMessage(item.getKey()));
            errorInfos.add(info);
        }
        return tableUsageInfo;
    }

    /**
     * Null-safe form of the same type-and-size test that bind applies, for callers outside this
     * class.
     */
    protected boolean isColumnMatched(Field<?> item, WideTableColumn column) {
        if (item == null || column == null) {
            return false;
        }
        if (column.isTypeAcceptable(item) && isMatchingCoefficient(column, item)) {
            return true;
        }
        return false;
    }

    /**
     * A binding exists when the name the binder would have written is present. Range fields need
     * both the start and the end name; non-field items never count as bound.
     */
    private boolean hasBinding(EntityItem item) {
        if (item instanceof MulBasedataField) {
            return StringUtils.isNotBlank(((MulBasedataField) item).getTableName());
        } else if (item instanceof DateRangeField) {
            return StringUtils.isNotBlank(((DateRangeField) item).getStartDateFieldName())
                    && StringUtils.isNotBlank(((DateRangeField) item).getEndDateFieldName());
        } else if (item instanceof TimeRangeField) {
            return StringUtils.isNotBlank(((TimeRangeField) item).getStartDateFieldName())
                    && StringUtils.isNotBlank(((TimeRangeField) item).getEndDateFieldName());
        } else if (item instanceof Field) {
            return StringUtils.isNotBlank(((Field) item).getFieldName());
        }
        return false;
    }

    /**
     * Multi-basedata fields use their own table name. Multi-language fields use the parent table
     * name with _L appended, for example T_ORDER gives T_ORDER_L. All other items use the parent
     * table.
     */
    private String getEntityTable(EntityItem item, Entity parent) {
        if (item instanceof MulBasedataField) {
            return ((MulBasedataField) item).getTableName();
        } else if (item instanceof MuliLangTextField) {
            return parent.getTableName() + "_L";
        }
        return parent.getTableName();
    }

    /**
     * Collects only non-blank names, so the list holds zero to two entries and is empty for items
     * without a column binding.
     */
    private List<String> getEntityColumn(EntityItem item, Entity parent) {
        List<String> list = new ArrayList<String>(3);
        if (item instanceof DateRangeField) {
            String sColumn = ((DateRangeField) item).getStartDateFieldName();
            String eColumn = ((DateRangeField) item).getEndDateFieldName();
            if (StringUtils.isNotBlank(sColumn)) {
                list.add(sColumn);
            }
            if (StringUtils.isNotBlank(eColumn)) {
                list.add(eColumn);
            }
        } else if (item instanceof TimeRangeField) {
            String sColumn = ((TimeRangeField) item).getStartDateFieldName();
            String eColumn = ((TimeRangeField) item).getEndDateFieldName();
            if (StringUtils.isNotBlank(sColumn)) {
                list.add(sColumn);
            }
            if (StringUtils.isNotBlank(eColumn)) {
                list.add(eColumn);
            }
        } else if (item instanceof Field) {
            String fieldName = ((Field) item).getFieldName();
            if (StringUtils.isNotBlank(fieldName)) {
                list.add(fieldName);
            }
        }
        return list;
    }

    /**
     * Two DECIMALs must fit on both axes. A DECIMAL(23,10) column takes a (18,6) field but not a
     * (20,12) field, because the column's scale 10 is below 12.
     */
    private boolean isMatchingCoefficient(WideTableColumn column, Field field) {
        if (column.getFieldDBType() == java.sql.Types.DECIMAL && field.getFieldDBType() == java.sql.Types.DECIMAL) {
            return column.getPrecision() >= field.getPrecision() && column.getScale() >= field.getScale();
        }
        // Otherwise the column's coefficient must be at least the field's. A 100-length text
        // column takes a 50-length field, and an INTEGER column (32) rejects a BIGINT field (64).
        return getMatchingCoefficient(column) - getMatchingCoefficient(field) >= 0;
    }

    private int getMatchingCoefficient(WideTableColumn column) {
        switch (column.getFieldDBType()) {
            case java.sql.Types.BIGINT:
                return 64;
            case java.sql.Types.DECIMAL:
                // Column precision times 100 plus scale, so DECIMAL(23,10) gives 2310, which
                // exceeds the 32 or 64 of any integer field.
                return column.getPrecision() * 100 + column.getScale();
            case java.sql.Types.INTEGER:
                return 32;
            case java.sql.Types.DATE:
            case java.sql.Types.TIMESTAMP:
                return 6;
            default:
                // Text and other column types are compared by their declared length.
                return column.getFieldLen();
        }
    }

    private boolean isInnerColumn(WideTableColumn column) {
        return column.isSysColumn() || !StringUtils.startsWithIgnoreCase(column.getName(), "FK_");
    }

    private int getMatchingCoefficient(Field field) {
        int fieldType = field.getFieldDBType();
        // Date ranges are sized as DATE (6), time ranges as INTEGER (32), and checkboxes and
        // radios as CHAR (1), whatever database type the field itself reports.
        if (field instanceof DateRangeField) {
            fieldType = java.sql.Types.DATE;
        } else if (field instanceof TimeRangeField) {
            fieldType = java.sql.Types.INTEGER;
        } else if (field instanceof CheckBoxField || field instanceof RadioField) {
            fieldType = java.sql.Types.CHAR;
        }
        switch (fieldType) {
            case java.sql.Types.BIGINT:
                return 64;
            case java.sql.Types.DECIMAL:
                // Field precision times 100 minus 99 times scale. A DECIMAL(23,10) field gives
                // 2300 - 990 = 1310, so a BIGINT column (64) rejects it.
                return 100 * field.getPrecision() - 99 * field.getScale();
            case java.sql.Types.INTEGER:
                return 32;
            case java.sql.Types.DATE:
            case java.sql.Types.TIMESTAMP:
                return 6;
            case java.sql.Types.CHAR:
                // A one-character value, so a checkbox or radio fits any column whose coefficient
                // is at least 1.
                return 1;
            default:
                return field.getFieldLen();
        }
    }
}
