/*
 * Checks the exchange-rate control groups on a form against the form layout and the entity model,
 * and records any problems as ErrorInfo entries on the EntityMetadata instead of throwing.
 * checkExchangeRateGroupField walks every layout control, and each exchange-rate field it finds
 * goes through checkExchangeRateGroupValid. That method first runs two gate checks and stops if
 * either fails: binding completeness for desktop forms, and control completeness for mobile forms.
 * It then runs the remaining rule checks in a fixed order, and each of them may add its own
 * warning. Mobile forms, identified by model type, skip most entity-level rules.
 */
package kd.bos.metadata.form.control;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.SubEntryEntity;
import kd.bos.metadata.entity.businessfield.ExchangeRateField;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.exception.ErrorInfo;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.util.StringUtils;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * Holds only static methods and constants, so the only output of a call is what it adds to the
 * EntityMetadata it is given.
 */
@SdkPublic
@ScriptDeprecated
public class ExchangeRateGroupCheckUtil {

    /**
     * Property names recorded on ErrorInfo entries, so a designer can tie each warning to a
     * property of the exchange-rate field. NEW and EDIT are also the status tokens searched for
     * inside lock strings.
     */
    private static final String PLUGINS = "Plugins";

    private static final String NEW = "new";
    private static final String EDIT = "edit";
    private static final String VISIBLE = "Visible";
    private static final String LOCK = "Lock";
    private static final String MUST_INPUT = "MustInput";
    private static final String ITEMS = "Items";
    private static final String FIRE_UPD_EVT = "FireUpdEvt";

    /**
     * Matches each FieldAp to its entity item through the field id. Controls whose item is missing
     * or is not an ExchangeRateField are skipped without any message, and a form with no such
     * fields produces no entries at all.
     */
    public static void checkExchangeRateGroupField(FormMetadata formMetadata, EntityMetadata entityMetadata) {
        for (ControlAp<?> controlAp : formMetadata.getItems()) {
            if (controlAp instanceof FieldAp) {
                EntityItem entityItem = entityMetadata.getItemById(((FieldAp) controlAp).getFieldId());
                if (entityItem instanceof ExchangeRateField) {
                    ExchangeRateGroupCheckUtil
                            .checkExchangeRateGroupValid(formMetadata, entityMetadata, (ExchangeRateField) entityItem,
                                    (FieldAp) controlAp);
                }
            }
        }
    }


    /**
     * The two gate checks must come first: later checks call isMustInput on fields found by id and
     * cast the quotation item to ComboField, so they rely on the desktop binding check having
     * confirmed every bound field exists. Once the gates pass, all six rule checks always run, so
     * one field can collect several warnings in one pass.
     */
    public static void checkExchangeRateGroupValid(FormMetadata formMetadata, EntityMetadata entityMetadata,
                                                   ExchangeRateField exchangeRateField, FieldAp exRateFieldAp) {
        //0、非移动端表单检查
        //1、检查绑定的字段存在，否则不往下进行检查。
        if (!checkGroupBindRelation(formMetadata, entityMetadata, exchangeRateField)) {
            return;
        }
        //移动端控件完整性检查
        if (!checkMobileControlComplete(formMetadata, entityMetadata, exchangeRateField)) {
            return;
        }
        //1、检查不能放在子单据体中
        checkIsInSubEntryEntity(formMetadata, entityMetadata, exchangeRateField);
        //2、检查字段的可见性、锁定状态；
        checkVisibleLockStatus(formMetadata, entityMetadata, exchangeRateField, exRateFieldAp);
        //3、检查字段的必录属性；
        checkMustInput(formMetadata, entityMetadata, exchangeRateField);
        //4、换算方式字段的下面选项要固定；
        checkQuotationItems(formMetadata, entityMetadata, exchangeRateField);
        //5、值更新开关需要全部打开，
        checkFireUptEvt(formMetadata, entityMetadata, exchangeRateField);
        //6、检测绑定字段与汇率控件组是否全部在单据体上，或者全部在单据头上；
        chechGroupControlPosition(formMetadata, entityMetadata, exchangeRateField);
    }

    /**
     * Records a LEVEL_ERROR entry of type "entity" keyed to the exchange-rate field's id. In this
     * class it is used only for the sub-entry placement rule, while every other rule goes through
     * the LEVEL_WARNING addBuildWarn.
     */
    private static void addBuildError(EntityMetadata entityMetadata, ExchangeRateField field, String propertyName, String error) {
        ErrorInfo info = new ErrorInfo();
        info.setItemId(field.getId());
        info.setPropertyName(propertyName);
        info.setType("entity");
        info.setLevel(ErrorInfo.LEVEL_ERROR);
        info.setError(error);
        entityMetadata.addError(info);
    }

