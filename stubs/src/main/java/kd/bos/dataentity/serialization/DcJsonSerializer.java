// Stand-in for the platform's JSON serializer: objects to maps (key "_Type_" = bound type name) and JSON text, and back onto a base.
package kd.bos.dataentity.serialization;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.entity.ISupportInitialize;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.exception.OrmException;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;

public class DcJsonSerializer {
	private static final String TYPE_KEY = "_Type_";
	private final DcBinder binder;
	private boolean localeValueFull;

	public DcJsonSerializer(DcBinder binder) {
		this.binder = binder;
	}

	/** Multi-language texts as maps of all languages instead of the binder language's text. */
	public void setIsLocaleValueFull(boolean localeValueFull) {
		this.localeValueFull = localeValueFull;
	}

	public Map<String, Object> serializeToMap(Object entity, Object baseEntity) {
		binder.localeValueFull = localeValueFull;
		return writeEntity(entity, baseEntity);
	}

	public String serializeToString(Object entity, Object baseEntity) {
		return JSON.toJSONString(serializeToMap(entity, baseEntity));
	}

	private Map<String, Object> writeEntity(Object current, Object base) {
		IDataEntityType dt = binder.getDataEntityType(current);
		if (base != null && !DcBinder.sameType(dt, binder.getDataEntityType(base))) {
			base = null;
		}
		Map<String, Object> map = new LinkedHashMap<>();
		map.put(TYPE_KEY, binder.bindToNameWithEntity(dt, current));
		for (IDataEntityProperty p : dt.getProperties()) {
			Object value = p.getValue(current);
			Object baseValue = base == null ? null : p.getValue(base);
			if (p instanceof ISimpleProperty) {
				if (base != null ? Boolean.TRUE.equals(binder.bindEqualsFunc(p.getPropertyType(), binder.defaultEquals(p.getPropertyType())).equals(value, baseValue))
						: value == null || !binder.isSerializeDefaultValue() && !((ISimpleProperty) p).shouldSerializeValue(current)) {
					continue;
				}
				Object jsonValue = toJsonValue(value);
				if (jsonValue != null || base != null) {
					map.put(p.getName(), jsonValue);
				}
			} else if (p instanceof ICollectionProperty) {
				Collection<?> items = (Collection<?>) value;
				if (items != null && !items.isEmpty()) {
					List<Object> list = new ArrayList<>();
					for (Object item : items) {
						list.add(writeEntity(item, find((Collection<?>) baseValue, binder.keyOf(item))));
					}
					map.put(p.getName(), list);
				} else if (baseValue != null && !((Collection<?>) baseValue).isEmpty()) {
					map.put(p.getName(), new ArrayList<>());
				}
			} else if (p instanceof IComplexProperty) {
				if (value != null) {
					map.put(p.getName(), writeEntity(value, baseValue));
				} else if (baseValue != null) {
					map.put(p.getName(), null);
				}
			}
		}
		binder.writeCustomJsonProperties(map, current, base);
		binder.afterWriteJsonObject(current, base, map);
		return map;
	}

	private Object toJsonValue(Object value) {
		if (value instanceof ILocaleValue) {
			if (localeValueFull) {
				return new LinkedHashMap<>((Map<?, ?>) value);
			}
			return ((ILocaleValue<?>) value).getItem(binder.getLCId());
		} else if (value instanceof Enum) {
			return ((Enum<?>) value).name();
		} else if (value instanceof byte[]) {
			return Base64.getEncoder().encodeToString((byte[]) value);
		}
		return value;
	}

	private Object find(Collection<?> items, String key) {
		if (items != null && key != null) {
			for (Object item : items) {
				if (key.equals(binder.keyOf(item))) {
					return item;
				}
			}
		}
		return null;
	}

	public Object deserializeFromString(String json, Object baseEntity) {
		return deserializeFromMap(JSON.parseObject(json), baseEntity);
	}

