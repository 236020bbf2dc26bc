/*
 * Holds the serialized settings of an embedded form: which form and entity to show, how to join
 * and filter its data, what to do when no data matches, which controls to hide, and extra
 * parameter items. Every getter carries a property attribute, and the two initial field values
 * match their DefaultValueAttribute values. EmbedFormAp reads this object when it builds the
 * runtime EmbedForm.
 */
package kd.bos.metadata.form.control.embedform;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.form.control.embedform.EmbedFormShowParamItem;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class EmbedFormShowParam {
	/**
	 * Marked as the primary key of this object, although EmbedFormAp copies refFormNumber rather
	 * than this id.
	 */
	private String refFormId;
	private String refFormNumber;
	private String refEntityNumber;
	private String refModelType;
	private String showType="form";
	
	private String leftJoinField;
	private String rightJoinField;
	/**
	 * JSON text of a FilterCondition, which EmbedFormAp parses only when it is non-blank.
	 */
	private String filter;
	private String noDataPolicy="default";
	private String blankFormId;
	private String blankFormNumber;
	/**
	 * Passed as the same text to EmbedForm.setHideCtrls and is not parsed here.
	 */
	private String hideCtrls;

	/**
	 * Starts as an empty list with room for four items. The getter returns this same list, so
	 * callers that add to it change this object, and the setter stores whatever reference it is
	 * given, including null.
	 */
	private List<EmbedFormShowParamItem> paramItems =new ArrayList<EmbedFormShowParamItem>(4);

	@SimplePropertyAttribute(isPrimaryKey = true)
	public String getRefFormId() {
		return refFormId;
	}

	public void setRefFormId(String refFormId) {
		this.refFormId = refFormId;
	}

	@SimplePropertyAttribute
	public String getRefFormNumber() {
		return refFormNumber;
	}

	public void setRefFormNumber(String refFormNumber) {
		this.refFormNumber = refFormNumber;
	}

	@SimplePropertyAttribute
	public String getRefEntityNumber() {
		return refEntityNumber;
	}

	public void setRefEntityNumber(String refEntityNumber) {
		this.refEntityNumber = refEntityNumber;
	}

	@SimplePropertyAttribute
	public String getRefModelType() {
		return refModelType;
	}

	public void setRefModelType(String refModelType) {
		this.refModelType = refModelType;
	}

	@SimplePropertyAttribute
	@DefaultValueAttribute(value = "form")
	public String getShowType() {
		return showType;
	}

	public void setShowType(String showType) {
		this.showType = showType;
	}

	@SimplePropertyAttribute
	public String getLeftJoinField() {
		return leftJoinField;
	}

	public void setLeftJoinField(String leftJoinField) {
		this.leftJoinField = leftJoinField;
	}

	@SimplePropertyAttribute
	public String getRightJoinField() {
		return rightJoinField;
	}

	public void setRightJoinField(String rightJoinField) {
		this.rightJoinField = rightJoinField;
	}

	@SimplePropertyAttribute
	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	@SimplePropertyAttribute
	@DefaultValueAttribute(value = "default")
	public String getNoDataPolicy() {
		return noDataPolicy;
	}

	public void setNoDataPolicy(String noDataPolicy) {
		this.noDataPolicy = noDataPolicy;
	}

	@SimplePropertyAttribute
	public String getBlankFormId() {
		return blankFormId;
	}

	public void setBlankFormId(String blankFormId) {
		this.blankFormId = blankFormId;
	}

	@SimplePropertyAttribute
	public String getBlankFormNumber() {
		return blankFormNumber;
	}

	public void setBlankFormNumber(String blankFormNumber) {
		this.blankFormNumber = blankFormNumber;
	}

	@SimplePropertyAttribute
	public String getHideCtrls() {
		return hideCtrls;
	}

	public void setHideCtrls(String hideCtrls) {
		this.hideCtrls = hideCtrls;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType=EmbedFormShowParamItem.class)
	public List<EmbedFormShowParamItem> getParamItems() {
		return paramItems;
	}

	public void setParamItems(List<EmbedFormShowParamItem> paramItems) {
		this.paramItems = paramItems;
	}
	
}
