/*
 * Turns the settings of a push (source-to-target conversion) operation into the parameter map that
 * the operation reads at run time. Each setting is a bean property marked with
 * SimplePropertyAttribute. createEntityOperateParameter copies the properties into a new map under
 * fixed keys. Some keys are always written, even when their value is null or false. Others are
 * added only when the setting is on or filled in, so a reader must treat a missing key as false or
 * empty.
 */
package kd.bos.metadata.entity.operation;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.metadata.entity.EntityMetadata;

public class PushParameter extends OperationParameter {
    private boolean hidePushForm;
    private String targetBill;// 源单转换的目标单据
    private String ruleId;// 转换规则内码
    private boolean hasRight;// 权限校验
    private String hasRightBills;// 候选目标单据
    /**
     * Reaches the operation map only when true, as mustselectrule.
     */
    private boolean mustSelectRule;

    /**
     * This group of ct settings is copied into the map as is, under camel-case keys, with no check
     * for null or blank.
     */
    private String ctControlfield;
    private String targetTenantCode;
    private String targetAccountId;
    private String ctTargetBill;
    private String syncType;
    private String ctRuleId;
    private boolean ctHidePushForm;

    // 下推时是否隐藏条件表单
    @SimplePropertyAttribute
    public boolean getHidePushForm() {
        return hidePushForm;
    }

    public void setHidePushForm(boolean hidePushForm) {
        this.hidePushForm = hidePushForm;
    }

    // (源单转换的)目标体单据编码
    @SimplePropertyAttribute
    public String getTargetBill() {
        return targetBill;
    }

    public void setTargetBill(String targetBill) {
        this.targetBill = targetBill;
    }

    // (源单转换)规则id
    @SimplePropertyAttribute
    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    // 执行操作时检查操作权限
    @SimplePropertyAttribute(name="HasRight")
    public boolean isHasRight() {
        return hasRight;
    }

    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }

    // 根据目标单检查操作权限
    @SimplePropertyAttribute
    public String getHasRightBills() {
        return hasRightBills;
    }

    public void setHasRightBills(String hasRightBills) {
        this.hasRightBills = hasRightBills;
    }

    @SimplePropertyAttribute(name="MustSelectRule")
    public boolean isMustSelectRule() {
        return mustSelectRule;
    }

    public void setMustSelectRule(boolean mustSelectRule) {
        this.mustSelectRule = mustSelectRule;
    }

    @SimplePropertyAttribute
    public String getCtControlfield() {
        return ctControlfield;
    }

    public void setCtControlfield(String ctControlfield) {
        this.ctControlfield = ctControlfield;
    }

    @SimplePropertyAttribute
    public String getTargetTenantCode() {
        return targetTenantCode;
    }

    public void setTargetTenantCode(String targetTenantCode) {
        this.targetTenantCode = targetTenantCode;
    }

    @SimplePropertyAttribute
    public String getTargetAccountId() {
        return targetAccountId;
    }

    public void setTargetAccountId(String targetAccountId) {
        this.targetAccountId = targetAccountId;
    }

    @SimplePropertyAttribute
    public String getCtTargetBill() {
        return ctTargetBill;
    }

    public void setCtTargetBill(String ctTargetBill) {
        this.ctTargetBill = ctTargetBill;
    }

    @SimplePropertyAttribute
    public String getSyncType() {
        return syncType;
    }

    public void setSyncType(String syncType) {
        this.syncType = syncType;
    }

    @SimplePropertyAttribute
    public String getCtRuleId() {
        return ctRuleId;
    }

    public void setCtRuleId(String ctRuleId) {
        this.ctRuleId = ctRuleId;
    }

    @SimplePropertyAttribute
    public boolean getCtHidePushForm() {
        return ctHidePushForm;
    }

    public void setCtHidePushForm(boolean ctHidePushForm) {
        this.ctHidePushForm = ctHidePushForm;
    }

    @Override
    public Map<String, Object> createEntityOperateParameter(EntityMetadata parent) {
        Map<String, Object> para = new HashMap<>();
        // These three keys are always written, so an unset target bill or rule id reaches the map
        // as a null value rather than a missing key.
        para.put("hidepushform", this.getHidePushForm());
        para.put("targetbill", this.getTargetBill());
        para.put("ruleid", this.getRuleId());
        // Only a true value adds ishasright; false leaves the key out entirely. For example,
        // hasRight=false with a blank hasRightBills produces neither ishasright nor
        // botp_hasrightbills.
        if (isHasRight()) {
            para.put("ishasright", true);
        }
        // A blank candidate-bill list is not forwarded, so readers never see botp_hasrightbills
        // holding an empty string.
        if (StringUtils.isNotBlank(getHasRightBills())) {
            para.put("botp_hasrightbills", this.getHasRightBills());
        }
        // The stored value is always true here, because the key is skipped when the flag is false.
        if (isMustSelectRule()) {
            para.put("mustselectrule", isMustSelectRule());
        }
        // Unlike the keys above, the ct keys are always present, so unset strings arrive as null
        // and ctHidePushForm arrives as false.
        para.put("ctControlfield",this.getCtControlfield());
        para.put("targetTenantCode",this.getTargetTenantCode());
        para.put("targetAccountId",this.getTargetAccountId());
        para.put("ctTargetBill",this.getCtTargetBill());
        para.put("syncType",this.getSyncType());
        para.put("ctRuleId",this.getCtRuleId());
        para.put("ctHidePushForm",this.getCtHidePushForm());
        return para;
    }

    @Override
    public void resetItemId(Map<String, String> idmap) {
        // None of this class's own values are looked up in idmap, so only the base remapping runs.
        super.resetItemId(idmap);
    }
}
