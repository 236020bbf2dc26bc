// Stand-in for the platform's layout control record of a field: keys, must-input and default settings, visibility bits and lock statuses.
package kd.bos.entity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class LayoutControlInfo {
	private String fieldKey;
	private String fieldId;
	private String entityFieldKey;
	private String fieldName;
	private String fieldType;
	private int defValueType;
	private int mustInputType;
	private boolean mustInput;
	private int visible;
	private String lockInStr;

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

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldType() {
		return fieldType;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public int getDefValueType() {
		return defValueType;
	}

	public void setDefValueType(int defValueType) {
		this.defValueType = defValueType;
	}

	public int getMustInputType() {
		return mustInputType;
	}

	public void setMustInputType(int mustInputType) {
		this.mustInputType = mustInputType;
	}

	public boolean isMustInput() {
		return mustInput;
	}

	public void setMustInput(boolean mustInput) {
		this.mustInput = mustInput;
	}

	public int getVisible() {
		return visible;
	}

	public void setVisible(int visible) {
		this.visible = visible;
	}

	public String getLockInStr() {
		return lockInStr;
	}

	public void setLockInStr(String lockInStr) {
		this.lockInStr = lockInStr;
	}

	private static final Map<String, Integer> STATUS_BITS = new HashMap<>();

	static {
		STATUS_BITS.put("new", 0x01);
		STATUS_BITS.put("edit", 0x02);
		STATUS_BITS.put("view", 0x04);
		STATUS_BITS.put("init", 0x08);
		STATUS_BITS.put("submit", 0x10);
		STATUS_BITS.put("audit", 0x20);
	}

	/** Visible in the status (new, edit, view, init, submit, audit) by the visibility bits. */
	public boolean isVisible(String status) {
		Integer bit = STATUS_BITS.get(status);
		return bit != null && (visible & bit) != 0;
	}

	/** Locked in the status: the lock list (comma separated statuses) names it. */
	public boolean isLock(String status) {
		return lockInStr != null && Arrays.asList(lockInStr.split(",")).contains(status);
	}

	/** Whether layout loading is logged (system property layout.outlog). */
	public static boolean isOutLog() {
		return Boolean.getBoolean("layout.outlog");
	}
}
