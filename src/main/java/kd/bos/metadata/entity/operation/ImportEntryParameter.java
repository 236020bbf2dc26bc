/*
 * Parameters for importing into one entry. The entry id is turned into that entry's key through
 * the metadata, and the fire-plugin and segregated flags are always included.
 */
package kd.bos.metadata.entity.operation;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;

public class ImportEntryParameter extends OperationParameter {

	private boolean firePlugin;
	private boolean segregated;
	private String entryId;

	@SimplePropertyAttribute(name = "firePlugin")
	public boolean isFirePlugin() {
		return this.firePlugin;
	}

	@SimplePropertyAttribute(name = "entryId")
	public String getEntryId() {
		return this.entryId;
	}

	@SimplePropertyAttribute(name = "segregated")
	public boolean isSegregatedEntry() {
		return this.segregated;
	}

	public void setFirePlugin(boolean firePlugin) {
		this.firePlugin = firePlugin;
	}

	public void setEntryId(String entryId) {
		this.entryId = entryId;
	}

	public void setSegregatedEntry(boolean segregatedEntry) {
		this.segregated = segregatedEntry;
	}

	public Map<String, Object> createEntityOperateParameter(EntityMetadata metadata) {
		Map para = new HashMap();
		// When the lookup yields null, the map carries only the two flags.
		EntryEntity entry = metadata.getEntryById(this.entryId);
		if (entry != null) {
			para.put("entryId", entry.getKey());
		}
		// Both flags are sent as Boolean even when false, so the map has two or three entries.
		para.put("firePlugin", Boolean.valueOf(this.firePlugin));
		para.put("segregated", Boolean.valueOf(this.segregated));
		return para;
	}

}
