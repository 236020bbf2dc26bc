/*
 * Holds the settings of a draw operation: whether to hide the draw form, two duplicate-removal
 * switches, and the source bill, rule id and entries-to-clear strings.
 * createEntityOperateParameter copies all six into the map every time under lower-case keys. The
 * booleans are always present, and the strings may map to null. resetItemId only defers to the
 * parent, so none of these strings is remapped here.
 */
package kd.bos.metadata.entity.operation;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.metadata.entity.EntityMetadata;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@ScriptDeprecated
@SdkPublic
public class DrawParameter extends OperationParameter
{
	private boolean hideDrawForm;
	private boolean duplicateRemove;
	private boolean duplicateEntryRemove;
	private String sourceBill;

	/**
	 * Passed on as text and never checked against the metadata here.
	 */
	private String ruleId;
	/**
	 * Kept as one string and passed on without parsing.
	 */
	private String clearEntrys;

	@SimplePropertyAttribute(name = "HideDrawForm")
	public boolean isHideDrawForm()
	{
		return this.hideDrawForm;
	}

	public void setHideDrawForm(boolean hideDrawForm)
	{
		this.hideDrawForm = hideDrawForm;
	}

	@SimplePropertyAttribute(name = "DuplicateRemove")
	public boolean isDuplicateRemove()
	{
		return this.duplicateRemove;
	}

	public void setDuplicateRemove(boolean duplicateremove)
	{
		this.duplicateRemove = duplicateremove;
	}

	@SimplePropertyAttribute(name = "DuplicateEntryRemove")
	public boolean isDuplicateEntryRemove()
	{
		return this.duplicateEntryRemove;
	}

	public void setDuplicateEntryRemove(boolean duplicateEntryRemove)
	{
		this.duplicateEntryRemove = duplicateEntryRemove;
	}

	@SimplePropertyAttribute
	public String getSourceBill()
	{
		return this.sourceBill;
	}

	public void setSourceBill(String sourceBill)
	{
		this.sourceBill = sourceBill;
	}

	@SimplePropertyAttribute
	public String getRuleId()
	{
		return this.ruleId;
	}

	public void setRuleId(String ruleId)
	{
		this.ruleId = ruleId;
	}

	@SimplePropertyAttribute
	public String getClearEntrys()
	{
		return this.clearEntrys;
	}

	public void setClearEntrys(String clearEntrys)
	{
		this.clearEntrys = clearEntrys;
	}

	public Map<String, Object> createEntityOperateParameter(EntityMetadata metadata)
	{
		Map parameter = new HashMap();
		// Keys are lower-case forms of the property names, e.g. the HideDrawForm setting is read
		// back as "hidedrawform".
		parameter.put("hidedrawform", Boolean.valueOf(isHideDrawForm()));
		parameter.put("sourcebill", getSourceBill());
		parameter.put("ruleid", getRuleId());
		parameter.put("clearentrys", getClearEntrys());
		parameter.put("duplicateremove", Boolean.valueOf(isDuplicateRemove()));
		parameter.put("duplicateentryremove", Boolean.valueOf(isDuplicateEntryRemove()));
		return parameter;
	}

	public void resetItemId(Map<String, String> idMap)
	{
		super.resetItemId(idMap);
	}
}
