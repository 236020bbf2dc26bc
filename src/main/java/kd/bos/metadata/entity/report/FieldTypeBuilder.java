/*
 * Maps a field's fully qualified class name to a report column type string, such as "text",
 * "decimal" or "basedata", through one static table filled once when the class loads.
 * getFieldType(Field) looks up the exact runtime class name and, when that gives nothing usable,
 * asks the field itself through getRptColFieldType. setFieldType writes into the same table, so an
 * added or replaced entry changes the result for every later caller.
 */
package kd.bos.metadata.entity.report;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.metadata.entity.commonfield.Field;

/**
 * 字段类型 
 */
public class FieldTypeBuilder {

    /**
     * Throws so the class is never instantiated, even by reflection; every member is static.
     */
    private FieldTypeBuilder() {
        throw new IllegalStateException("Utility class");
    }
    
    /**
     * Keyed by exact class name, so a subclass of a listed field has no entry of its own. Several
     * keys share one value: DateField, DateTimeField, CreateDateField, ModifyDateField and
     * PrintTimeField all give "date".
     */
    private static Map<String, String> fieldTypeMap = new HashMap<>();
    
    static {
        String commonPrefix = "kd.bos.metadata.entity.commonfield.";
        String bussinessPrefix = "kd.bos.metadata.entity.businessfield.";
        
        fieldTypeMap.put(commonPrefix + "AdminDivisionField", "text");
        fieldTypeMap.put(commonPrefix + "TextField", "text");
        fieldTypeMap.put(commonPrefix + "LargeTextField", "text");
        fieldTypeMap.put(commonPrefix + "TextAreaField", "text");
        fieldTypeMap.put(commonPrefix + "AttachmentCountField", "integer");
        fieldTypeMap.put(commonPrefix + "IntegerField", "integer");
        fieldTypeMap.put(commonPrefix + "BigIntField", "bigint");
        fieldTypeMap.put(commonPrefix + "DecimalField", "decimal");
        fieldTypeMap.put(commonPrefix + "DateTimeField", "date");
        fieldTypeMap.put(commonPrefix + "DateField", "date");
        fieldTypeMap.put(commonPrefix + "CheckBoxField", "checkbox");
        fieldTypeMap.put(commonPrefix + "PictureField", "picture");
        fieldTypeMap.put(commonPrefix + "RadioField", "boolean");
        
        fieldTypeMap.put(commonPrefix + "FormulaField", "formula");
        fieldTypeMap.put(commonPrefix + "ComboField", "combofield");
        fieldTypeMap.put(commonPrefix + "MulComboField", "combofield");
        fieldTypeMap.put(commonPrefix + "RadioOptGroupField", "combofield");
        fieldTypeMap.put(commonPrefix + "CheckBoxGroupField", "combofield");
        fieldTypeMap.put(commonPrefix + "StepperField", "stepper");
        fieldTypeMap.put(bussinessPrefix + "AmountField", "amount");
        fieldTypeMap.put(bussinessPrefix + "UnitField", "unit");
        fieldTypeMap.put(bussinessPrefix + "CurrencyField", "currency");
        fieldTypeMap.put(bussinessPrefix + "BasedataField", "basedata");
        fieldTypeMap.put(bussinessPrefix + "FlexField", "flex");
        fieldTypeMap.put(bussinessPrefix + "UserField", "user");
        fieldTypeMap.put(bussinessPrefix + "QtyField", "qty");
        fieldTypeMap.put(bussinessPrefix + "PriceField", "price");
        fieldTypeMap.put(bussinessPrefix + "CreateDateField", "date");
        fieldTypeMap.put(bussinessPrefix + "ModifyDateField", "date");
        fieldTypeMap.put(bussinessPrefix + "BillStatusField", "combofield");
        fieldTypeMap.put(bussinessPrefix + "ItemClassTypeField", "combofield");
        fieldTypeMap.put(bussinessPrefix + "MaterielField", "basedata");
        fieldTypeMap.put(bussinessPrefix + "BaseUnitqtyField", "baseunitqty");
        fieldTypeMap.put(bussinessPrefix + "PrintTimeField", "date");
        fieldTypeMap.put(bussinessPrefix + "PrintUserField", "user");
        fieldTypeMap.put(bussinessPrefix + "ConvertRuleRecordField", "basedata");
        
    }
    
    /**
     * Returns null for a name with no entry.
     */
    public static String getFieldType(String fullFieldName) {
        return fieldTypeMap.get(fullFieldName);
    }
    
    /**
     * For a DecimalField the name kd.bos.metadata.entity.commonfield.DecimalField hits the table
     * and gives "decimal". For a field class with no entry, or one mapped to a blank string, the
     * field's own getRptColFieldType value is returned instead.
     */
    public static String getFieldType(Field<?> field) {
        // 类型匹配
        String fieldType = getFieldType(field.getClass().getName());
        if (StringUtils.isNotBlank(fieldType)) {
            return fieldType;
        }
        return  field.getRptColFieldType();
    }
    
    public static void setFieldType(String key, String value) {
        fieldTypeMap.put(key, value);
    }
}