    /**
     * Same shape as addBuildError but at LEVEL_WARNING. Both helpers append to the same error list on
     * entityMetadata, so warnings and errors end up side by side and differ only by level.
     */
    private static void addBuildWarn(EntityMetadata entityMetadata, ExchangeRateField field, String propertyName, String error) {
        ErrorInfo info = new ErrorInfo();
        info.setItemId(field.getId());
        info.setPropertyName(propertyName);
        info.setType("entity");
        info.setLevel(ErrorInfo.LEVEL_WARNING);
        info.setError(error);
        entityMetadata.addError(info);
    }

    /**
     * Skipped for mobile forms. For desktop forms it looks up the field's parent item in the
     * entity; only a SubEntryEntity parent is rejected, so a field in the header or in a plain
     * entry passes. An empty parent id skips the lookup.
     */
    private static void checkIsInSubEntryEntity(FormMetadata formMetadata, EntityMetadata entityMetadata, ExchangeRateField exchangeRateField) {
        if(isMobileFormModelType(formMetadata)){
            return;
        }
        String parentId = exchangeRateField.getParentId();
        if (StringUtils.isNotEmpty(parentId)) {
            EntityItem parentEntity = entityMetadata.getItemById(parentId);
            if (parentEntity instanceof SubEntryEntity) {
                String errorInfo = ResManager.loadKDString("汇率控件组不可在子单据体中。", "ExchangeRateGroupCheckUtil_21", "bos-metadata");
                addBuildError(entityMetadata, exchangeRateField, "Type", errorInfo);
            }
        }
    }
    //移动端控件完整性检查
    private static boolean checkMobileControlComplete(FormMetadata formMetadata, EntityMetadata entityMetadata,
                                         ExchangeRateField exchangeRateField) {
        // For mobile forms, all five bound fields must have a control laid out on the form, not
        // just exist in the entity. If any one is absent, a single warning is added and false
        // stops the remaining checks. Desktop forms always pass here.
        if (isMobileFormModelType(formMetadata)) {
            FieldAp oriFieldAp = getFieldApFromId(formMetadata,entityMetadata,exchangeRateField.getOriginalCurrencyFieldId());
            FieldAp tarFieldAp = getFieldApFromId(formMetadata,entityMetadata,exchangeRateField.getTargetCurrencyFieldId());
            FieldAp exRateTypeFieldAp = getFieldApFromId(formMetadata,entityMetadata,exchangeRateField.getExRateTypeFieldId());
            FieldAp exRateDateFieldAp = getFieldApFromId(formMetadata,entityMetadata,exchangeRateField.getExRateDateFieldId());
            FieldAp quotationFieldAp = getFieldApFromId(formMetadata,entityMetadata,exchangeRateField.getExRateQuotationId());
            if(oriFieldAp != null
                    && tarFieldAp != null
                    && exRateTypeFieldAp != null
                    && exRateDateFieldAp != null
                    && quotationFieldAp != null ){
                return true;
            }
            addBuildWarn(entityMetadata, exchangeRateField, "Control", ResManager.loadKDString("移动端表单汇率字段不全", "ExchangeRateGroupCheckUtil_28", "bos-metadata"));
            return false;
        }
        return true;
    }
    //是否是移动端表单
    private static boolean isMobileFormModelType(FormMetadata formMetadata) {
        // A null model type counts as non-mobile, because equals is called on the literals.
        String modelType = formMetadata.getModelType();
        return "MobileFormModel".equals(modelType) || "MobileBillFormModel".equals(modelType);
    }

    /**
     * Linear scan that returns the first FieldAp whose field id equals fieldId, or null when none
     * matches. A null fieldId never matches, since controls with a null field id are filtered out
     * first.
     */
    private static FieldAp getFieldApFromId(FormMetadata formMetadata, EntityMetadata entityMetadata,String fieldId) {
        List<ControlAp<?>> controlApList = formMetadata.getItems();
        FieldAp fieldAp = null;
        for (ControlAp controlAp : controlApList) {
            if (controlAp instanceof FieldAp && ((FieldAp)controlAp).getFieldId() != null && ((FieldAp)controlAp).getFieldId().equals(fieldId)) {
                fieldAp = (FieldAp)controlAp;
                break;
            }
        }
        return fieldAp;
    }


