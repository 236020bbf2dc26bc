/*
 * Mutable holder for one metadata record: its id, parent id, raw data and model type, its
 * per-locale data and names, and links to a parent node, extension children and an entity node.
 * The no-argument constructor creates the locale and name containers, and both field constructors
 * chain to it, so readDataL can put into them without null checks. MetaTree sets parentNode and
 * appends to extendNodes; nothing in this class keeps those links consistent.
 */
package kd.bos.metadata.dao.multilang;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class MetaNode {

	private String id;

	private String parentId;

	private String number;

	private String modelType;

	private String xml;

	/**
	 * Per-locale data keyed by locale id, filled from the "_L" table.
	 */
	private LocaleString localeXml;

	/**
	 * Locale id to display name; only plain locale rows add entries.
	 */
	private Map<String, String> name;

	/**
	 * Starts empty so fillExtends can append without a null check; setExtendNodes replaces the
	 * list itself.
	 */
	private List<MetaNode> extendNodes = new ArrayList<>(10);

	private MetaNode parentNode;

	private MetaNode entityNode;

	/**
	 * Zero until setVersion runs; readDataL sets it only for form entities.
	 */
	private long version;

	private String bizAppNumber;

	/**
	 * Development language; readData stores zh_CN when no language is found.
	 */
	private String lang;

	public String getBizAppNumber() {
		return bizAppNumber;
	}

	public void setBizAppNumber(String bizAppNumber) {
		this.bizAppNumber = bizAppNumber;
	}

	public MetaNode() {
		this.localeXml = new LocaleString();
		this.name = new HashMap<>(16);
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public MetaNode(String id, String parentId, String xml) {
		this();
		this.id = id;
		this.parentId = parentId;
		this.xml = xml;
	}

	public MetaNode(String id, String parentId, String xml, String modelType) {
		this();
		this.id = id;
		this.parentId = parentId;
		this.xml = xml;
		this.modelType = modelType;
	}

	public String getXml() {
		return xml;
	}

	public void setXml(String xml) {
		this.xml = xml;
	}

	public LocaleString getLocaleXml() {
		return localeXml;
	}

	public void setLocaleXml(LocaleString localeXml) {
		this.localeXml = localeXml;
	}

	public MetaNode getEntityNode() {
		return entityNode;
	}

	public void setEntityNode(MetaNode entityNode) {
		this.entityNode = entityNode;
	}

	public String getModelType() {
		return modelType;
	}

	public void setModelType(String modelType) {
		this.modelType = modelType;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public List<MetaNode> getExtendNodes() {
		return extendNodes;
	}

	public void setExtendNodes(List<MetaNode> extendNodes) {
		this.extendNodes = extendNodes;
	}

	public MetaNode getParentNode() {
		return parentNode;
	}

	public void setParentNode(MetaNode parentNode) {
		this.parentNode = parentNode;
	}

	public Map<String, String> getName() {
		return name;
	}

	public void setName(Map<String, String> name) {
		this.name = name;
	}

	public long getVersion() {
		return version;
	}

	public void setVersion(long version) {
		this.version = version;
	}
}
