/*
 * Turns an entry field layout into a report column. It picks a builder class name from a static
 * table keyed by the field's exact class name, gets that builder from TypesContainer, and lets the
 * builder fill the column. Unlisted field classes fall to the "default" entry, the plain
 * ReportColumnBuilder. setFieldType can change the table at runtime, and every later lookup sees
 * the change. The create*Column helpers skip the table and build a column directly from a caption,
 * a field key and a fixed type string.
 */
package kd.bos.metadata.entity.report;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.report.ComboReportColumn;
import kd.bos.entity.report.DateTimeReportColumn;
import kd.bos.entity.report.DecimalReportColumn;
import kd.bos.entity.report.MulComboReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ReportColumnFactory {
    
    /**
     * Throws to stop instantiation; the class is used only through static members.
     */
    private ReportColumnFactory() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Values are builder class names, not instances. Numeric kinds such as IntegerField, QtyField,
     * FormulaField and ExchangeRateField all go to DecimalReportColumnBuilder. Choice kinds such
     * as BillStatusField and RadioGroupField go to ComboReportColumnBuilder.
     */
    private static Map<String, String> fieldTypeMap = new HashMap<>();

    /**
     * Read and written only through the two static accessors below; createReportColumnBuilder
     * reads its own per-thread flag from ThreadCache instead.
     */
    private static boolean isQueryDataSource = false;

    static {
        String commonPrefix = "kd.bos.metadata.entity.commonfield.";
        String bussinessPrefix = "kd.bos.metadata.entity.businessfield.";

        fieldTypeMap.put(commonPrefix + "MulComboField", MulComboReportColumnBuilder.class.getName());
        fieldTypeMap.put(commonPrefix + "ComboField", ComboReportColumnBuilder.class.getName());
        fieldTypeMap.put(commonPrefix + "RadioOptGroupField", RadioOptGroupReportColumnBuilder.class.getName());
        fieldTypeMap.put(commonPrefix + "CheckBoxGroupField", CheckBoxGroupReportColumnBuilder.class.getName());
        fieldTypeMap.put(commonPrefix + "DecimalField", DecimalReportColumnBuilder.class.getName());
        fieldTypeMap.put(commonPrefix + "IntegerField", DecimalReportColumnBuilder.class.getName());
        fieldTypeMap.put(commonPrefix + "BigIntField", DecimalReportColumnBuilder.class.getName());
        fieldTypeMap.put(commonPrefix + "StepperField", DecimalReportColumnBuilder.class.getName());
        fieldTypeMap.put(commonPrefix + "FormulaField", DecimalReportColumnBuilder.class.getName());
        fieldTypeMap.put(bussinessPrefix + "QtyField", DecimalReportColumnBuilder.class.getName());
        fieldTypeMap.put(bussinessPrefix + "AmountField", DecimalReportColumnBuilder.class.getName());
        fieldTypeMap.put(bussinessPrefix + "PriceField", DecimalReportColumnBuilder.class.getName());
        fieldTypeMap.put(bussinessPrefix + "BaseUnitqtyField", DecimalReportColumnBuilder.class.getName());
        fieldTypeMap.put(bussinessPrefix + "ExchangeRateField", DecimalReportColumnBuilder.class.getName());        
        fieldTypeMap.put(bussinessPrefix + "ItemClassTypeField", ComboReportColumnBuilder.class.getName());
        fieldTypeMap.put(bussinessPrefix + "BillStatusField", ComboReportColumnBuilder.class.getName());
        fieldTypeMap.put(commonPrefix + "RadioGroupField", ComboReportColumnBuilder.class.getName());
        fieldTypeMap.put(commonPrefix + "AttachmentCountField", DecimalReportColumnBuilder.class.getName());
        fieldTypeMap.put(bussinessPrefix + "PrintCountField", DecimalReportColumnBuilder.class.getName());
        fieldTypeMap.put(commonPrefix + "TimeField", TimeReportColumnBuilder.class.getName());
        fieldTypeMap.put(commonPrefix + "DateField", DateTimeReportColumnBuilder.class.getName());
        fieldTypeMap.put(commonPrefix + "DateTimeField", DateTimeReportColumnBuilder.class.getName());
        // 多选基础资料类型
        fieldTypeMap.put(bussinessPrefix + "MulBasedataField", MulBasedataReportColumnBuilder.class.getName());
        
        // 电话类型
        fieldTypeMap.put(commonPrefix + "TelephoneField", TextReportColumnBuilder.class.getName());
        //图片列
        fieldTypeMap.put(commonPrefix + "PictureField", PictureReportColumnBuilder.class.getName());
        //辅助资料字段
        fieldTypeMap.put(bussinessPrefix + "FlexField", FlexReportColumnBuilder.class.getName());
        
        // Fallback used whenever a field class has no entry, and also forced for multi-select base
        // data outside query data sources.
        fieldTypeMap.put("default", ReportColumnBuilder.class.getName());
    }

    /**
     * The key is a field's fully qualified class name and the value a builder class name. An
     * existing key, "default" included, is overwritten. The value must name a ReportColumnBuilder
     * subclass, or the cast in createReportColumnBuilder fails.
     */
    public static void setFieldType(String key, String value) {
        fieldTypeMap.put(key, value);
    }

    /**
     * Returns the builder class name registered for the key, or null when there is none.
     */
    public static String getFieldType(String key) {
        return fieldTypeMap.get(key);
    }

    public static boolean isQueryDataSource() {
        return isQueryDataSource;
    }
    public static void setQueryDataSource(boolean isQueryDataSource) {
        ReportColumnFactory.isQueryDataSource = isQueryDataSource;
    }

    /**
     * Returns the finished column made by the chosen builder. Example: a field whose class is
     * kd.bos.metadata.entity.commonfield.IntegerField maps to DecimalReportColumnBuilder, so the
     * result is a DecimalReportColumn. A subclass of IntegerField has a different class name,
     * finds no entry and gets the default builder.
     */
    public static ReportColumn createReportColumnBuilder(EntryFieldAp field) {
        Field<?> f = field.getField();
        // Exact runtime class name, so inheritance plays no part in the lookup.
        String fieldType = f.getClass().getName();
        String className = fieldTypeMap.get(fieldType);
        if (className == null) {
            className = fieldTypeMap.get("default");
        }
        // A missing or non-Boolean thread cache value counts as false. A thread must therefore
        // have stored Boolean.TRUE under "isQueryDataSource" beforehand for multi-select base data
        // to keep its own builder.
        Boolean isQueryDataSource = (ThreadCache.get("isQueryDataSource") instanceof Boolean) ?
                (Boolean)ThreadCache.get("isQueryDataSource") : Boolean.FALSE;

        // 多选基础资料，非查询数据源时使用默认构建器
        if (f instanceof MulBasedataField && !isQueryDataSource) {
            className = fieldTypeMap.get("default");
        }
        
        // TypesContainer resolves the class name to an instance; the cast throws
        // ClassCastException if the registered class is not a ReportColumnBuilder.
        ReportColumnBuilder builder = (ReportColumnBuilder) TypesContainer.getOrRegisterSingletonInstance(className);

        return builder.createReportColumn(field);
    }

    /**
     * 创建普通文字列
     */
    public static ReportColumn createTextColumn(LocaleString caption, String fieldKey) {
        // Plain ReportColumn with type "text"; no builder or layout is involved, so only caption,
        // key and type are set.
        ReportColumn column = new ReportColumn();
        column.setCaption(caption);
        column.setFieldKey(fieldKey);
        column.setFieldType("text");
        return column;
    }

    /**
     * 创建整数数字列
     */
    public static ReportColumn createIntegerColumn(LocaleString caption, String fieldKey) {
        // Type "integer" on a plain ReportColumn, unlike the DecimalReportColumn that integer
        // fields get through createReportColumnBuilder.
        ReportColumn column = new ReportColumn();
        column.setCaption(caption);
        column.setFieldKey(fieldKey);
        column.setFieldType("integer");
        return column;
    }

    /**
     * 创建数字列
     */
    public static ReportColumn createDecimalColumn(LocaleString caption, String fieldKey, int scale) {
        // The scale is stored as given, with no range check here.
        DecimalReportColumn column = new DecimalReportColumn();
        column.setCaption(caption);
        column.setFieldKey(fieldKey);
        column.setScale(scale);
        column.setFieldType("decimal");
        return column;
    }

    /**
     * 创建金额列
     */
    public static ReportColumn createAmountColumn(LocaleString caption, String fieldKey, String currencyField) {
        // Same shape as createPriceColumn; only the type string "amount" differs.
        ReportColumn column = new ReportColumn();
        column.setCaption(caption);
        column.setFieldKey(fieldKey);
        column.setCurrencyField(currencyField);
        column.setFieldType("amount");
        return column;
    }

    /**
     * 创建价格列
     */
    public static ReportColumn createPriceColumn(LocaleString caption, String fieldKey, String currencyField) {
        ReportColumn column = new ReportColumn();
        column.setCaption(caption);
        column.setFieldKey(fieldKey);
        column.setCurrencyField(currencyField);
        column.setFieldType("price");
        return column;
    }

    /**
     * 创建普通下拉框列
     */
    public static ReportColumn createComboColumn(LocaleString caption, String fieldKey, int showStyle, List<ValueMapItem> comboItems) {
        // Single- and multi-select combo columns both use type "combofield"; only the column class
        // tells them apart. The item list is passed through as given.
        ComboReportColumn column = new ComboReportColumn();
        column.setCaption(caption);
        column.setFieldKey(fieldKey);
        column.setComboShowStyle(showStyle);
        column.setComboItems(comboItems);
        column.setFieldType("combofield");
        return column;
    }

    /**
     * 创建多选下拉框列
     */
    public static ReportColumn createMulComboColumn(LocaleString caption, String fieldKey, int showStyle, List<ValueMapItem> comboItems) {
        MulComboReportColumn column = new MulComboReportColumn();
        column.setCaption(caption);
        column.setFieldKey(fieldKey);
        column.setComboShowStyle(showStyle);
        column.setComboItems(comboItems);
        column.setFieldType("combofield");
        return column;
    }

    /**
     * 创建数量列
     */
    public static ReportColumn createQtyColumn(LocaleString caption, String fieldKey, String measureUnitField) {
        ReportColumn column = new ReportColumn();
        column.setCaption(caption);
        column.setFieldKey(fieldKey);
        column.setMeasureUnitField(measureUnitField);
        column.setFieldType("qty");
        return column;
    }

    /**
     * 创建普通基础资料列
     */
    public static ReportColumn createBaseDataColumn(LocaleString caption, String fieldKey, String entityId, String displayProp) {
        // Base data and flex columns are built the same way and differ only in type string,
        // "basedata" versus "flex".
        ReportColumn column = new ReportColumn();
        column.setCaption(caption);
        column.setFieldKey(fieldKey);
        column.setEntityId(entityId);
        column.setDisplayProp(displayProp);
        column.setFieldType("basedata");
        return column;
    }

    /**
     * 创建辅助资料基础列
     */
    public static ReportColumn createFlexColumn(LocaleString caption, String fieldKey, String entityId, String displayProp) {
        ReportColumn column = new ReportColumn();
        column.setCaption(caption);
        column.setFieldKey(fieldKey);
        column.setEntityId(entityId);
        column.setDisplayProp(displayProp);
        column.setFieldType("flex");
        return column;
    }

    /**
     * 创建基础资料属性列
     */
    public static ReportColumn createBaseDataPropColumn(LocaleString caption, String fieldKey, String refBasedataProp,
                                                             String displayProp, String fieldType) {
        // Unlike the other helpers, the type string comes from the caller and is set as passed,
        // null included.
        ReportColumn column = new ReportColumn();
        column.setCaption(caption);
        column.setFieldKey(fieldKey);
        column.setRefBasedataProp(refBasedataProp);
        column.setDisplayProp(displayProp);
        column.setFieldType(fieldType);
        return column;
    }

    /**
     * 创建日期列
     */
    public static ReportColumn createDateTimeColumn(LocaleString caption, String fieldKey, String mask) {
        // Uses DateTimeReportColumn, which carries the mask, with type "date", the same string
        // FieldTypeBuilder gives date fields.
        DateTimeReportColumn column = new DateTimeReportColumn();
        column.setCaption(caption);
        column.setFieldKey(fieldKey);
        column.setMask(mask);
        column.setFieldType("date");
        return column;
    }

}
