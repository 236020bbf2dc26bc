/*
 * Base parameter for operations on one entry of an entity. createEntityOperateParameter resolves
 * the stored entry id through the entity metadata and sends that entry's key rather than the id.
 * It forwards the focus setting only when it equals "lostFocus".
 */
package kd.bos.metadata.entity.operation;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@ScriptDeprecated
@SdkPublic
public class EntryOpParameter extends OperationParameter
{
	private static final String LOST_FOCUS = "lostFocus";
	/**
	 * Protected so that subclasses can read the id directly.
	 */
	protected String entryId;
	private String afterDelRowFocus;

	@SimplePropertyAttribute
	public String getEntryId()
	{
		return this.entryId;
	}

	public void setEntryId(String entryId)
	{
		this.entryId = entryId;
	}

	/**
	 * Object overload sets the id from any value's text form; null stays null.
	 */
	public void setEntryId(Object entryId) {
		this.entryId = (entryId == null ? null : entryId.toString());
	}

	@SimplePropertyAttribute
	public String getAfterDelRowFocus()
	{
		return this.afterDelRowFocus;
	}

	public void setAfterDelRowFocus(String afterDelRowFocus)
	{
		this.afterDelRowFocus = afterDelRowFocus;
	}

	public Map<String, Object> createEntityOperateParameter(EntityMetadata metadata)
	{
		// When the lookup yields null, the map gets no "entryId" key.
		EntryEntity entry = metadata.getEntryById(entryId);

		Map para = new HashMap();
		if (entry != null) {
			para.put("entryId", entry.getKey());
		}
		// Any other value, including null or empty text, adds no key; only the exact text
		// "lostFocus" passes through.
		if ("lostFocus".equals(getAfterDelRowFocus())) {
			para.put("AfterDelRowFocus", getAfterDelRowFocus());
		}
		return para;
	}
}
