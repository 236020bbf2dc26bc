/*
 * Holds the settings of a delete operation: the operation to run afterwards, the list delete scope
 * and four flags. createEntityOperateParameter always writes both strings, even when null. It
 * writes each flag only when it is on, and then as Boolean true, so a missing flag key means off.
 * The public PropName constants equal both the attribute names and the map keys of those flags.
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
public class DelParameter extends OperationParameter
{
	/**
	 * Sent under "afterOperation", not under its own property name.
	 */
	private String operationKey;
	private String listDelScope;
	private boolean draftValidReference;
	private boolean enableTrashData;
	private boolean enableTrashView;
	private boolean enableRestoreData;
	public static final String PropName_DraftValidReference = "DraftValidReference";
	public static final String PropName_EnableTrashData = "EnableTrashData";
	public static final String PropName_EnableTrashView = "EnableTrashView";
	public static final String PropName_EnableRestoreData = "EnableRestoreData";

	@SimplePropertyAttribute
	public String getOperationKey()
	{
		return this.operationKey;
	}

	public void setOperationKey(String operationKey)
	{
		this.operationKey = operationKey;
	}

	/**
	 * Object overload lets a stored value of any type be set through its text form; null stays
	 * null.
	 */
	public void setOperationKey(Object operationKey)
	{
		this.operationKey = (operationKey == null ? null : operationKey.toString());
	}

	@SimplePropertyAttribute(name = "DraftValidReference")
	public boolean isDraftValidReference()
	{
		return this.draftValidReference;
	}

	public void setDraftValidReference(boolean draftValidReference)
	{
		this.draftValidReference = draftValidReference;
	}

	public Map<String, Object> createEntityOperateParameter(EntityMetadata metadata)
	{
		Map para = new HashMap();
		// Both strings are put unconditionally, so a reader must treat a null value the same as
		// unset.
		para.put("afterOperation", this.operationKey);
		para.put("listDelScope", this.listDelScope);

		// Each flag is read through its getter and only true is ever written, e.g.
		// draftValidReference false leaves "DraftValidReference" out of the map.
		if (isDraftValidReference())
		{
			para.put("DraftValidReference", Boolean.valueOf(true));
		}

		if (isEnableTrashData())
		{
			para.put("EnableTrashData", Boolean.valueOf(true));
		}

		if (isEnableTrashView())
		{
			para.put("EnableTrashView", Boolean.valueOf(true));
		}

		if (isEnableRestoreData())
		{
			para.put("EnableRestoreData", Boolean.valueOf(true));
		}

		return para;
	}

	@SimplePropertyAttribute
	public String getListDelScope()
	{
		return this.listDelScope;
	}

	public void setListDelScope(String listDelScope)
	{
		this.listDelScope = listDelScope;
	}

	public void setListDelScope(Object listDelScope)
	{
		this.listDelScope = (listDelScope == null ? null : listDelScope.toString());
	}

	/**
	 * These setters carry no attribute; the persisted names sit on the matching getters below.
	 */
	public void setEnableTrashData(boolean enableTrashData)
	{
		this.enableTrashData = enableTrashData;
	}

	public void setEnableTrashView(boolean enableTrashView) {
		this.enableTrashView = enableTrashView;
	}

	public void setEnableRestoreData(boolean enableRestoreData) {
		this.enableRestoreData = enableRestoreData;
	}

	@SimplePropertyAttribute(name = "EnableTrashData")
	public boolean isEnableTrashData() {
		return this.enableTrashData;
	}

	@SimplePropertyAttribute(name = "EnableTrashView")
	public boolean isEnableTrashView() {
		return this.enableTrashView;
	}

	@SimplePropertyAttribute(name = "EnableRestoreData")
	public boolean isEnableRestoreData()
	{
		return this.enableRestoreData;
	}
}
