// Stand-in for the platform's serialization binder: element names <-> entity types, value conversion and the read/write hooks that binders override.
package kd.bos.dataentity.serialization;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import org.dom4j.Element;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.entity.IMetadataResourceProvider;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.LocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.clr.DataEntityType;
import kd.bos.dataentity.utils.OrmUtils;

public class DcBinder {
	private String lcId;
	private boolean ignoreCase;
	private boolean serializeDefaultValue;
	private IMetadataResourceProvider resourceProvider;
	/** Set by the serializer for the call in progress. */
	boolean localeValueFull;
	boolean resetLocaleValue;
	boolean trimText;

	/** The language that locale texts are read and written in; the current language unless set. */
	public String getLCId() {
		return lcId != null ? lcId : LocaleValue.currentLang();
	}

	public void setLCId(String lcId) {
		this.lcId = lcId;
	}

	public boolean isIgnoreCase() {
		return ignoreCase;
	}

	public void setIgnoreCase(boolean ignoreCase) {
		this.ignoreCase = ignoreCase;
	}

	public boolean isSerializeDefaultValue() {
		return serializeDefaultValue;
	}

	public void setSerializeDefaultValue(boolean serializeDefaultValue) {
		this.serializeDefaultValue = serializeDefaultValue;
	}

	public IMetadataResourceProvider getResourceProvider() {
		return resourceProvider;
	}

	public void setResourceProvider(IMetadataResourceProvider resourceProvider) {
		this.resourceProvider = resourceProvider;
	}

	public IDataEntityType tryBindToType(String elementName, Map<String, String> attributes) {
		return null;
	}

	public IDataEntityType bindToType(String elementName, Map<String, String> attributes) {
		return tryBindToType(elementName, attributes);
	}

	public String bindToName(IDataEntityType dt) {
		return dt.getName();
	}

	public String bindToNameWithEntity(IDataEntityType dt, Object entity) {
		return bindToName(dt);
	}

	public IDataEntityType getDataEntityType(Object entity) {
		return entity instanceof DynamicObject ? ((DynamicObject) entity).getDataEntityType() : OrmUtils.getDataEntityType(entity.getClass());
	}

	public Object createInstance(IDataEntityType dt) {
		return dt.createInstance();
	}

	/** Called by the JSON reader on each object it creates, with the object's map. */
	public Object initInstance(Object entity, Map<String, Object> token) {
		return entity;
	}

	public IBindEqualsFunc bindEqualsFunc(Class<?> dataType, IBindEqualsFunc defaultFunc) {
		return defaultFunc;
	}

	public IBindToStringFunc bindToStringFunc(Class<?> dataType, IBindToStringFunc defaultFunc, RefObject<Boolean> isCData) {
		return defaultFunc;
	}

	public IBindToStringFunc getConvertFunc(ISimpleProperty property, Object dataEntity, Object value, RefObject<Boolean> isCData,
			IBindToStringFunc func) {
		return func;
	}

	public void writeCustomXmlProperties(Element serObj, Object current, Object base) {
	}

	public void readCustomXmlProperty(Element element, Object entity) {
	}

	public void writeCustomJsonProperties(Map<String, Object> serObj, Object current, Object base) {
	}

	public void readCustomJsonProperty(Map.Entry<String, Object> kv, Object entity) {
	}

	public void afterWriteJsonObject(Object currentEntity, Object baseEntity, Map<String, Object> serObj) {
	}

	/** Writes one element named by the property holding the value as text (or one child per language in full locale mode). */
	public boolean writeSimpleProperty(Element serObj, ISimpleProperty property, Object entity) {
		Object value = property.getValue(entity);
		if (value == null) {
			return false;
		}
		Element element = serObj.addElement(property.getName());
		if (localeValueFull && value instanceof ILocaleValue) {
			for (Map.Entry<String, ?> e : new TreeMap<>((Map<String, ?>) value).entrySet()) {
				if (e.getValue() != null) {
					element.addElement(e.getKey()).setText(e.getValue().toString());
				}
			}
			return true;
		}
		RefObject<Boolean> isCData = new RefObject<>(Boolean.FALSE);
		IBindToStringFunc func = bindToStringFunc(property.getPropertyType(), this::toText, isCData);
		func = getConvertFunc(property, entity, value, isCData, func);
		String text = func.apply(property, entity, value);
		if (text != null) {
			if (Boolean.TRUE.equals(isCData.argvalue)) {
				element.addCDATA(text);
			} else {
				element.setText(text);
			}
		}
		return true;
	}

