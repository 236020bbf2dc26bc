// Stand-in for the platform's XML serializer (dom4j): objects to XML and back, writing only what differs from a base and merging a diff onto its base.
package kd.bos.dataentity.serialization;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Branch;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;

import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.entity.ISupportInitialize;
import kd.bos.dataentity.exception.OrmException;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;

/**
 * XML shape: an element named by the binder per object, holding one child element per written property. A simple
 * property holds its value as text; a complex property holds the nested object's element; a collection holds one
 * element per item. Diff attributes: action="setnull" / "reset" on properties, action="clear" / "reset" (replace all
 * items) on collections, action="edit" / "remove" with oid="primary key" on items (no action = a new item).
 */
public class DcxmlSerializer {
	private static final String ACTION = "action";
	private static final String OID = "oid";
	private final DcBinder binder;
	private boolean colloctionIgnorePKValue;
	private boolean indent;
	private boolean newlines;
	private boolean onlyLocaleValue;
	private boolean localeValueFull;
	private boolean ignoreTrimText;
	private boolean resetLocaleValueBy2052;

	public DcxmlSerializer(DcBinder binder) {
		this.binder = binder;
	}

	public DcxmlSerializer(List<IDataEntityType> dts) {
		this(new ListDcxmlBinder(false, dts));
	}

	public DcBinder getBinder() {
		return binder;
	}

	/** Read: collection items are always added, never matched to existing items by primary key. */
	public void setColloctionIgnorePKValue(boolean value) {
		this.colloctionIgnorePKValue = value;
	}

	public void setIndent(boolean indent) {
		this.indent = indent;
	}

	public void setNewlines(boolean newlines) {
		this.newlines = newlines;
	}

	/** Only multi-language texts are written and read (in the binder's language); items are addressed by oid. */
	public void setOnlyLocaleVale(boolean onlyLocaleValue) {
		this.onlyLocaleValue = onlyLocaleValue;
	}

	/** Multi-language texts are written and read with all their languages, one child element per language. */
	public void setIsLocaleValueFull(boolean localeValueFull) {
		this.localeValueFull = localeValueFull;
	}

	/** Texts that differ only in leading or trailing white space count as equal when diffing. */
	public void setIgnoreTrimText(boolean ignoreTrimText) {
		this.ignoreTrimText = ignoreTrimText;
	}

	/** Element text is never trimmed, so the preserved elements of the context keep their text as written. */
	public void setXmlWriterContext(DcXMLWriter.XMLWriterContext context) {
	}

	/** A text read (outside locale-only reads) replaces the whole multi-language value instead of one language of it. */
	public void setResetLoacaleValueBy2052(boolean value) {
		this.resetLocaleValueBy2052 = value;
	}

	private void prepareBinder() {
		binder.localeValueFull = localeValueFull;
		binder.resetLocaleValue = resetLocaleValueBy2052 && !onlyLocaleValue;
		binder.trimText = ignoreTrimText;
	}

	public String serializeToString(Object entity, Object baseEntity) {
		prepareBinder();
		Document doc = DocumentHelper.createDocument();
		writeEntity(doc, entity, baseEntity);
		OutputFormat format = new OutputFormat(indent ? "  " : null, newlines, "UTF-8");
		format.setNewLineAfterDeclaration(!newlines);
		StringWriter out = new StringWriter();
		try {
			DcXMLWriter writer = new DcXMLWriter(out, format);
			writer.write(doc);
			writer.close();
		} catch (IOException e) {
			throw new OrmException("DcxmlSerializer.serialize", e.getMessage(), e);
		}
		return out.toString();
	}

	private Element writeEntity(Branch parent, Object current, Object base) {
		IDataEntityType dt = binder.getDataEntityType(current);
		if (base != null && !DcBinder.sameType(dt, binder.getDataEntityType(base))) {
			base = null;
		}
		Element element = parent.addElement(binder.bindToNameWithEntity(dt, current));
		for (IDataEntityProperty p : dt.getProperties()) {
			if (p instanceof ISimpleProperty) {
				writeSimple(element, (ISimpleProperty) p, current, base);
			} else if (p instanceof ICollectionProperty) {
				writeCollection(element, (ICollectionProperty) p, current, base);
			} else if (p instanceof IComplexProperty) {
				writeComplex(element, (IComplexProperty) p, current, base);
			}
		}
		if (!onlyLocaleValue) {
			binder.writeCustomXmlProperties(element, current, base);
		}
		return element;
	}