    /**
     * Desktop only. Each missing bound field adds its localized label followed by a comma, in a
     * fixed order. Example: if the original currency and the rate table are missing, the text
     * grows from "" to "<orig>," and then to "<orig>,<table>,". The substring step drops the last
     * comma, and the result is wrapped in the "must bind" message. Returning false tells
     * checkExchangeRateGroupValid to skip every later check.
     */
    private static boolean checkGroupBindRelation(FormMetadata formMetadata, EntityMetadata entityMetadata, ExchangeRateField exchangeRateField) {
        //移动端表单不检查
        if (isMobileFormModelType(formMetadata)) {
            return true;
        }
        String errorInfo = "";
        if (null == getFieldById(entityMetadata, exchangeRateField.getOriginalCurrencyFieldId())) {
            errorInfo = String.format(ResManager.loadKDString("%1$s原币%2$s", "ExchangeRateGroupCheckUtil_29", "bos-metadata"), errorInfo, ",");
        }
        if (null == getFieldById(entityMetadata, exchangeRateField.getTargetCurrencyFieldId())) {
            errorInfo = String.format(ResManager.loadKDString("%1$s目标币%2$s", "ExchangeRateGroupCheckUtil_30", "bos-metadata"), errorInfo, ",");
        }
        if (null == getFieldById(entityMetadata, exchangeRateField.getExRateTypeFieldId())) {
            errorInfo = String.format(ResManager.loadKDString("%1$s汇率表%2$s", "ExchangeRateGroupCheckUtil_31", "bos-metadata"), errorInfo, ",");
        }
        if (null == getFieldById(entityMetadata, exchangeRateField.getExRateDateFieldId())) {
            errorInfo = String.format(ResManager.loadKDString("%1$s汇率日期%2$s", "ExchangeRateGroupCheckUtil_32", "bos-metadata"), errorInfo, ",");
        }
        if (null == getFieldById(entityMetadata, exchangeRateField.getExRateQuotationId())) {
            errorInfo = String.format(ResManager.loadKDString("%1$s换算方式%2$s", "ExchangeRateGroupCheckUtil_33", "bos-metadata"), errorInfo, ",");
        }
        if (StringUtils.isNotEmpty(errorInfo)) {
            errorInfo = errorInfo.substring(0, errorInfo.length() - 1);
            errorInfo = String.format(ResManager.loadKDString("汇率控件必须绑定%s。", "ExchangeRateGroupCheckUtil_2", "bos-metadata"),
                    errorInfo);
            addBuildWarn(entityMetadata, exchangeRateField, "Binding", errorInfo);
            return false;
        }
        return true;
    }

    /**
     * Thin wrapper over EntityMetadata.getFieldById. A null result is treated as "not bound" by
     * checkGroupBindRelation.
     */
    private static Field getFieldById(EntityMetadata entityMetadata, String id) {
        return entityMetadata.getFieldById(id);
    }

