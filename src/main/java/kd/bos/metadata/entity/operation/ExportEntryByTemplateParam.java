/*
 * Parameters for exporting one entry by template. The stored entry id is resolved through the
 * metadata and sent as the entry's key, while the segregated flag is always sent.
 */
package kd.bos.metadata.entity.operation;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;

public class ExportEntryByTemplateParam extends OperationParameter
{
	private boolean segregated;
	/**
	 * Holds the entry id; only the key it resolves to ever leaves through the map.
	 */
	private String entryId;

	@SimplePropertyAttribute(name = "entryId")
	public String getEntryId()
	{
		return this.entryId;
	}

	@SimplePropertyAttribute(name = "segregated")
	public boolean isSegregatedEntry() {
		return this.segregated;
	}

	public void setEntryId(String comboItemId) {
		this.entryId = comboItemId;
	}

	public void setSegregatedEntry(boolean segregatedEntry) {
		this.segregated = segregatedEntry;
	}

	public Map<String, Object> createEntityOperateParameter(EntityMetadata metadata)
	{
		Map para = new HashMap();

		// An id that resolves to null leaves "segregated" as the only entry in the map.
		EntryEntity entry = metadata.getEntryById(this.entryId);
		if (entry != null) {
			para.put("entryId", entry.getKey());
		}
		para.put("segregated", Boolean.valueOf(this.segregated));
		return para;
	}
}