	private void writeSimple(Element element, ISimpleProperty p, Object current, Object base) {
		Class<?> type = p.getPropertyType();
		boolean locale = ILocaleValue.class.isAssignableFrom(type);
		if (onlyLocaleValue && !locale) {
			return;
		}
		Object value = p.getValue(current);
		if (base != null) {
			IBindEqualsFunc eq = binder.bindEqualsFunc(type, binder.defaultEquals(type));
			if (Boolean.TRUE.equals(eq.equals(value, p.getValue(base)))) {
				return;
			}
			if (value == null) {
				element.addElement(p.getName()).addAttribute(ACTION, DcAction.PropertyAction_SetNull.getActionName());
				return;
			}
		} else if (value == null || locale && (localeValueFull ? ((Map<?, ?>) value).isEmpty()
				: ((ILocaleValue<?>) value).getItem(binder.getLCId()) == null)) {
			return;
		} else if (!binder.isSerializeDefaultValue() && !p.shouldSerializeValue(current)) {
			return;
		}
		binder.writeSimpleProperty(element, p, current);
	}

	private void writeComplex(Element element, IComplexProperty p, Object current, Object base) {
		Object value = p.getValue(current);
		Object baseValue = base == null ? null : p.getValue(base);
		if (value == null) {
			if (baseValue != null && !onlyLocaleValue) {
				element.addElement(p.getName()).addAttribute(ACTION, DcAction.PropertyAction_SetNull.getActionName());
			}
			return;
		}
		if (baseValue != null && !DcBinder.sameType(binder.getDataEntityType(value), binder.getDataEntityType(baseValue))) {
			baseValue = null;
		}
		Element propElement = DocumentHelper.createElement(p.getName());
		Element child = writeEntity(propElement, value, baseValue);
		if (isEmpty(child) && (baseValue != null || onlyLocaleValue)) {
			return;
		}
		element.add(propElement);
	}

	private void writeCollection(Element element, ICollectionProperty p, Object current, Object base) {
		Collection<?> items = (Collection<?>) p.getValue(current);
		Collection<?> baseItems = base == null ? null : (Collection<?>) p.getValue(base);
		boolean hasBase = baseItems != null && !baseItems.isEmpty();
		if (items == null || items.isEmpty()) {
			if (hasBase && !onlyLocaleValue) {
				element.addElement(p.getName()).addAttribute(ACTION,
						(items == null ? DcAction.PropertyAction_SetNull : DcAction.ListAction_Clear).getActionName());
			}
			return;
		}
		Element propElement = DocumentHelper.createElement(p.getName());
		Map<String, Object> baseByKey = hasBase ? byKey(baseItems) : new HashMap<>();
		Map<String, Object> byKey = byKey(items);
		if (!hasBase && !onlyLocaleValue) {
			for (Object item : items) {
				writeEntity(propElement, item, null);
			}
		} else if (baseByKey == null || byKey == null) {
			writeItemsWithoutKeys(propElement, items, baseItems);
		} else {
			for (Object item : items) {
				String key = binder.keyOf(item);
				Object baseItem = baseByKey.get(key);
				if (baseItem != null && !DcBinder.sameType(binder.getDataEntityType(item), binder.getDataEntityType(baseItem))) {
					baseItem = null;
				}
				Element child = writeEntity(propElement, item, baseItem);
				if (baseItem != null || onlyLocaleValue) {
					if (isEmpty(child)) {
						propElement.remove(child);
					} else {
						child.addAttribute(ACTION, DcAction.ListAction_Edit.getActionName());
						child.addAttribute(OID, key);
					}
				}
			}
			if (!onlyLocaleValue) {
				for (Map.Entry<String, Object> e : baseByKey.entrySet()) {
					if (!byKey.containsKey(e.getKey())) {
						Element removed = propElement.addElement(binder.bindToNameWithEntity(binder.getDataEntityType(e.getValue()), e.getValue()));
						removed.addAttribute(ACTION, DcAction.ListAction_Remove.getActionName());
						removed.addAttribute(OID, e.getKey());
					}
				}
			}
		}
		if (!propElement.elements().isEmpty() || propElement.attributeCount() > 0) {
			element.add(propElement);
		}
	}