    /**
     * Runs on both desktop and mobile forms. It uses the quotation control found by
     * getFieldApFromId and the exchange-rate control passed in by the caller. A form without the
     * quotation control skips all three visibility and lock rules.
     */
    private static void checkVisibleLockStatus(FormMetadata formMetadata, EntityMetadata entityMetadata, ExchangeRateField exchangeRateField, FieldAp exRateAp) {
        FieldAp quotationAp = getFieldApFromId(formMetadata,entityMetadata,exchangeRateField.getExRateQuotationId());
        String exRateLockInfo = exRateAp.getLock();
        // 没有，说明绑定的字段都没放，跳过检查
        if (quotationAp == null) {
            return;
        }
        //获取换算方式控件的可见性锁定状态字段
        String quotationVisibleInfo = quotationAp.getVisible();
        String quotationLockInfo = quotationAp.getLock();

        //换算方式可见性：要求全部可见
        Set<String> visiableStatus = new HashSet<>();
        visiableStatus.add("new");
        visiableStatus.add("edit");
        visiableStatus.add("view");
        visiableStatus.add("submit");
        visiableStatus.add("audit");
        visiableStatus.add("init");
        boolean quotationVisiableInfoWarn = false;
        for(String status : visiableStatus){
            if(!quotationVisibleInfo.contains(status)){
                quotationVisiableInfoWarn = true;
                break;
            }
        }
        if(quotationVisiableInfoWarn){
            //请将%s字段可见性全部设置为可见。否则可能导致间接汇率特性启动后部分状态无法看到该字段。
            String warnMsg = ResManager.loadKDString("请将%s字段可见性全部设置为可见。否则可能导致间接汇率特性启动后部分状态无法看到该字段。", "ExchangeRateGroupCheckUtil_25", "bos-metadata");
            addBuildWarn(entityMetadata, exchangeRateField, VISIBLE, String.format(warnMsg, quotationAp.getName().getLocaleValue()));
        }
        //检查汇率字段的锁定下面是否有新增和修改特性
        if (exRateLockInfo.contains(NEW) || exRateLockInfo.contains(EDIT)) {
            // 请去除%s字段 新增锁定、修改锁定 属性。否则会导致汇率相关字段之间的联动交互规则无法适配。
            String warnMsg = ResManager.loadKDString("请去除%s字段新增锁定、修改锁定属性。否则会导致汇率相关字段之间的联动交互规则无法适配。", "ExchangeRateGroupCheckUtil_23", "bos-metadata");
            addBuildWarn(entityMetadata, exchangeRateField, LOCK, String.format(warnMsg, exRateAp.getName().getLocaleValue()));
        }
        //换算方式锁定特性：要求新增锁定、修改锁定
        if (!quotationLockInfo.contains(NEW) || !quotationLockInfo.contains(EDIT)) {
            String warnMsg = ResManager.loadKDString("请将%s字段设置为新增锁定，修改锁定。否则用户可手工修改该字段，导致业务数据不一致。", "ExchangeRateGroupCheckUtil_24", "bos-metadata");
            addBuildWarn(entityMetadata, exchangeRateField, LOCK, String.format(warnMsg, quotationAp.getName().getLocaleValue()));
        }
    }

    /**
     * Skipped for mobile forms. On desktop, the earlier binding gate ensures each lookup below
     * finds a field. The exchange-rate field itself is included through its own id.
     */
    private static void checkMustInput(FormMetadata formMetadata, EntityMetadata entityMetadata, ExchangeRateField exchangeRateField) {
        //移动端不检查
        if (isMobileFormModelType(formMetadata)) {
            return;
        }
        String warnMsg = ResManager.loadKDString("请将%s及其绑定字段设置为必录。否则可能导致上推、下推时在其他单据信息缺失、单据报错。", "ExchangeRateGroupCheckUtil_27", "bos-metadata");
        // Six fields are checked, but they share one flag, so any number of non-mandatory fields
        // yields exactly one warning. The warning names the exchange-rate field, not the offending
        // one.
        boolean isNeedTips = false;
        Field field;
        field = entityMetadata.getFieldById(exchangeRateField.getOriginalCurrencyFieldId());
        if (!field.isMustInput()) {
            isNeedTips = true;
        }
        field = entityMetadata.getFieldById(exchangeRateField.getTargetCurrencyFieldId());
        if (!field.isMustInput()) {
            isNeedTips = true;
        }
        field = entityMetadata.getFieldById(exchangeRateField.getExRateTypeFieldId());
        if (!field.isMustInput()) {
            isNeedTips = true;
        }
        field = entityMetadata.getFieldById(exchangeRateField.getExRateDateFieldId());
        if (!field.isMustInput()) {
            isNeedTips = true;
        }
        field = entityMetadata.getFieldById(exchangeRateField.getId());
        if (!field.isMustInput()) {
            isNeedTips = true;
        }
        field = entityMetadata.getFieldById(exchangeRateField.getExRateQuotationId());
        if (!field.isMustInput()) {
            isNeedTips = true;
        }
        if (isNeedTips) {
            String exRateName = entityMetadata.getItemById(exchangeRateField.getId()).getName().getLocaleValue();

            addBuildWarn(entityMetadata, exchangeRateField, MUST_INPUT, String.format(warnMsg, exRateName));
        }
    }


