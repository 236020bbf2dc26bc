/*
 * Describes one plugin attached to metadata as a property bag: its class name, enabled flag,
 * multilingual description, row key, type, script references, inheritance and ISV markers, and the
 * events it handles. Getters marked with property attributes set the names under which values are
 * exposed, and className is declared the primary key. The plain and multilingual description
 * accessors share one LocaleString field.
 */
package kd.bos.metadata;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.IIsvFlag;
import kd.bos.entity.plugin.Event;

public class Plugin implements IInheritFlag, IIsvFlag {
	private String className;
	/**
	 * Starts false, matching the default declared on isEnabled.
	 */
	private boolean enabled = false;
	private LocaleString description;
	private int rowKey;
	private int type = 0;
	private String script;
	private String fpk;
	private String bizAppId;
	private String scriptFullName;
	private String scriptNumber;
	private String metadataId;
	private boolean isInherit = false;
	private List<Event> events = new ArrayList<Event>();
	private String sourceNumber;
	private LocaleString sourceName;
	/**
	 * Starts as an empty string rather than null, so getIsv returns a non-null value until setIsv
	 * is given null.
	 */
	private String isvStr = "";

	@Override
	public void setIsv(String isvStr) {
		this.isvStr = isvStr;
	}

	@Override
	public String getIsv() {
		return isvStr;
	}

	@SimplePropertyAttribute
	public String getSourceNumber() {
		return sourceNumber;
	}

	public void setSourceNumber(String sourceNumber) {
		this.sourceNumber = sourceNumber;
	}

	@SimplePropertyAttribute
	public LocaleString getSourceName() {
		return sourceName;
	}

	public void setSourceName(LocaleString sourceName) {
		this.sourceName = sourceName;
	}

	/**
	 * Returns the current-locale text of the shared LocaleString, or null when no description has
	 * been set.
	 */
	public String getDescription() {
		if (this.description == null) {
			return null;
		}
		return description.getLocaleValue();
	}

	public void setDescription(String description) {
		// Creates the LocaleString on first use and otherwise updates the existing one, so texts
		// already held for other locales are kept.
		if (this.description == null) {
			this.description = new LocaleString();
		}
		this.description.setLocaleValue(description);
	}

	/**
	 * Exposed as "Description" and returns the same object getDescription reads, so changes to it
	 * are seen by both accessors.
	 */
	@SimplePropertyAttribute(name = "Description")
	public LocaleString getMulDescription() {
		return this.description;
	}

	/**
	 * Replaces the whole LocaleString, so any text set earlier through setDescription is dropped.
	 */
	public void setMulDescription(LocaleString description) {
		this.description = description;
	}

	/**
	 * Marked as the primary key, so the class name identifies this plugin entry.
	 */
	@SimplePropertyAttribute(isPrimaryKey = true)
	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	@SimplePropertyAttribute(name = "Enabled")
	@DefaultValueAttribute("false")
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@SimplePropertyAttribute(name = "RowKey")
	public int getRowKey() {
		return rowKey;
	}

	public void setRowKey(int rowKey) {
		this.rowKey = rowKey;
	}

	@SimplePropertyAttribute
	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}

	@SimplePropertyAttribute()
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@SimplePropertyAttribute(name = "FPK")
	public String getFpk() {
		return fpk;
	}

	public void setFpk(String fpk) {
		this.fpk = fpk;
	}

	@SimplePropertyAttribute(name = "BizAppId")
	public String getBizAppId() {
		return bizAppId;
	}

	public void setBizAppId(String bizAppId) {
		this.bizAppId = bizAppId;
	}

	/**
	 * Exposed as "ScriptFullNumber" although the Java accessor is named scriptFullName.
	 */
	@SimplePropertyAttribute(name = "ScriptFullNumber")
	public String getScriptFullName() {
		return scriptFullName;
	}

	public void setScriptFullName(String scriptFullName) {
		this.scriptFullName = scriptFullName;
	}

	@SimplePropertyAttribute(name = "ScriptNumber")
	public String getScriptNumber() {
		return scriptNumber;
	}

	public void setScriptNumber(String scriptNumber) {
		this.scriptNumber = scriptNumber;
	}

	/**
	 * Carries no property attribute, unlike the other getters that expose stored values.
	 */
	public String getMetadataId() {
		return metadataId;
	}

	public void setMetadataId(String value) {
		this.metadataId = value;
	}

	@Override
	public boolean isInherit() {
		return this.isInherit;
	}

	@Override
	public void setInherit(boolean value) {
		this.isInherit = value;
	}

	/**
	 * Returns the live list, so callers adding or removing events change this plugin directly; the
	 * setter swaps in the given list reference, including null.
	 */
	@CollectionPropertyAttribute(collectionItemPropertyType = Event.class)
	public List<Event> getEvents() {
		return events;
	}

	public void setEvents(List<Event> events) {
		this.events = events;
	}
}