	/** Items without usable keys: locale texts by position; otherwise all items again (action reset) when anything differs. */
	private void writeItemsWithoutKeys(Element propElement, Collection<?> items, Collection<?> baseItems) {
		List<?> cur = new ArrayList<>(items);
		List<?> old = baseItems == null ? new ArrayList<>() : new ArrayList<>(baseItems);
		if (onlyLocaleValue) {
			for (int i = 0; i < cur.size(); i++) {
				Element child = writeEntity(propElement, cur.get(i), i < old.size() ? old.get(i) : null);
				if (isEmpty(child)) {
					propElement.remove(child);
				} else {
					child.addAttribute(ACTION, DcAction.ListAction_Edit.getActionName());
					child.addAttribute("index", String.valueOf(i));
				}
			}
			return;
		}
		boolean same = cur.size() == old.size();
		for (int i = 0; same && i < cur.size(); i++) {
			Element probe = DocumentHelper.createElement("probe");
			Object baseItem = DcBinder.sameType(binder.getDataEntityType(cur.get(i)), binder.getDataEntityType(old.get(i))) ? old.get(i) : null;
			same = baseItem != null && isEmpty(writeEntity(probe, cur.get(i), baseItem));
		}
		if (!same) {
			propElement.addAttribute(ACTION, DcAction.ListAction_Reset.getActionName());
			for (Object item : cur) {
				writeEntity(propElement, item, null);
			}
		}
	}

