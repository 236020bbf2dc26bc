/*
 * Describes a log bill's storage for the log search index: from the runtime entity type, the
 * table and, per stored field, its column and index type (keyword, text, long, double, date,
 * boolean, binary), entries nested under "entries" by key. The result is the field mapping pushed
 * to the log search service.
 */
package kd.bos.metadata.dao;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.metadata.entity.EntityMetadata;

public class LogORMEntityMetaContextBuilder {

	private final EntityMetadata entityMetadata;

	public LogORMEntityMetaContextBuilder(EntityMetadata entityMetadata) {
		this.entityMetadata = entityMetadata;
	}

	public Map<String, Object> build() {
		List<?> errors = entityMetadata.getBuildErrors();
		int count = errors.size();
		IDataEntityType type = entityMetadata.getRootEntity().buildDataEntityType();
		// the runtime build has already reported the problems of this type
		errors.subList(count, errors.size()).clear();
		Map<String, Object> context = describe(type);
		context.put("entityNumber", entityMetadata.getKey());
		return context;
	}

	private static Map<String, Object> describe(IDataEntityType type) {
		Map<String, Object> fields = new LinkedHashMap<>();
		Map<String, Object> entries = new LinkedHashMap<>();
		for (IDataEntityProperty p : type.getProperties()) {
			if (p instanceof ISimpleProperty && !p.isDbIgnore() && StringUtils.isNotBlank(p.getAlias())) {
				Map<String, Object> field = new LinkedHashMap<>();
				field.put("column", p.getAlias());
				field.put("type", indexType(p.getPropertyType()));
				fields.put(p.getName(), field);
			} else if (p instanceof ICollectionProperty && ((ICollectionProperty) p).getItemType() instanceof EntityType) {
				entries.put(p.getName(), describe(((ICollectionProperty) p).getItemType()));
			}
		}
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("tableName", type.getAlias());
		map.put("fields", fields);
		if (!entries.isEmpty()) {
			map.put("entries", entries);
		}
		return map;
	}

	private static String indexType(Class<?> javaType) {
		if (javaType == null) {
			return "keyword";
		}
		if (ILocaleValue.class.isAssignableFrom(javaType)) {
			return "text";
		}
		if (javaType == Long.class || javaType == long.class || javaType == Integer.class || javaType == int.class) {
			return "long";
		}
		if (javaType == BigDecimal.class || javaType == Double.class || javaType == double.class) {
			return "double";
		}
		if (Date.class.isAssignableFrom(javaType)) {
			return "date";
		}
		if (javaType == Boolean.class || javaType == boolean.class) {
			return "boolean";
		}
		return javaType == byte[].class ? "binary" : "keyword";
	}
}
