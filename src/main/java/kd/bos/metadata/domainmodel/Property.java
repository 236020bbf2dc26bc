/*
 * Holds one editable attribute of an element type: its key, localized name, group placement,
 * editor settings, visibility and action rules, and validators. ElementType matches entries by
 * propertyName when replacing them and when copying names onto entity properties, and sorts them
 * by seq.
 */
package kd.bos.metadata.domainmodel;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
@ScriptDeprecated
public class Property {
	/**
	 * Acts as the primary key within an element type; ElementType.addProperty treats two entries
	 * with equal names as the same property.
	 */
	private String propertyName;
	private LocaleString name;
	private boolean readOnly;
	private Map<String, Object> editor;
	/**
	 * Ordering key used by ElementType.endInit; when it is left at 0, PropertyCollection.add sets
	 * it to the list size at the moment of adding.
	 */
	private int seq;
	/**
	 * 属性所在组名称
	 */
	private LocaleString group;
	/**
	 * 属性所在组id
	 */
	private String groupId;

	/**
	 * 属性介绍
	 */
	private LocaleString description;

	/**
	 * 隐藏属性
	 */
	private Map<String, Object> hide;

	/**
	 * 动作属性
	 */
	private Map<String, Object> action;

	/**
	 * 弹框显示属性
	 */
	private Map<String, Object> showDialog;

	/**
	 * Each entry is a free-form map, and the list is serialized under the name "Validator".
	 */
	private List<Map<String, Object>> validators;

	private String tag;

	@SimplePropertyAttribute
	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	@SimplePropertyAttribute(isPrimaryKey = true)
	public String getPropertyName() {
		return propertyName;
	}

	/**
	 * The parameter is named id but sets propertyName, the key used for matching.
	 */
	public void setPropertyName(String id) {
		this.propertyName = id;
	}

	@SimplePropertyAttribute
	public LocaleString getName() {
		return name;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}

	@SimplePropertyAttribute(name = "ReadOnly")
	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	@SimplePropertyAttribute
	public Map<String, Object> getEditor() {
		return editor;
	}

	public void setEditor(Map<String, Object> editor) {
		this.editor = editor;
	}

	@SimplePropertyAttribute
	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	@SimplePropertyAttribute
	public LocaleString getGroup() {
		return group;
	}

	public void setGroup(LocaleString group) {
		this.group = group;
	}

	@SimplePropertyAttribute
	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	@Override
	public String toString() {
		// A missing name gives an empty string.
		return name == null ? "" : name.toString();
	}

	@SimplePropertyAttribute
	public LocaleString getDescription() {
		return description;
	}

	public void setDescription(LocaleString description) {
		this.description = description;
	}

	@SimplePropertyAttribute
	public Map<String, Object> getHide() {
		return hide;
	}

	public void setHide(Map<String, Object> hide) {
		this.hide = hide;
	}

	@SimplePropertyAttribute
	public Map<String, Object> getAction() {
		return action;
	}

	@SimplePropertyAttribute(name = "Validator")
	public List<Map<String, Object>> getValidators() {
		return this.validators;
	}

	public void setValidators(List<Map<String, Object>> validators) {
		this.validators = validators;
	}

	public void setAction(Map<String, Object> action) {
		this.action = action;
	}

	@SimplePropertyAttribute
	public Map<String, Object> getShowDialog() {
		return showDialog;
	}

	public void setShowDialog(Map<String, Object> showDialog) {
		this.showDialog = showDialog;
	}

	/**
	 * Orders a property within the group named by groupId, separately from seq, which orders the
	 * whole list.
	 */
	private int groupSubSeq;

	@SimplePropertyAttribute(name = "GroupSubSeq")
	public int getGroupSubSeq() {
		return groupSubSeq;
	}

	public void setGroupSubSeq(int groupSubSeq) {
		this.groupSubSeq = groupSubSeq;
	}
}