	/** Items by primary key; null when some item has no key or two items share one. */
	private Map<String, Object> byKey(Collection<?> items) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (Object item : items) {
			String key = binder.keyOf(item);
			if (key == null || map.put(key, item) != null) {
				return null;
			}
		}
		return map;
	}

	private static boolean isEmpty(Element element) {
		return element.elements().isEmpty() && element.attributeCount() == 0;
	}

	public Object deserializeFromString(String xml, Object baseEntity) {
		prepareBinder();
		Document doc;
		try {
			doc = DocumentHelper.parseText(xml);
		} catch (DocumentException e) {
			throw new OrmException("Deserialize.DocumentException", e.getMessage(), e);
		}
		Element root = doc.getRootElement();
		IDataEntityType baseType = baseEntity == null ? null : binder.getDataEntityType(baseEntity);
		IDataEntityType dt = bindType(root, baseType);
		if (dt == null) {
			throw new OrmException("Deserialize.UnknownElement", "No entity type for element " + root.getName());
		}
		Object entity = baseEntity != null && DcBinder.sameType(dt, baseType) ? baseEntity : binder.createInstance(dt);
		readEntity(root, dt, entity);
		return entity;
	}

	private IDataEntityType bindType(Element element, IDataEntityType fallback) {
		Map<String, String> attributes = new HashMap<>();
		for (Attribute a : element.attributes()) {
			attributes.put(a.getName(), a.getValue());
		}
		IDataEntityType dt = binder.bindToType(element.getName(), attributes);
		return dt != null ? dt : fallback;
	}

	private IMetadataDcXmlLocaleHandler handler() {
		return binder instanceof IMetadataDcXmlLocaleHandler ? (IMetadataDcXmlLocaleHandler) binder : null;
	}

	private void readEntity(Element element, IDataEntityType dt, Object entity) {
		IMetadataDcXmlLocaleHandler handler = handler();
		if (entity instanceof ISupportInitialize) {
			((ISupportInitialize) entity).beginInit();
		}
		if (handler != null) {
			handler.beforeReadDtProperties(element, dt, entity);
		}
		for (Element propElement : element.elements()) {
			IDataEntityProperty p = binder.findProperty(dt, propElement.getName());
			if (p instanceof ISimpleProperty) {
				readSimple(propElement, (ISimpleProperty) p, entity);
			} else if (p instanceof ICollectionProperty) {
				if (handler != null) {
					handler.beforeReadCollectionProperty(propElement, (ICollectionProperty) p, entity);
				}
				readCollection(propElement, (ICollectionProperty) p, entity);
				if (handler != null) {
					handler.afterReadCollectionProperty(propElement, (ICollectionProperty) p, entity);
				}
			} else if (p instanceof IComplexProperty) {
				if (handler != null) {
					handler.beforeReadComplexProperty(propElement, (IComplexProperty) p, entity);
				}
				readComplex(propElement, (IComplexProperty) p, entity);
				if (handler != null) {
					handler.afterReadComplexProperty(propElement, (IComplexProperty) p, entity);
				}
			} else if (!onlyLocaleValue) {
				binder.readCustomXmlProperty(propElement, entity);
			}
		}
		if (handler != null) {
			handler.afterReadDtProperties(element, dt, entity);
		}
		if (entity instanceof ISupportInitialize) {
			((ISupportInitialize) entity).endInit();
		}
	}

	private void readSimple(Element propElement, ISimpleProperty p, Object entity) {
		if (onlyLocaleValue && !ILocaleValue.class.isAssignableFrom(p.getPropertyType())) {
			return;
		}
		String action = propElement.attributeValue(ACTION, "");
		if (DcAction.PropertyAction_SetNull.getActionName().equalsIgnoreCase(action)) {
			p.setValue(entity, null);
		} else if (DcAction.PropertyAction_Reset.getActionName().equalsIgnoreCase(action)) {
			p.resetValue(entity);
		} else {
			binder.readSimpleProperty(p, propElement, entity);
		}
	}

	private void readComplex(Element propElement, IComplexProperty p, Object entity) {
		if (DcAction.PropertyAction_SetNull.getActionName().equalsIgnoreCase(propElement.attributeValue(ACTION, ""))) {
			if (!onlyLocaleValue) {
				p.setValue(entity, null);
			}
			return;
		}
		if (propElement.elements().isEmpty()) {
			return;
		}
		Element valueElement = propElement.elements().get(0);
		Object value = p.getValue(entity);
		IDataEntityType valueType = value == null ? null : binder.getDataEntityType(value);
		IDataEntityType dt = bindType(valueElement, valueType != null ? valueType : p.getComplexType());
		if (value == null || !DcBinder.sameType(dt, valueType)) {
			if (onlyLocaleValue) {
				return;
			}
			value = binder.createInstance(dt);
			p.setValue(entity, value);
		}
		readEntity(valueElement, dt, value);
	}

	@SuppressWarnings("unchecked")
	private void readCollection(Element propElement, ICollectionProperty p, Object entity) {
		List<Object> items = (List<Object>) p.getValue(entity);
		if (items == null) {
			p.setValue(entity, new ArrayList<>());
			items = (List<Object>) p.getValue(entity);
			if (items == null) {
				return;
			}
		}
		String action = propElement.attributeValue(ACTION, "");
		if (DcAction.PropertyAction_SetNull.getActionName().equalsIgnoreCase(action) || DcAction.ListAction_Clear.getActionName().equalsIgnoreCase(action)) {
			if (!onlyLocaleValue) {
				items.clear();
			}
			return;
		}
		if (DcAction.ListAction_Reset.getActionName().equalsIgnoreCase(action) && !onlyLocaleValue) {
			items.clear();
		}
		for (Element itemElement : propElement.elements()) {
			String itemAction = itemElement.attributeValue(ACTION, DcAction.ListAction_Add.getActionName());
			String oid = itemElement.attributeValue(OID);
			if (DcAction.ListAction_Remove.getActionName().equalsIgnoreCase(itemAction)) {
				int pos = indexOf(items, oid);
				if (pos >= 0 && !onlyLocaleValue) {
					items.remove(pos);
				}
				continue;
			}
			if (DcAction.ListAction_Edit.getActionName().equalsIgnoreCase(itemAction)) {
				int pos = oid != null ? indexOf(items, oid) : parseIndex(itemElement.attributeValue("index"), items.size());
				if (pos >= 0) {
					Object item = items.get(pos);
					readEntity(itemElement, bindType(itemElement, binder.getDataEntityType(item)), item);
					continue;
				}
			}
			if (onlyLocaleValue) {
				continue;
			}
			IDataEntityType dt = bindType(itemElement, p.getItemType());
			Object item = binder.createInstance(dt);
			readEntity(itemElement, dt, item);
			int pos = colloctionIgnorePKValue ? -1 : indexOf(items, binder.keyOf(item));
			if (pos >= 0) {
				items.set(pos, item);
			} else {
				items.add(item);
			}
		}
	}

	private int indexOf(List<Object> items, String key) {
		if (key != null) {
			for (int i = 0; i < items.size(); i++) {
				if (key.equals(binder.keyOf(items.get(i)))) {
					return i;
				}
			}
		}
		return -1;
	}

	private static int parseIndex(String index, int size) {
		try {
			int i = Integer.parseInt(index);
			return i < size ? i : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
