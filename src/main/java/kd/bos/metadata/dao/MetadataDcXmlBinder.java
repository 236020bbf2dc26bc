/*
 * Gathers locale strings while metadata XML is read, keying each by a dotted path to where it sits
 * in the object tree, and makes locale values be written and compared through the current language
 * id. The read callbacks drive it: entering a complex or collection property pushes onto
 * enterPropStack, each data-type read adds an XPathNode under pointer, and locale-typed simple
 * properties attach a RelayFunc to the current node. When a root node's read ends, build walks
 * that tree and adds path-to-value entries to localeItems, which keep growing until
 * clearLocaleItems. Before and after callbacks must pair up, since the stack and pointer are only
 * unwound by them.
 */
package kd.bos.metadata.dao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.LocaleValue;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.serialization.IBindEqualsFunc;
import kd.bos.dataentity.serialization.IBindToStringFunc;
import kd.bos.dataentity.serialization.IMetadataDcXmlLocaleHandler;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.meta.resource.MetadataResourceFactory;
import kd.bos.metadata.domainmodel.DomainModelBinder;
import kd.bos.metadata.domainmodel.DomainModelType;

import org.dom4j.Element;

public class MetadataDcXmlBinder extends DomainModelBinder implements IMetadataDcXmlLocaleHandler {
	/**
	 * Node of the data-type instance being read now; null between top-level reads.
	 */
	private XPathNode pointer;
	/**
	 * Properties entered but not yet left; the top one becomes the owning property of the next
	 * node created.
	 */
	private Stack<IDataEntityProperty> enterPropStack = new Stack<>();
	private Map<String, LocaleValue<?>> localeItems = new HashMap<>();

	public MetadataDcXmlBinder(DomainModelType type) {
		super(type);
		setResourceProvider(MetadataResourceFactory.getResourceProvider());
	}

	public final Map<String, LocaleValue<?>> getLocaleItems() {
		return this.localeItems;
	}

	public final void clearLocaleItems() {
		this.localeItems.clear();
	}

	/**
	 * The first call starts a root node; later calls add a child under the current node, tagged
	 * with the innermost entered property, or null at top level.
	 */
	public void beforeReadDtProperties(Element propElement, IDataEntityType dt, Object entity) {
		if (this.pointer == null) {
			this.pointer = new XPathNode(null, dt, (this.enterPropStack.size() == 0) ? null : this.enterPropStack.peek(), entity);
		} else {
			this.pointer = this.pointer.createNextNode(dt, (this.enterPropStack.size() == 0) ? null : this.enterPropStack.peek(), entity);
		} 
	}

	/**
	 * Values are gathered only when leaving a root, once its whole subtree has been read; stepping
	 * back then leaves pointer null, so the next read starts a new tree.
	 */
	public void afterReadDtProperties(Element propElement, IDataEntityType property, Object entity) {
		if (this.pointer != null) {
			if (this.pointer.previous == null)
				this.localeItems.putAll(this.pointer.build()); 
			this.pointer = this.pointer.previous;
		} 
	}

	public void beforeReadCollectionProperty(Element propElement, ICollectionProperty property, Object entity) {
		this.enterPropStack.push(property);
	}

	public void afterReadCollectionProperty(Element propElement, ICollectionProperty property, Object entity) {
		this.enterPropStack.pop();
	}

	public void beforeReadComplexProperty(Element itemElement, IComplexProperty property, Object entity) {
		this.enterPropStack.push(property);
	}

	public void afterReadComplexProperty(Element itemElement, IComplexProperty property, Object entity) {
		this.enterPropStack.pop();
	}

	/**
	 * Only records where the value lives; build reads it from the entity later, after super has
	 * filled it. Needs pointer set by beforeReadDtProperties.
	 */
	public boolean readSimpleProperty(ISimpleProperty property, Element propElement, Object entity) {
		if (ILocaleString.class.isAssignableFrom(property.getPropertyType())) {
			this.pointer.relayFuncs.add(new RelayFunc(this.pointer, (IDataEntityProperty)property, entity));
		}
		return super.readSimpleProperty(property, propElement, entity);
	}

