// Stand-in for the platform's layout scheme difference of one field: must-input, default, and visibility and lock per status.
package kd.bos.entity;

import java.util.HashMap;
import java.util.Map;

public class DifferentialControlInfo {
	private String fieldKey;
	private String fieldId;
	private String entityFieldKey;
	private boolean mustInput;
	private String defaultValue;
	private boolean localCache;
	private final Map<String, Boolean> visibles = new HashMap<>();
	private final Map<String, Boolean> locks = new HashMap<>();

	public String getFieldKey() {
		return fieldKey;
	}

	public void setFieldKey(String fieldKey) {
		this.fieldKey = fieldKey;
	}

	public String getFieldId() {
		return fieldId;
	}

	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}

	public String getEntityFieldKey() {
		return entityFieldKey;
	}

	public void setEntityFieldKey(String entityFieldKey) {
		this.entityFieldKey = entityFieldKey;
	}

	public boolean isMustInput() {
		return mustInput;
	}

	public void setMustInput(boolean mustInput) {
		this.mustInput = mustInput;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public boolean isLocalCache() {
		return localCache;
	}

	public void setLocalCache(boolean localCache) {
		this.localCache = localCache;
	}

	public Map<String, Boolean> getVisibles() {
		return visibles;
	}

	public Map<String, Boolean> getLocks() {
		return locks;
	}

	public void addVisible(String status, boolean visible) {
		visibles.put(status, visible);
	}

	public void addLock(String status, boolean lock) {
		locks.put(status, lock);
	}
}
