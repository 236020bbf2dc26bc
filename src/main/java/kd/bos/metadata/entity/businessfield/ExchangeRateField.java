/*
 * Defines a decimal field for exchange rates that points by id to five other fields of the same
 * entity: original currency, target currency, rate type, rate date and quotation method. The ids
 * are persisted and resolved to field keys through entityMetadata whenever the runtime property,
 * the server editor or the client editor is built. The runtime property and client editor need
 * only the two currency fields and skip them unless both resolve. The server editor needs all
 * five, and it gets none of them if any one is missing.
 */
package kd.bos.metadata.entity.businessfield;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.ExchangeRateProp;
import kd.bos.form.field.ExchangeRateEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.util.StringUtils;
import kd.sdk.annotation.SdkPublic;

/**
 * 汇率字段
 */
@SdkPublic
public class ExchangeRateField extends DecimalField {
    /**
     * 原币字段标识
     */
    private String originalCurrencyFieldId;

    /**
     * 目标币字段标识
     */
    private String targetCurrencyFieldId;

    /**
     * 汇率类型字段标识
     */
    private String exRateTypeFieldId;

    /**
     * 汇率日期字段标识
     */
    private String exRateDateFieldId;

    /**
     * 汇率标价方法字段标识
     */
    private String exRateQuotationId;

    @SimplePropertyAttribute
    public String getOriginalCurrencyFieldId() {
        return originalCurrencyFieldId;
    }

    public void setOriginalCurrencyFieldId(String originalCurrencyFieldId) {
        this.originalCurrencyFieldId = originalCurrencyFieldId;
    }

    @SimplePropertyAttribute
    public String getTargetCurrencyFieldId() {
        return targetCurrencyFieldId;
    }

    public void setTargetCurrencyFieldId(String targetCurrencyFieldId) {
        this.targetCurrencyFieldId = targetCurrencyFieldId;
    }

    @SimplePropertyAttribute
    public String getExRateTypeFieldId() {
        return exRateTypeFieldId;
    }

    public void setExRateTypeFieldId(String exRateTypeFieldId) {
        this.exRateTypeFieldId = exRateTypeFieldId;
    }

    @SimplePropertyAttribute
    public String getExRateDateFieldId() {
        return exRateDateFieldId;
    }

    public void setExRateDateFieldId(String exRateDateFieldId) {
        this.exRateDateFieldId = exRateDateFieldId;
    }

    @SimplePropertyAttribute
    public String getExRateQuotationId() {
        return exRateQuotationId;
    }

    public void setExRateQuotationId(String exRateQuotationId) {
        this.exRateQuotationId = exRateQuotationId;
    }

    /**
     * The inherited decimal setup receives an ExchangeRateProp, which setDynamicProperty later
     * casts back.
     */
    @Override
    protected DecimalProp createDynamicProperty() {
        return new ExchangeRateProp();
    }

    /**
     * Currency keys are copied only when both ids are non-empty, metadata is present and both ids
     * resolve; otherwise the property keeps only the inherited decimal settings.
     */
    @Override
    protected void setDynamicProperty(DecimalProp prop) {
        super.setDynamicProperty(prop);
        ExchangeRateProp exchangeRateProp = (ExchangeRateProp) prop;
        String oriId = getOriginalCurrencyFieldId();
        String tarId = getTargetCurrencyFieldId();
        if (StringUtils.isNotEmpty(oriId) && StringUtils.isNotEmpty(tarId) && entityMetadata != null) {
            Field oriField = entityMetadata.getFieldById(oriId);
            Field tarField = entityMetadata.getFieldById(tarId);
            if (oriField != null && tarField != null) {
                exchangeRateProp.setOriginalCurrencyFieldKey(oriField.getKey());
                exchangeRateProp.setTargetCurrencyFieldKey(tarField.getKey());
            }
        }
    }

    @Override
    protected FieldEdit createServerEditor() {
        return new ExchangeRateEdit();
    }


    @Override
    protected void setServerEditorProperties(FieldEdit editor) {
        super.setServerEditorProperties(editor);
        // All five ids must resolve before any key is set, so getFieldKeyById below never gets an
        // unknown id. One missing reference leaves every exchange-rate key on the editor unset.
        if (getFieldById(getOriginalCurrencyFieldId()) == null
                || getFieldById(getTargetCurrencyFieldId()) == null
                || getFieldById(getExRateTypeFieldId()) == null
                || getFieldById(getExRateDateFieldId()) == null
                || getFieldById(getExRateQuotationId()) == null){
            return;
        }
        ((ExchangeRateEdit) editor).setOriginalCurrencyFieldKey(getFieldKeyById(getOriginalCurrencyFieldId()));
        ((ExchangeRateEdit) editor).setTargetCurrencyFieldKey(getFieldKeyById(getTargetCurrencyFieldId()));
        ((ExchangeRateEdit) editor).setExRateTypeFieldKey(getFieldKeyById(getExRateTypeFieldId()));
        ((ExchangeRateEdit) editor).setExRateDateFieldKey(getFieldKeyById(getExRateDateFieldId()));
        ((ExchangeRateEdit) editor).setExRateQuotationKey(getFieldKeyById(getExRateQuotationId()));
    }

    /**
     * Expects an id that resolves; setServerEditorProperties checks each id with getFieldById
     * first.
     */
    private String getFieldKeyById(String id) {
        return entityMetadata.getFieldById(id).getKey();
    }


    private Field getFieldById(String id) {
        return entityMetadata.getFieldById(id);
    }

    /**
     * Adds scaleDependencies as the list [original key, target key], e.g. ["srccur","dstcur"],
     * when both currency ids resolve; with either one missing, the inherited decimal editor is
     * returned unchanged.
     */
    @Override
    public Map<String, Object> createEditor() {
        Map<String, Object> editor = super.createEditor();
        List<String> keyList = new ArrayList<>();
        String oriId = getOriginalCurrencyFieldId();
        String tarId = getTargetCurrencyFieldId();
        if (StringUtils.isNotEmpty(oriId) && StringUtils.isNotEmpty(tarId) && entityMetadata != null) {
            Field oriField = entityMetadata.getFieldById(oriId);
            Field tarField = entityMetadata.getFieldById(tarId);
            if (oriField != null && tarField != null) {
                keyList.add(oriField.getKey());
                keyList.add(tarField.getKey());
                editor.put("scaleDependencies", keyList);
            }
        }
        return editor;
    }

    /**
     * The inherited tree node is kept and only its DataType is set to "exchangerate".
     */
    @Override
    public Map<String, Object> createEntityTreeNode() {
        Map<String, Object> col = super.createEntityTreeNode();
        col.put("DataType", "exchangerate");
        return col;
    }

    /**
     * This field reports no mobile table column type.
     */
    @Override
    public String getMobTableColFieldType() {
        return null;
    }
}