	/**
	 * For LocaleString values the written text is the current-language value chosen by
	 * getStoragePriorityValue, replacing whatever super chose.
	 */
	public IBindToStringFunc getConvertFunc(ISimpleProperty property, Object dataEntity, Object value, RefObject<Boolean> isCData, IBindToStringFunc func) {
		IBindToStringFunc convertFunc = super.getConvertFunc(property, dataEntity, value, isCData, func);
		if (ILocaleString.class.isAssignableFrom(property.getPropertyType()) && value instanceof LocaleString) {
			convertFunc = new IBindToStringFunc() {
				public String apply(ISimpleProperty sp, Object dataEntity, Object value) {
					return MetadataDcXmlBinder.this.getStoragePriorityValue((LocaleString)value);
				}
			};
		}
		return convertFunc;
	}

	public boolean writeSimpleProperty(Element serObj, ISimpleProperty property, Object entity) {
		return super.writeSimpleProperty(serObj, property, entity);
	}

	/**
	 * For locale types: two nulls are equal and one null is not. Otherwise the current value's raw
	 * text for the current language is compared with the base value's stored text after trimming,
	 * and two blank texts count as equal. Example: " Name " and "Name" are equal.
	 */
	public IBindEqualsFunc bindEqualsFunc(final Class<?> dataType, IBindEqualsFunc defaultFunc) {
		if (ILocaleString.class.isAssignableFrom(dataType))
			return new IBindEqualsFunc() {
				public Boolean equals(Object currentValue, Object baseValue) {
					ILocaleString currentLv = (ILocaleString)currentValue;
					ILocaleString baseLv = (ILocaleString)baseValue;
					if (currentLv == null) {
						if (baseLv == null)
							return Boolean.valueOf(true); 
						return Boolean.valueOf(false);
					} 
					if (baseLv == null)
						return Boolean.valueOf(false); 
					final String lcid = MetadataDcXmlBinder.this.getLCId();
					String currentItem = currentLv.getRawValue(lcid);
					String baseitem = MetadataDcXmlBinder.this.getStoragePriorityValue((LocaleString)baseLv);
					boolean emptyCurrent = StringUtils.isBlank(currentItem);
					boolean emptyBaseItem = StringUtils.isBlank(baseitem);
					if (emptyCurrent && emptyBaseItem)
						return Boolean.valueOf(true); 
					return Boolean.valueOf(StringUtils.equals(emptyCurrent ? currentItem : currentItem.trim(), emptyBaseItem ? baseitem : baseitem.trim()));
				}
			};  
		return super.bindEqualsFunc(dataType, defaultFunc);
	}

	public IBindToStringFunc bindToStringFunc(Class<?> dataType, final IBindToStringFunc defaultFunc, RefObject<Boolean> isCData) {
		IBindToStringFunc func = super.bindToStringFunc(dataType, defaultFunc, isCData);
		if (ILocaleString.class.isAssignableFrom(dataType)) {
			func = new IBindToStringFunc() {
				public String apply(ISimpleProperty sp, Object dataEntity, Object value) {
					if (value instanceof LocaleString)
						return MetadataDcXmlBinder.this.getStoragePriorityValue((LocaleString)value); 
					// Non-LocaleString values go to the defaultFunc passed in, not to the function
					// super returned.
					return defaultFunc.apply(sp, dataEntity, value);
				}
			};
		}
		return func;
	}

	/**
	 * Prefers the raw value for the current language id and falls back to getItem only when that
	 * is null; null input returns null.
	 */
	private String getStoragePriorityValue(ILocaleString value) {
		if (value == null)
			return null; 
		String str = value.getRawValue(getLCId());
		if (str == null)
			str = value.getItem(getLCId()); 
		return str;
	}

	/**
	 * Deferred read of one locale property: the node supplies the path, and prop with entity
	 * supply the value.
	 */
	static class RelayFunc {
		private MetadataDcXmlBinder.XPathNode node;
		private IDataEntityProperty prop;
		private Object entity;

		public RelayFunc(MetadataDcXmlBinder.XPathNode node, IDataEntityProperty prop, Object entity) {
			this.node = node;
			this.prop = prop;
			this.entity = entity;
		}
	}

