/*
 * A backend validation rule type: the validator class, its caption and where it applies
 * (AppliedRange 0 everywhere, 1/2 the listed apps, 3 one entity), limited by operation black and
 * white lists; disabled types never apply (see ValidationTypes.filter).
 */
package kd.bos.metadata.entity.validation;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ValidationType {
	private String id;
	private LocaleString name;
	private String validatorClass;
	private boolean disabled;
	private String opBlackList;
	private String opWhiteList;
	private int appliedRange;
	private String appNumbers;
	private String entityNumber;

	@SimplePropertyAttribute(name = "Id", isPrimaryKey = true)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@SimplePropertyAttribute(name = "Name")
	public LocaleString getName() {
		return name;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}

	@SimplePropertyAttribute(name = "ValidatorClass")
	public String getValidatorClass() {
		return validatorClass;
	}

	public void setValidatorClass(String validatorClass) {
		this.validatorClass = validatorClass;
	}

	@SimplePropertyAttribute(name = "Disabled")
	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	/** Comma list of operation types the rule never runs on. */
	@SimplePropertyAttribute(name = "OpBlackList")
	public String getOpBlackList() {
		return opBlackList;
	}

	public void setOpBlackList(String opBlackList) {
		this.opBlackList = opBlackList;
	}

	/** Comma list of the only operation types the rule runs on; blank for all. */
	@SimplePropertyAttribute(name = "OpWhiteList")
	public String getOpWhiteList() {
		return opWhiteList;
	}

	public void setOpWhiteList(String opWhiteList) {
		this.opWhiteList = opWhiteList;
	}

	@SimplePropertyAttribute(name = "AppliedRange")
	public int getAppliedRange() {
		return appliedRange;
	}

	public void setAppliedRange(int appliedRange) {
		this.appliedRange = appliedRange;
	}

	@SimplePropertyAttribute(name = "AppNumbers")
	public String getAppNumbers() {
		return appNumbers;
	}

	public void setAppNumbers(String appNumbers) {
		this.appNumbers = appNumbers;
	}

	@SimplePropertyAttribute(name = "EntityNumber")
	public String getEntityNumber() {
		return entityNumber;
	}

	public void setEntityNumber(String entityNumber) {
		this.entityNumber = entityNumber;
	}
}