    /**
     * Desktop only. The quotation combo must have exactly two items: first value "0" at seq 0,
     * then value "1" at seq 1, both visible. Example: three items, items in swapped order, or a
     * hidden second item each fail. A size other than two skips the item checks entirely.
     */
    private static void checkQuotationItems(FormMetadata formMetadata, EntityMetadata entityMetadata, ExchangeRateField exchangeRateField) {
        //移动端不检查
        if (isMobileFormModelType(formMetadata)) {
            return;
        }
        ComboField quotationField = (ComboField) entityMetadata.getItemById(exchangeRateField.getExRateQuotationId());
        List<ComboItem> items = quotationField.getItems();
        boolean isVaild = true;
        if (items.size() != 2) {
            isVaild = false;
        } else {
            ComboItem directRate = items.get(0);
            if (!directRate.getValue().equals("0") || !(directRate.getSeq() == 0) || !directRate.isItemVisible()) {
                isVaild = false;
            }
            ComboItem inDirectRate = items.get(1);
            if (!inDirectRate.getValue().equals("1") || !(inDirectRate.getSeq() == 1) || !inDirectRate.isItemVisible()) {
                isVaild = false;
            }
        }
        if (!isVaild) {
            //请确保不要修改%s字段的下拉项
            String warnMsg = ResManager.loadKDString("请确保不要修改%s字段的下拉项。", "ExchangeRateGroupCheckUtil_9", "bos-metadata");
            addBuildWarn(entityMetadata, exchangeRateField, ITEMS, String.format(warnMsg, quotationField.getName().getLocaleValue()));
        }
    }

    /**
     * Runs for both form kinds. Only controls actually present on the form are checked; a bound
     * field without a control never triggers the warning.
     */
    private static void checkFireUptEvt(FormMetadata formMetadata, EntityMetadata entityMetadata, ExchangeRateField exchangeRateField) {
        String warnMsg = ResManager.loadKDString("请打开%s及其绑定字段的“即时触发值更新”开关。否则会导致币种、汇率日期等字段更新后，换算方式和汇率无法自动更新。", "ExchangeRateGroupCheckUtil_26", "bos-metadata");
        boolean isNeedTips = false;
        // 检测原币、目标币控件的更新开关
        FieldAp originalCurrencyAp = getFieldApFromId(formMetadata,entityMetadata,exchangeRateField.getOriginalCurrencyFieldId());
        if (originalCurrencyAp != null && !originalCurrencyAp.isFireUpdEvt()) {
            isNeedTips = true;
        }

        FieldAp targetCurrencyAp = getFieldApFromId(formMetadata,entityMetadata,exchangeRateField.getTargetCurrencyFieldId());
        if(targetCurrencyAp != null && !targetCurrencyAp.isFireUpdEvt()) {
            isNeedTips = true;
        }
        // 检测汇率表，汇率日期控件的更新开关
        FieldAp exRateTypeAp = getFieldApFromId(formMetadata,entityMetadata,exchangeRateField.getExRateTypeFieldId());
        if (exRateTypeAp != null && !exRateTypeAp.isFireUpdEvt()) {
            isNeedTips = true;
        }
        FieldAp exRateDateAp = getFieldApFromId(formMetadata,entityMetadata,exchangeRateField.getExRateDateFieldId());
        if (exRateDateAp != null && !exRateDateAp.isFireUpdEvt()) {
            isNeedTips = true;
        }
        //检测汇率及换算方式即时触发开关
        FieldAp exRateAp = getFieldApFromId(formMetadata,entityMetadata,exchangeRateField.getId());
        if (exRateAp != null && !exRateAp.isFireUpdEvt()) {
            isNeedTips = true;
        }
        FieldAp quotationAp = getFieldApFromId(formMetadata,entityMetadata,exchangeRateField.getExRateQuotationId());
        if (quotationAp != null && !quotationAp.isFireUpdEvt()) {
            isNeedTips = true;
        }

        // The message is formatted with the exchange-rate control's name, so when that control is
        // not laid out no warning is added, even if other controls have the switch off.
        if (isNeedTips && exRateAp != null) {
            String exRateName = exRateAp.getName().getLocaleValue();
            addBuildWarn(entityMetadata, exchangeRateField, FIRE_UPD_EVT, String.format(warnMsg, exRateName));
        }
    }