	/** Reads an element's text into the property; locale texts go to the binder's language of the existing value. */
	public boolean readSimpleProperty(ISimpleProperty property, Element propElement, Object entity) {
		if (ILocaleValue.class.isAssignableFrom(property.getPropertyType())) {
			LocaleString value;
			if (localeValueFull && !propElement.elements().isEmpty()) {
				value = new LocaleString();
				for (Element e : propElement.elements()) {
					value.setItem(e.getName(), e.getText());
				}
			} else {
				Object current = property.getValue(entity);
				value = current instanceof LocaleString && !resetLocaleValue ? (LocaleString) current : new LocaleString();
				String text = propElement.getText();
				if (text.isEmpty()) {
					value.remove(getLCId());
				} else {
					value.setItem(getLCId(), text);
				}
			}
			property.setValue(entity, value);
		} else {
			property.setValue(entity, OrmUtils.convertValue(propElement.getText(), property.getPropertyType()));
		}
		return true;
	}

	/** Default text of a value: dates as epoch milliseconds, locale texts in the binder's language, maps and lists as JSON. */
	String toText(ISimpleProperty property, Object entity, Object value) {
		if (value == null || value instanceof String) {
			return (String) value;
		} else if (value instanceof ILocaleValue) {
			Object item = ((ILocaleValue<?>) value).getItem(getLCId());
			return item == null ? null : item.toString();
		} else if (value instanceof Date) {
			return String.valueOf(((Date) value).getTime());
		} else if (value instanceof Enum) {
			return ((Enum<?>) value).name();
		} else if (value instanceof BigDecimal) {
			return ((BigDecimal) value).toPlainString();
		} else if (value instanceof byte[]) {
			return Base64.getEncoder().encodeToString((byte[]) value);
		} else if (value instanceof Number || value instanceof Boolean || value instanceof Character) {
			return value.toString();
		}
		return JSON.toJSONString(value);
	}

	/** Default equality: locale texts by the binder's language (blank = blank), arrays by content, text trimmed when asked. */
	IBindEqualsFunc defaultEquals(Class<?> type) {
		if (ILocaleValue.class.isAssignableFrom(type) && !localeValueFull) {
			return (c, b) -> {
				if (c == null || b == null) {
					return c == b;
				}
				return textEquals(((ILocaleValue<?>) c).getItem(getLCId()), ((ILocaleValue<?>) b).getItem(getLCId()));
			};
		}
		return (c, b) -> {
			if (c == b) {
				return true;
			} else if (c == null || b == null) {
				return false;
			} else if (c instanceof byte[] && b instanceof byte[]) {
				return Arrays.equals((byte[]) c, (byte[]) b);
			} else if (c instanceof BigDecimal && b instanceof BigDecimal) {
				return ((BigDecimal) c).compareTo((BigDecimal) b) == 0;
			} else if (c instanceof String && b instanceof String) {
				return trimText ? ((String) c).trim().equals(((String) b).trim()) : c.equals(b);
			} else if (c instanceof Collection && b instanceof Collection || c instanceof Map && b instanceof Map) {
				return JSON.toJSONString(c).equals(JSON.toJSONString(b));
			}
			return c.equals(b);
		};
	}

	/** Two types are the same when they are one object, describe one class, or are runtime types of one name. */
	static boolean sameType(IDataEntityType a, IDataEntityType b) {
		if (a == b) {
			return true;
		} else if (a == null || b == null) {
			return false;
		} else if (a instanceof DataEntityType && b instanceof DataEntityType) {
			return ((DataEntityType) a).getDataEntityClass() == ((DataEntityType) b).getDataEntityClass();
		}
		return !(a instanceof DataEntityType) && !(b instanceof DataEntityType) && Objects.equals(a.getName(), b.getName());
	}

	/** The primary key value of a collection item as text; null when its type has no key or the key is blank. */
	String keyOf(Object item) {
		ISimpleProperty pk = item == null ? null : getDataEntityType(item).getPrimaryKey();
		Object value = pk == null ? null : pk.getValue(item);
		return value == null || value.toString().trim().isEmpty() ? null : value.toString();
	}

	IDataEntityProperty findProperty(IDataEntityType dt, String name) {
		IDataEntityProperty p = dt.getProperties().get(name);
		if (p == null && ignoreCase) {
			for (IDataEntityProperty q : dt.getProperties()) {
				if (q.getName() != null && q.getName().equalsIgnoreCase(name)) {
					return q;
				}
			}
		}
		return p;
	}

	private boolean textEquals(Object c, Object b) {
		String cs = c == null ? "" : c.toString();
		String bs = b == null ? "" : b.toString();
		if (cs.trim().isEmpty() && bs.trim().isEmpty()) {
			return true;
		}
		return trimText ? cs.trim().equals(bs.trim()) : Objects.equals(cs, bs);
	}
}