	public Object deserializeFromMap(Map<String, Object> map, Object baseEntity) {
		binder.localeValueFull = localeValueFull;
		IDataEntityType baseType = baseEntity == null ? null : binder.getDataEntityType(baseEntity);
		IDataEntityType dt = bindType(map, baseType);
		if (dt == null) {
			throw new OrmException("Deserialize.UnknownType", "No entity type for " + map.get(TYPE_KEY));
		}
		Object entity = baseEntity != null && DcBinder.sameType(dt, baseType) ? baseEntity : create(dt, map);
		readEntity(map, dt, entity);
		return entity;
	}

	private IDataEntityType bindType(Map<String, Object> map, IDataEntityType fallback) {
		Object name = map.get(TYPE_KEY);
		IDataEntityType dt = name == null ? null : binder.bindToType(name.toString(), Collections.emptyMap());
		return dt != null ? dt : fallback;
	}

	private Object create(IDataEntityType dt, Map<String, Object> map) {
		return binder.initInstance(binder.createInstance(dt), map);
	}

	@SuppressWarnings("unchecked")
	private void readEntity(Map<String, Object> map, IDataEntityType dt, Object entity) {
		if (entity instanceof ISupportInitialize) {
			((ISupportInitialize) entity).beginInit();
		}
		for (Map.Entry<String, Object> e : map.entrySet()) {
			if (TYPE_KEY.equals(e.getKey())) {
				continue;
			}
			IDataEntityProperty p = binder.findProperty(dt, e.getKey());
			Object value = e.getValue();
			if (p instanceof ISimpleProperty) {
				readSimple((ISimpleProperty) p, entity, value);
			} else if (p instanceof ICollectionProperty && value instanceof Collection) {
				readCollection((ICollectionProperty) p, entity, (Collection<Object>) value);
			} else if (p instanceof IComplexProperty && (value == null || value instanceof Map)) {
				readComplex((IComplexProperty) p, entity, (Map<String, Object>) value);
			} else if (p == null) {
				binder.readCustomJsonProperty(e, entity);
			}
		}
		if (entity instanceof ISupportInitialize) {
			((ISupportInitialize) entity).endInit();
		}
	}

	@SuppressWarnings("unchecked")
	private void readSimple(ISimpleProperty p, Object entity, Object value) {
		if (ILocaleValue.class.isAssignableFrom(p.getPropertyType()) && value != null) {
			if (value instanceof Map) {
				value = LocaleString.fromMap((Map<String, ?>) value);
			} else {
				Object current = p.getValue(entity);
				LocaleString ls = current instanceof LocaleString ? (LocaleString) current : new LocaleString();
				ls.setItem(binder.getLCId(), value.toString());
				value = ls;
			}
		}
		p.setValue(entity, value);
	}

	private void readComplex(IComplexProperty p, Object entity, Map<String, Object> map) {
		if (map == null) {
			p.setValue(entity, null);
			return;
		}
		Object value = p.getValue(entity);
		IDataEntityType valueType = value == null ? null : binder.getDataEntityType(value);
		IDataEntityType dt = bindType(map, valueType != null ? valueType : p.getComplexType());
		if (value == null || !DcBinder.sameType(dt, valueType)) {
			value = create(dt, map);
			p.setValue(entity, value);
		}
		readEntity(map, dt, value);
	}

	@SuppressWarnings("unchecked")
	private void readCollection(ICollectionProperty p, Object entity, Collection<Object> values) {
		List<Object> items = (List<Object>) p.getValue(entity);
		if (items == null) {
			p.setValue(entity, new ArrayList<>());
			items = (List<Object>) p.getValue(entity);
			if (items == null) {
				return;
			}
		}
		if (values.isEmpty()) {
			items.clear();
		}
		for (Object v : values) {
			if (!(v instanceof Map)) {
				continue;
			}
			Map<String, Object> itemMap = (Map<String, Object>) v;
			IDataEntityType dt = bindType(itemMap, p.getItemType());
			Object existing = null;
			if (dt.getPrimaryKey() != null) {
				Object key = itemMap.get(dt.getPrimaryKey().getName());
				existing = key == null ? null : find(items, key.toString());
			}
			if (existing != null && DcBinder.sameType(dt, binder.getDataEntityType(existing))) {
				readEntity(itemMap, dt, existing);
			} else {
				Object item = create(dt, itemMap);
				readEntity(itemMap, dt, item);
				items.add(item);
			}
		}
	}
}
