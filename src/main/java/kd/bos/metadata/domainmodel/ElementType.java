/*
 * Describes one kind of designable element: its id, package, display name, nesting rules, creation
 * settings and an ordered list of editable properties. getClassName joins package and id unless an
 * explicit class name overrides it. getDataEntityType resolves that class to an ORM entity type
 * and copies this element's display names onto the matching properties. endInit keeps the
 * properties ordered by seq, and addProperty replaces an entry by property name instead of adding
 * a duplicate. clone builds the copy by serializing this element to a string and reading it back
 * into a new instance.
 */
package kd.bos.metadata.domainmodel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.ISupportInitialize;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.CollectionProperty;
import kd.bos.dataentity.metadata.clr.ComplexProperty;
import kd.bos.dataentity.metadata.clr.DataEntityType;
import kd.bos.dataentity.metadata.clr.SimpleProperty;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.dataentity.serialization.ListDcxmlBinder;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.entity.CtlSchemaInfo;
import kd.bos.script.annotations.KSMethod;
import kd.bos.util.StringUtils;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ElementType implements ISupportInitialize {
	// region 基本信息

	private String id;// 标识

	private LocaleString name;// 名称

	private String packageName;

	/**
	 * PropertyCollection gives a seq to any property added with seq 0, so properties keep an order
	 * even when the source supplies none.
	 */
	private List<Property> properties = new PropertyCollection();

	private boolean isContainer;

	private Map<String, Object> accept;

	private Map<String, Object> notAccept;
	
	private Map<String, Object> acceptParent;

	private boolean inside;

	/**
	 * True only between beginInit and endInit.
	 */
	private boolean _isInitialize;

	private String extendClassName;

	// 生成策略
	private int createType;
	// 实现类名
	private String createClassName;

	/*
	 * 是否唯一 如果isUnique=true那代表该控件最多只能由且只有一个
	 */
	private boolean isUnique;

	/*
	 * 可替代最大数量
	 */
	private int maxCount;

	/*
	 * 所有者类型Id
	 * 所有者类型Id：代表该控件的最外层容器的类型Id
	 */
	private String ownerTypeId;

	private int seq;

	private Map<String, String> apType;
	/**
	 * 基础类型
	 */
	private String baseType;

	/**
	 * 图标
	 */
	private String extendFontClass;

	@KSMethod
	@SimplePropertyAttribute
	public Map<String, String> getApType() {
		return apType;
	}

	public void setApType(Map<String, String> apType) {
		this.apType = apType;
	}

	@KSMethod
	@SimplePropertyAttribute()
	public String getBaseType() {
		return baseType;
	}

	@KSMethod()
	public void setBaseType(String baseType) {
		this.baseType = baseType;
	}

	@SimplePropertyAttribute
	public int getCreateType() {
		return createType;
	}

	public void setCreateType(int createType) {
		this.createType = createType;
	}

	@SimplePropertyAttribute
	public String getCreateClassName() {
		return createClassName;
	}

	public void setCreateClassName(String createClassName) {
		this.createClassName = createClassName;
	}

	// end 基本信息

	// region 获取属性实例

	/**
	 * 类名
	 * 
	 * @return
	 */
	@SimplePropertyAttribute(isPrimaryKey = true)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@SimplePropertyAttribute
	public LocaleString getName() {
		return name;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}

	@SimplePropertyAttribute
	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}


	@SimplePropertyAttribute(name = "ExtendFontClass")
	public String getExtendFontClass() {
		return extendFontClass;
	}

	public void setExtendFontClass(String extendFontClass) {
		this.extendFontClass = extendFontClass;
	}
	
	@SimplePropertyAttribute(name = "isContainer")
	public boolean isContainer() {
		return isContainer;
	}

	public void setContainer(boolean isContainer) {
		this.isContainer = isContainer;
	}

	@SimplePropertyAttribute(name = "Inside")
	public boolean isInside() {
		return inside;
	}

	public void setInside(boolean inside) {
		this.inside = inside;
	}

	@SimplePropertyAttribute
	public Map<String, Object> getAccept() {
		return accept;
	}

	public void setAccept(Map<String, Object> accept) {
		this.accept = accept;
	}

	@SimplePropertyAttribute
	public Map<String, Object> getNotAccept() {
		return notAccept;
	}

	public void setNotAccept(Map<String, Object> notAccept) {
		this.notAccept = notAccept;
	}

	@SimplePropertyAttribute
	public Map<String, Object> getAcceptParent() {
		return acceptParent;
	}

	public void setAcceptParent(Map<String, Object> accept) {
		acceptParent = accept;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = Property.class)
	public List<Property> getProperties() {
		return properties;
	}

	public String getClassName() {
		// An explicit extendClassName wins over the derived name even when packageName and id are
		// set.
		if (StringUtils.isNotEmpty(extendClassName)) {
			return extendClassName;
		}
		// Example: packageName "a.b" with id "Field" gives "a.b.Field".
		return packageName + "." + id;
	}

	public IDataEntityType getDataEntityType() {
		// The class is resolved through TypesContainer by its full name before the ORM metadata is
		// read.
		Class<?> type = TypesContainer.getOrRegister(getClassName());
		IDataEntityType dt = OrmUtils.getDataEntityType(type);
		// Only the concrete DataEntityType has a settable display name; other IDataEntityType
		// implementations keep their own.
		if (dt instanceof DataEntityType) {
			((DataEntityType) dt).setDisplayName(this.getName());
		}
		// With no declared properties, only the entity type's own display name is updated.
		if ((this.getProperties() == null) || (this.getProperties().isEmpty()))
			return dt;
		List<Property> ps = this.getProperties();

		for (Property property : ps) {
			// Properties are matched by propertyName; a name missing from the entity type yields
			// null, which fails every instanceof check and is skipped.
			IDataEntityProperty dtProp = dt.getProperties().get(property.getPropertyName());

			// Each property kind has its own setDisplayName, hence the three casts; kinds other
			// than these three are left unchanged.
			if (dtProp instanceof SimpleProperty) {
				((SimpleProperty) dtProp).setDisplayName(property.getName());
			} else if (dtProp instanceof ComplexProperty) {
				((ComplexProperty) dtProp).setDisplayName(property.getName());
			} else if (dtProp instanceof CollectionProperty) {
				((CollectionProperty) dtProp).setDisplayName(property.getName());
			}

		}
		return dt;
	}

	@Override
	public void beginInit() {
		_isInitialize = true;

	}

	@Override
	public void endInit() {
		// Sorting runs when initialization ends, so properties loaded in any order are ordered by
		// seq before use.
		sortItems();
		_isInitialize = false;
	}

	private void sortItems() {

		// Collections.sort is stable, so properties with equal seq keep their insertion order.
		Collections.sort(this.properties, new Comparator<Property>() {
			@Override
			public int compare(Property o1, Property o2) {
				return Integer.compare(o1.getSeq(), o2.getSeq());
			}
		});
	}

	public boolean isInitialized() {

		return _isInitialize;
	}

	@Override
	public String toString() {
		// Returns an empty string rather than "null" when no name is set.
		return name == null ? "" : name.toString();
	}

	// endregion
	@SimplePropertyAttribute()
	public String getExtendClassName() {
		return extendClassName;
	}

	public void setExtendClassName(String extendClassName) {
		this.extendClassName = extendClassName;
	}

	/**
	 * 是否唯一属性 (该控件最多只能定义一个)
	 */
	@SimplePropertyAttribute(name = "isUnique")
	public boolean isUnique() {
		return isUnique;
	}

	public void setUnique(boolean isUnique) {
		this.isUnique = isUnique;
	}

	/**
	 * 可替代最大数量
	 */
	@SimplePropertyAttribute()
	public int getMaxCount() {
		return maxCount;
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	/**
	 * 所有者类型Id： 代表该控件的最外层容器的类型Id
	 */
	@SimplePropertyAttribute(name = "OwnerTypeId")
	public String getOwnerTypeId() {
		return ownerTypeId;
	}

	public void setOwnerTypeId(String ownerTypeId) {
		this.ownerTypeId = ownerTypeId;
	}

	@SimplePropertyAttribute(name = "Seq")
	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	/**
	 * 新增属性
	 * 
	 * @param newProperty
	 */
	public void addProperty(Property newProperty) {

		// newProperty and its property name must be non-null, because equals is called on that
		// name.
		boolean exists = false;

		for (int i = 0; i < this.properties.size(); i++) {
			if (newProperty.getPropertyName().equals(this.properties.get(i).getPropertyName())) {
				// A replacement keeps the old position and goes through ArrayList.set, so
				// PropertyCollection does not assign a seq to the new entry.
				this.properties.set(i, newProperty);
				exists = true;
				break;
			}
		}

		if (!exists) {
			// A name is appended only when it is not already present, so this method keeps
			// property names unique.
			this.properties.add(newProperty);
		}
	}

	private CtlSchemaInfo ctlSchemaInfo;

	/**
	 * 控件信息
	 * 
	 * @return
	 */
	@ComplexPropertyAttribute
	public CtlSchemaInfo getCtlSchemaInfo() {
		return ctlSchemaInfo;
	}

	public void setCtlSchemaInfo(CtlSchemaInfo ctlSchemaInfo) {
		this.ctlSchemaInfo = ctlSchemaInfo;
	}

	@Override
	public ElementType clone() {
		ArrayList<IDataEntityType> dts = new ArrayList<IDataEntityType>();
		DcxmlSerializer ser = new DcxmlSerializer(new ListDcxmlBinder(true, dts));
		String xml = ser.serializeToString(this, null);
		// The result is a separate ElementType rebuilt from the serialized string, not a
		// field-by-field copy.
		return (ElementType) ser.deserializeFromString(xml, new ElementType());
	}
}
