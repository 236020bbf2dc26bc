// Stand-in for the platform's ORM query service: reads the main-table columns (and current-language texts) of an entity's rows with QFilters, through kd.bos.db.DB.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.entity.LocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;

public class ORM {
	private final Map<String, IDataEntityType> types = new HashMap<>();

	public static ORM create() {
		return new ORM();
	}

	/** Queries of this ORM on the name use the given type instead of the entity's runtime type. */
	public void setDataEntityType(String name, IDataEntityType type) {
		types.put(name, type);
	}

	public DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
		return query(entityName, selectFields, filters, null);
	}

	/** One row object per row, holding the selected properties by name. */
	public DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBys) {
		IDataEntityType type = typeOf(entityName);
		String[] fields = fields(selectFields);
		DynamicObjectType rowType = new DynamicObjectType(entityName);
		for (String f : fields) {
			IDataEntityProperty p = property(type, f);
			rowType.registerProperty(f, p instanceof ISimpleProperty ? p.getPropertyType() : Object.class, null, false);
		}
		DynamicObjectCollection rows = new DynamicObjectCollection(rowType, null);
		try (DataSet ds = queryDataSet(entityName, entityName, selectFields, filters, orderBys)) {
			for (Row r : ds) {
				DynamicObject row = new DynamicObject(rowType);
				for (int i = 0; i < fields.length; i++) {
					row.set(fields[i], r.get(i));
				}
				rows.add(row);
			}
		}
		return rows;
	}

	public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters) {
		return queryDataSet(algoKey, entityName, selectFields, filters, null);
	}

	public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys) {
		IDataEntityType type = typeOf(entityName);
		SqlBuilder sql = new SqlBuilder();
		StringBuilder cols = new StringBuilder();
		boolean locale = false;
		for (String f : fields(selectFields)) {
			IDataEntityProperty p = property(type, f);
			boolean isLocale = ILocaleValue.class.isAssignableFrom(p.getPropertyType());
			locale |= isLocale;
			cols.append(cols.length() == 0 ? "" : ", ").append(isLocale ? "L." : "T.").append(p.getAlias()).append(" AS ").append(f);
		}
		sql.append("SELECT " + cols + " FROM " + type.getAlias() + " T");
		if (locale) {
			String pk = type.getPrimaryKey().getAlias();
			sql.append(" LEFT JOIN " + type.getAlias() + "_L L ON L." + pk + " = T." + pk + " AND L.FLOCALEID = ?", LocaleValue.currentLang());
		}
		where(sql, type, filters);
		if (orderBys != null && !orderBys.trim().isEmpty()) {
			StringBuilder order = new StringBuilder();
			for (String o : orderBys.split(",")) {
				String[] parts = o.trim().split("\\s+");
				order.append(order.length() == 0 ? " ORDER BY " : ", ").append("T.").append(property(type, parts[0]).getAlias());
				if (parts.length > 1) {
					order.append(' ').append("desc".equalsIgnoreCase(parts[1]) ? "DESC" : "ASC");
				}
			}
			sql.append(order.toString());
		}
		return DB.queryDataSet(algoKey, BusinessDataReader.route(type), sql);
	}

	public int count(String algoKey, String entityName, QFilter[] filters) {
		IDataEntityType type = typeOf(entityName);
		SqlBuilder sql = new SqlBuilder().append("SELECT COUNT(1) FROM " + type.getAlias() + " T");
		where(sql, type, filters);
		return DB.query(BusinessDataReader.route(type), sql, rs -> rs.next() ? rs.getInt(1) : 0);
	}

	private void where(SqlBuilder sql, IDataEntityType type, QFilter[] filters) {
		if (filters == null || filters.length == 0) {
			return;
		}
		StringBuilder text = new StringBuilder();
		List<Object> params = new ArrayList<>();
		for (QFilter f : filters) {
			if (f != null) {
				text.append(text.length() == 0 ? " WHERE " : " AND ").append(f.toSql(n -> "T." + property(type, n).getAlias(), params));
			}
		}
		sql.append(text.toString(), params.toArray());
	}

	private IDataEntityType typeOf(String entityName) {
		IDataEntityType type = types.get(entityName);
		return type != null ? type : EntityMetadataCache.getDataEntityType(entityName);
	}

	private static String[] fields(String selectFields) {
		String[] fields = selectFields.split(",");
		for (int i = 0; i < fields.length; i++) {
			fields[i] = fields[i].trim();
		}
		return fields;
	}

	/** A property of the main table by name (case-insensitive); "id" is the primary key. */
	private static IDataEntityProperty property(IDataEntityType type, String name) {
		// Only names of main-table columns of this type resolve here, with "id" falling back to
		// the primary key, and any other name throws. The platform's ORM also accepts dotted paths
		// in select fields, filters and order-bys, such as a base-data field's number or name or
		// an entry field. This stub resolves none of those.
		IDataEntityProperty p = type.getProperties().get(name);
		if (p == null && "id".equalsIgnoreCase(name)) {
			p = type.getPrimaryKey();
		}
		if (p == null || p.getAlias() == null || p.getAlias().isEmpty() || p.getTableGroup() != null && !p.getTableGroup().isEmpty()) {
			throw new KDBizException(String.format("%s has no main-table column for %s.", type.getName(), name));
		}
		return p;
	}
}
