/*
 * Holds one control of a KWC page in its written-out form: identity fields, a localized label and
 * a list of name/value properties. It also holds a static whitelist that decides which typed
 * properties MetaToPage copies.
 */
package kd.bos.metadata.kwcform.manual;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * 控件
 */
@DataEntityTypeAttribute(name = "control")
public class KWCControl {

	/**
	 * isv and app are filled from the control's schema info and stay null for controls without
	 * one.
	 */
	private String isv;
	private String app;
	
	private String type;
	private String name;
	private LocaleString label;
	
	private List<KWCProperty> propertys = new ArrayList<KWCProperty>(1);

	/**
	 * Shared across all instances and read only by isSerialize; a typed property whose name is
	 * absent from this set is skipped during conversion.
	 */
	private static final Set<String> serPropNames = new HashSet<String>(4);

	@SimplePropertyAttribute(name = "name")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	@SimplePropertyAttribute(name = "label")
	public LocaleString getLabel() {
		return label;
	}

	public void setLabel(LocaleString label) {
		this.label = label;
	}

	@SimplePropertyAttribute(name = "type")
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	@SimplePropertyAttribute(name = "isv")
	public String getIsv() {
		return isv;
	}
	
	public void setIsv(String isv) {
		this.isv = isv;
	}
	
	@SimplePropertyAttribute(name = "app")
	public String getApp() {
		return app;
	}
	
	public void setApp(String app) {
		this.app = app;
	}
	
	@CollectionPropertyAttribute(name = "propertys", collectionItemPropertyType = KWCProperty.class)
	public List<KWCProperty> getPropertys() {
		return propertys;
	}
	
	public void setPropertys(List<KWCProperty> propertys) {
		this.propertys = propertys;
	}

	/**
	 * 判断属性是否可以被序列化
	 */
	public static boolean isSerialize(String propName) {
		// Matching is exact and case-sensitive, because the lookup uses String equality.
		return serPropNames.contains(propName);
	}
}
