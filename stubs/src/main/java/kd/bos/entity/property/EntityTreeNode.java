// Stand-in for the platform's entity tree node: the reference field that a referenced type's column nodes hang under.
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

public class EntityTreeNode {
	private final String key;
	private final String name;
	private final boolean entryField;
	private final boolean baseData;
	private final BasedataTypeEnum basedataType;
	private final int level;
	private final String baseEntityId;
	private boolean fieldPropAliasEmpty;
	private boolean includeEntry;
	private boolean needAddEntryRefField;
	private final List<String> entryRefFields = new ArrayList<>();

	public EntityTreeNode(String key, String name, boolean entryField, boolean baseData, BasedataTypeEnum basedataType, int level,
			String baseEntityId) {
		this.key = key;
		this.name = name;
		this.entryField = entryField;
		this.baseData = baseData;
		this.basedataType = basedataType;
		this.level = level;
		this.baseEntityId = baseEntityId;
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public boolean isEntryField() {
		return entryField;
	}

	public boolean isBaseData() {
		return baseData;
	}

	public BasedataTypeEnum getBasedataType() {
		return basedataType;
	}

	public int getLevel() {
		return level;
	}

	public String getBaseEntityId() {
		return baseEntityId;
	}

	public boolean isFieldPropAliasEmpty() {
		return fieldPropAliasEmpty;
	}

	public void setFieldPropAliasEmpty(boolean fieldPropAliasEmpty) {
		this.fieldPropAliasEmpty = fieldPropAliasEmpty;
	}

	public boolean isIncludeEntry() {
		return includeEntry;
	}

	public void setIncludeEntry(boolean includeEntry) {
		this.includeEntry = includeEntry;
	}

	public boolean isNeedAddEntryRefField() {
		return needAddEntryRefField;
	}

	public void setNeedAddEntryRefField(boolean needAddEntryRefField) {
		this.needAddEntryRefField = needAddEntryRefField;
	}

	/** Entry properties of the referenced type (e.g. longnumber) that are listed although they sit in an entry. */
	public void addEntryRefField(String name) {
		entryRefFields.add(name);
	}

	public List<String> getEntryRefFields() {
		return entryRefFields;
	}
}
