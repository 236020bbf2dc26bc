/*
 * Parameter for a push-and-save operation: the target bill, conversion rule id, target operation
 * and follow-up operation, plus flags for right checks, batch pushing with a batch size, and
 * partial success. createEntityOperateParameter turns these into the runtime map, always writing
 * the four strings and writing each flag only when it is true.
 */
package kd.bos.metadata.entity.operation;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.metadata.entity.EntityMetadata;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * Description:推式生单
 */
@ScriptDeprecated
@SdkPublic
public class PushAndSaveParameter extends OperationParameter
{
  /**
   * These constants are the keys used in the runtime map; they are lower camel case, unlike the
   * capitalized names in the property annotations, such as CheckNewRight.
   */
  public static final String PROP_NAME_CheckNewRight = "checkNewRight";
  public static final String PROP_NAME_CheckSubmitRight = "checkSubmitRight";
  public static final String PROP_NAME_CheckAuditRight = "checkAuditRight";
  public static final String PROP_NAME_BatchPush = "batchPush";
  public static final String PROP_NAME_PARTSUCCESS = "partSuccess";
  private String targetBill;
  private String ruleId;
  private String targetOperation;
  private String afterOperation;
  /**
   * Stored and exposed as the HasRight property, but never written to the runtime map.
   */
  @Deprecated
  private boolean hasRight;
  private boolean checkNewRight;
  private boolean checkSubmitRight;
  private boolean checkAuditRight;
  private boolean batchPush;
  /**
   * Written to the runtime map only when batchPush is true, so a size set while batch push is off
   * has no effect there.
   */
  private int batchpushsize;
  private boolean partSuccess;

  @SimplePropertyAttribute
  public String getTargetBill()
  {
    return this.targetBill;
  }

  public void setTargetBill(String targetBill) {
    this.targetBill = targetBill;
  }

  @SimplePropertyAttribute
  public String getRuleId()
  {
    return this.ruleId;
  }

  public void setRuleId(String ruleId) {
    this.ruleId = ruleId;
  }

  @SimplePropertyAttribute
  public String getTargetOperation() {
    return this.targetOperation;
  }

  public void setTargetOperation(String targetOperation) {
    this.targetOperation = targetOperation;
  }

  @SimplePropertyAttribute
  public String getAfterOperation() {
    return this.afterOperation;
  }

  public void setAfterOperation(String afterOperation) {
    this.afterOperation = afterOperation;
  }

  @Deprecated
  @SimplePropertyAttribute(name = "HasRight")
  public boolean isHasRight() {
    return this.hasRight;
  }

  public void setHasRight(boolean hasRight) {
    this.hasRight = hasRight;
  }
  @SimplePropertyAttribute(name = "CheckNewRight")
  public boolean isCheckNewRight() {
    return this.checkNewRight;
  }

  public void setCheckNewRight(boolean checkNewRight) {
    this.checkNewRight = checkNewRight;
  }
  @SimplePropertyAttribute(name = "CheckSubmitRight")
  public boolean isCheckSubmitRight() {
    return this.checkSubmitRight;
  }

  public void setCheckSubmitRight(boolean checkSubmitRight) {
    this.checkSubmitRight = checkSubmitRight;
  }

  @SimplePropertyAttribute(name = "CheckAuditRight")
  public boolean isCheckAuditRight()
  {
    return this.checkAuditRight;
  }

  public void setCheckAuditRight(boolean checkAuditRight) {
    this.checkAuditRight = checkAuditRight;
  }

  @SimplePropertyAttribute(name = "BatchPush")
  public boolean isBatchPush() {
    return this.batchPush;
  }

  public void setBatchPush(boolean batchPush) {
    this.batchPush = batchPush;
  }
 /**
     * 批量推单大小
     * @return
     */
   @SimplePropertyAttribute
    public int getBatchpushsize() {
        return batchpushsize;
    }

  @SimplePropertyAttribute(name = "PartSuccess")
  public boolean isPartSuccess() {
	return partSuccess;
  }

  public void setPartSuccess(boolean partSuccess) {
	this.partSuccess = partSuccess;
  }

  public void setBatchpushsize(int batchpushsize) {
    this.batchpushsize = batchpushsize;
  }

  @Override
public Map<String, Object> createEntityOperateParameter(EntityMetadata metadata)
  {
    // The four string entries are always put, even when null, under lowercase keys such as
    // "targetbill" and "ruleid", except "afterOperation", which keeps its camel case.
    Map<String, Object> para = new HashMap<>();
    para.put("afterOperation", getAfterOperation());
    para.put("targetbill", getTargetBill());
    para.put("ruleid", getRuleId());
    para.put("targetoperation", getTargetOperation());
    // Each flag is written only when true, so a reader sees a missing key instead of false. For
    // example, checkAuditRight and batchPush set with size 50 add checkAuditRight=true,
    // batchPush=true and batchpushsize=50 to the four string entries.
    if(isCheckNewRight()){
    	para.put(PROP_NAME_CheckNewRight, isCheckNewRight());
    }
    if(isCheckSubmitRight()){
		para.put(PROP_NAME_CheckSubmitRight, isCheckSubmitRight());
	}
	if (isCheckAuditRight()) {
		para.put(PROP_NAME_CheckAuditRight, isCheckAuditRight());
	}
	if(isBatchPush()){
		para.put(PROP_NAME_BatchPush, isBatchPush());
		para.put("batchpushsize", getBatchpushsize());
    }
	if(isPartSuccess()){
		para.put(PROP_NAME_PARTSUCCESS, isPartSuccess());
	}
    return para;
  }
  /**
   * Delegates to the base method, which does nothing, so the target bill, rule id and operation
   * strings are never remapped by idMap.
   */
  @Override
	public void resetItemId(Map<String, String> idMap) {
		super.resetItemId(idMap);
	}
}