	/**
	 * One data-type instance met during a read; children are kept in read order and previous links
	 * back to the parent.
	 */
	static class XPathNode {
		private MetadataDcXmlBinder.XPathNode previous;
		private Object obj;
		private IDataEntityType type;
		private IDataEntityProperty currentProp;
		private List<MetadataDcXmlBinder.RelayFunc> relayFuncs = new ArrayList<>();

		private List<MetadataDcXmlBinder.XPathNode> children = new ArrayList<>();

		private String pkvalue;

		private boolean isRoot;

		/**
		 * The copy shares parent, type, property and object but starts with empty relay and child
		 * lists and is not added to the parent's children.
		 */
		public MetadataDcXmlBinder.XPathNode copy() {
			return new MetadataDcXmlBinder.XPathNode(this.previous, this.type, this.currentProp, this.obj);
		}

		public XPathNode(MetadataDcXmlBinder.XPathNode parentNode, IDataEntityType dt, IDataEntityProperty prop, Object obj) {
			this.previous = parentNode;
			this.currentProp = prop;
			this.obj = obj;
			this.type = dt;
			this.isRoot = (parentNode == null);
		}

		public MetadataDcXmlBinder.XPathNode createNextNode(IDataEntityType dt, IDataEntityProperty prop, Object obj) {
			MetadataDcXmlBinder.XPathNode kid = new MetadataDcXmlBinder.XPathNode(this, dt, prop, obj);
			this.children.add(kid);
			return kid;
		}

		public IDataEntityType getType() {
			return this.type;
		}

		/**
		 * Own properties come first, then each child's map, in order. Keys are bare property names
		 * on the root and path + "." + name elsewhere; null values are skipped, and a later
		 * duplicate key overwrites the earlier entry.
		 */
		public Map<String, LocaleValue<?>> build() {
			Map<String, LocaleValue<?>> localeStringMap = new LinkedHashMap<>();
			for (MetadataDcXmlBinder.RelayFunc relayFunc : this.relayFuncs) {
				LocaleString localeString = (LocaleString)relayFunc.prop.getValue(relayFunc.entity);
				if (localeString != null)
					if (this.isRoot) {
						localeStringMap.put(relayFunc.prop.getName(), localeString);
					} else {
						localeStringMap.put(getXPath() + "." + relayFunc.prop.getName(), localeString);
					}  
			} 
			for (MetadataDcXmlBinder.XPathNode it : this.children)
				localeStringMap.putAll(it.build()); 
			return localeStringMap;
		}

		private String xpath = null;

		/**
		 * Cached after the first call. A node with no parent, or whose parent path is blank,
		 * starts from its type name plus ".pk" when it has a key. A direct child of the root uses
		 * just its key value. Deeper nodes append the property name and/or key to the parent path:
		 * a root child with key "a1" gives "a1", and its child under property "entries" with key
		 * "b2" gives "a1.entries.b2".
		 */
		private String getXPath() {
			if (this.xpath == null)
				if (this.previous == null || 
						!StringUtils.isNotBlank(this.previous.getXPath())) {
					this.xpath = this.type.getName();
					if (this.type.getPrimaryKey() != null) {
						this.xpath = this.xpath + "." + this.type.getPrimaryKey().getValue(this.obj);
					}
				} else if (this.previous.isRoot) {
					this.xpath = getPkValue();
				} else if (StringUtils.isBlank(getPkValue())) {
					if (this.currentProp == null) {
						this.xpath = this.previous.getXPath();
					} else {
						this.xpath = this.previous.getXPath() + "." + this.currentProp.getName();
					} 
				} else {
					this.xpath = this.previous.getXPath() + "." + ((this.currentProp == null) ? (getPkValue() + "") : (this.currentProp.getName() + "." + getPkValue()));
				}  
			return this.xpath;
		}

		/**
		 * Empty when the type has no primary key; otherwise the key value is turned into text by
		 * concatenation, so a null value becomes "null" and is not blank.
		 */
		private String getPkValue() {
			if (this.pkvalue == null)
				if (this.type.getPrimaryKey() == null) {
					this.pkvalue = "";
				} else {
					this.pkvalue = this.type.getPrimaryKey().getValue(this.obj) + "";
				}  
			return this.pkvalue;
		}
	}
}