    /**
     * 校验绑定的各个字段与汇率控件组控件是否同在头上或者同在单据体上
     *
     * @param formMetadata    表单元数据
     * @param entityMetadata  实体元数据
     * @param exchangeRateField 汇率字段
     */
    private static void chechGroupControlPosition(FormMetadata formMetadata, EntityMetadata entityMetadata, ExchangeRateField exchangeRateField) {
        //移动端表单不检查
        if (isMobileFormModelType(formMetadata)) {
            return;
        }
        // Builds a field-id to control map. If two FieldAps share a field id, the later one
        // overwrites the earlier, whereas getFieldApFromId would return the first. Without the
        // exchange-rate control itself there is nothing to compare against, so the method returns
        // early.
        Map<String, ControlAp<?>> fieldKeyMap = new HashMap<>(16);
        formMetadata.getItems().stream().filter(v -> v instanceof FieldAp && ((FieldAp) v).getFieldId() != null).forEach(v -> fieldKeyMap.put(((FieldAp) v).getFieldId(), v));
        FieldAp exRateAp = (FieldAp) fieldKeyMap.get(exchangeRateField.getId());
        if (exRateAp == null) {
            return;
        }
        FieldAp quotationAp = (FieldAp) fieldKeyMap.get(exchangeRateField.getExRateQuotationId());
        FieldAp origCurrAp = (FieldAp) fieldKeyMap.get(exchangeRateField.getOriginalCurrencyFieldId());
        FieldAp tarCurrAp = (FieldAp) fieldKeyMap.get(exchangeRateField.getTargetCurrencyFieldId());
        FieldAp exRateTypeAp = (FieldAp) fieldKeyMap.get(exchangeRateField.getExRateTypeFieldId());
        FieldAp exRateDateAp = (FieldAp) fieldKeyMap.get(exchangeRateField.getExRateDateFieldId());
        // Each parent is looked up only when the control exists. The exchange-rate parent is
        // looked up unconditionally because exRateAp is known to be non-null at this point.
        ControlAp originalCurrencyParentAp = origCurrAp != null ? formMetadata.getItem(origCurrAp.getParentId()) : null;
        ControlAp targetCurrencyParentAp = tarCurrAp != null ? formMetadata.getItem(tarCurrAp.getParentId()) : null;
        ControlAp exRateTypeParentAp = exRateTypeAp != null ? formMetadata.getItem(exRateTypeAp.getParentId()) : null;
        ControlAp exRateDateParentAp = exRateDateAp != null ? formMetadata.getItem(exRateDateAp.getParentId()) : null;
        ControlAp exRateParentAp = formMetadata.getItem(exRateAp.getParentId());
        ControlAp quotationParentAp = quotationAp != null ? formMetadata.getItem(quotationAp.getParentId()) : null;

        // 校验：换算方式与汇率字段须同在单据头或同在同一个单据体，不然报错
        if (quotationParentAp != null && !exRateParentAp.getId().equals(quotationParentAp.getId())
                && (exRateParentAp instanceof EntryAp || quotationParentAp instanceof EntryAp)) {
            String warnMsg = ResManager.loadKDString("请确保绑定的汇率和换算方式在同一个单据体或者同时在单据头。", "ExchangeRateGroupCheckUtil_13", "bos-metadata");
            addBuildWarn(entityMetadata, exchangeRateField, PLUGINS, warnMsg);
        }
        // 校验：其他字段可以放在的容器：同在单据头；同在同一个单据体；不在单据头，不然报错
        if ((exRateParentAp instanceof EntryAp) || (quotationParentAp instanceof EntryAp)) {
            boolean isInSameEntry = true;
            if (originalCurrencyParentAp instanceof EntryAp) {
                if (!originalCurrencyParentAp.getId().equals(exRateParentAp.getId())) {
                    isInSameEntry = false;
                }
            }
            if (targetCurrencyParentAp instanceof EntryAp) {
                if (!targetCurrencyParentAp.getId().equals(exRateParentAp.getId())) {
                    isInSameEntry = false;
                }
            }
            if (exRateTypeParentAp instanceof EntryAp) {
                if (!exRateTypeParentAp.getId().equals(exRateParentAp.getId())) {
                    isInSameEntry = false;
                }
            }
            if (exRateDateParentAp instanceof EntryAp) {
                if (!exRateDateParentAp.getId().equals(exRateParentAp.getId())) {
                    isInSameEntry = false;
                }
            }
            // Every mismatch sets the same flag, so at most one "same entry" warning is added
            // however many fields differ.
            if (!isInSameEntry) {
                String warnMsg = ResManager.loadKDString("请确保绑定字段在同一个单据体上。", "ExchangeRateGroupCheckUtil_15", "bos-metadata");
                addBuildWarn(entityMetadata, exchangeRateField, PLUGINS, warnMsg);
            }
        } else {
            // Neither control is in an entry, so any bound field whose parent is an entry triggers
            // one "not in an entry" warning.
            if (originalCurrencyParentAp instanceof EntryAp || targetCurrencyParentAp instanceof EntryAp
                    || exRateTypeParentAp instanceof EntryAp || exRateDateParentAp instanceof EntryAp) {
                String warnMsg = ResManager.loadKDString("请确保绑定字段不在单据体中。", "ExchangeRateGroupCheckUtil_14", "bos-metadata");
                addBuildWarn(entityMetadata, exchangeRateField, PLUGINS, warnMsg);
            }
        }
    }
}
