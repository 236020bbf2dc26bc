/*
 * Creates or alters one entity's tables from its runtime entity type, the storage contract of the
 * ORM: type alias = table, stored simple property = column, primary key = key column. Besides the
 * main table: "<table>_<group>" for table-grouped properties, the locale table (<table>_L: FPKID,
 * owner key, FLOCALEID, multi-language columns) and the tables of non-entity collections
 * (multi-select base data); an entry's table carries its parent's key column, indexed. SQL types,
 * lengths and defaults come from the entity's fields (IDBField, by column name); other columns take
 * the property's type, nullable. A missing table is created, an existing one gets its missing
 * columns (createExtTable: only extension fields' columns, unless the entity is an extension);
 * existing columns are left as they are. Sharded entities use the same logical tables (the
 * platform's database layer spreads them over the shards).
 */
package kd.bos.metadata.dao;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicLocaleProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityType;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.IDBField;

public class AlterTableUtil {

	/**
	 * Limit for generated constraint and index names; name() trims from the left to fit it.
	 */
	private static final int NAME_MAX_LENGTH = 30;

	/** Runtime type of each metadata, built once per util. */
	private final Map<EntityMetadata, EntityType> rootTypes = new IdentityHashMap<>();

	public boolean createTable(EntityMetadata entityMetadata, Entity<?, ?> entity, boolean useSharding) {
		// Delegates with no bill table; the sharding flag and bill table do not reach build, so
		// plain and sharded entities get the same logical tables.
		return createTable(entityMetadata, entity, useSharding, null);
	}

	/** billTable: the bill table a tracker table goes with (used by the sharding layer). */
	public boolean createTable(EntityMetadata entityMetadata, Entity<?, ?> entity, boolean useSharding, String billTable) {
		// extOnly false: every missing column of every table is added.
		return build(entityMetadata, entity, false);
	}

	public boolean createExtTable(EntityMetadata entityMetadata, Entity<?, ?> entity, boolean useSharding, String billTable) {
		// extOnly true only narrows the added columns when the entity itself is not an extension;
		// see build.
		return build(entityMetadata, entity, true);
	}

	/** A table to check: its columns in order, the key column and the owner's key column (if any). */
	private static final class Table {
		final String name;
		final Map<String, String> columns = new LinkedHashMap<>();
		String pk;
		String fk;

		Table(String name) {
			this.name = name;
		}

		void add(String column, String definition) {
			// Columns are keyed by upper-case name and the first definition wins. The key column
			// is added before any property, so a property with the same alias cannot replace its
			// NOT NULL definition.
			columns.putIfAbsent(column.toUpperCase(Locale.ROOT), column + " " + definition);
		}
	}

	private boolean build(EntityMetadata meta, Entity<?, ?> entity, boolean extOnly) {
		// Returns false, creating nothing, when there is no metadata, no entity or no table name.
		if (meta == null || entity == null || StringUtils.isBlank(entity.getTableName())) {
			return false;
		}
		IDataEntityType[] found = findType(meta, entity);
		IDataEntityType type = found[0];
		if (type == null || StringUtils.isBlank(type.getAlias()) || type.getPrimaryKey() == null) {
			return false;
		}
		Map<String, IDBField> dbFields = new LinkedHashMap<>();
		Set<String> extColumns = new HashSet<>();
		// Maps each field's column name (upper-case) to its IDBField so that describe can take
		// types, lengths and defaults by column. When two fields share a column, the later one
		// wins.
		for (EntityItem<?> item : entity.getItems()) {
			if (item instanceof Field) {
				for (IDBField dbField : ((Field<?>) item).getDBFields()) {
					if (StringUtils.isNotBlank(dbField.getFieldName())) {
						String column = dbField.getFieldName().toUpperCase(Locale.ROOT);
						dbFields.put(column, dbField);
						if (item.isExt()) {
							extColumns.add(column);
						}
					}
				}
			}
		}
		List<Table> tables = describe(type, found[1], dbFields);
		DBRoute route = route(meta, type);
		boolean changed = false;
		for (Table table : tables) {
			// onlyColumns is null, meaning all columns, unless extOnly is set and the entity is
			// not an extension. In that case only columns of extension fields are added. The
			// result is true if any table was created or got a column.
			changed |= apply(route, table, extOnly && !entity.isExt() ? extColumns : null);
		}
		return changed;
	}

	/** {type of the entity, type of its owner (null for the root)}. */
	private IDataEntityType[] findType(EntityMetadata meta, Entity<?, ?> entity) {
		// The root type is built once per metadata instance (identity map), so each entity of one
		// metadata reuses it.
		EntityType root = rootTypes.get(meta);
		if (root == null) {
			List<?> errors = meta.getBuildErrors();
			// The build appends to the metadata's error list; trimming back to the earlier size
			// keeps a second build from doubling the reported errors.
			int count = errors.size();
			root = meta.getRootEntity().buildDataEntityType();
			// building again reports the same problems as the runtime build did
			errors.subList(count, errors.size()).clear();
			rootTypes.put(meta, root);
		}
		// Looks the entity up by key in the root type's tree, giving its type and the owner whose
		// key becomes the foreign key column.
		IDataEntityType[] found = find(root, null, entity.getKey());
		if (found != null) {
			return found;
		}
		List<?> errors = meta.getBuildErrors();
		int count = errors.size();
		// An entity not found in the tree is built on its own, with the root taken as its owner.
		IDataEntityType own = entity.buildDataEntityType();
		errors.subList(count, errors.size()).clear();
		return new IDataEntityType[] {own, root};
	}

	private static IDataEntityType[] find(IDataEntityType type, IDataEntityType owner, String key) {
		// Depth-first match of the type name against the key, ignoring case; the first match wins.
		// The search descends only through collections whose items are entity types (entries,
		// sub-entries).
		if (StringUtils.equalsIgnoreCase(type.getName(), key)) {
			return new IDataEntityType[] {type, owner};
		}
		for (IDataEntityProperty p : type.getProperties()) {
			if (p instanceof ICollectionProperty && ((ICollectionProperty) p).getItemType() instanceof EntityType) {
				IDataEntityType[] found = find(((ICollectionProperty) p).getItemType(), type, key);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static DBRoute route(EntityMetadata meta, IDataEntityType type) {
		// The root entity's route wins, then the type's route key; with neither, the meta route is
		// used.
		String key = meta.getRootEntity().getdbRoute();
		if (StringUtils.isBlank(key)) {
			key = type.getDBRouteKey();
		}
		return StringUtils.isBlank(key) ? DBRoute.meta : DBRoute.of(key);
	}

	private static boolean stored(IDataEntityProperty p) {
		// A property has a column only when it is not db-ignored and has an alias.
		return !p.isDbIgnore() && StringUtils.isNotBlank(p.getAlias());
	}

	private static boolean isLocale(IDataEntityProperty p) {
		return p.getPropertyType() != null && ILocaleValue.class.isAssignableFrom(p.getPropertyType());
	}

	private List<Table> describe(IDataEntityType type, IDataEntityType owner, Map<String, IDBField> dbFields) {
		List<Table> tables = new ArrayList<>();
		ISimpleProperty pk = type.getPrimaryKey();
		Table main = new Table(type.getAlias());
		main.pk = pk.getAlias();
		// Column order in the main table: key, owner key, then properties in declaration order.
		// The owner key is nullable here but NOT NULL in locale and child tables.
		main.add(pk.getAlias(), keyDefinition(pk) + " NOT NULL");
		if (owner != null && owner.getPrimaryKey() != null && stored(owner.getPrimaryKey())) {
			main.fk = owner.getPrimaryKey().getAlias();
			main.add(main.fk, keyDefinition(owner.getPrimaryKey()) + " NULL");
		}
		tables.add(main);
		Map<String, Table> groups = new LinkedHashMap<>();
		Table locale = null;
		for (IDataEntityProperty p : type.getProperties()) {
			if (p instanceof ISimpleProperty && stored(p) && !((ISimpleProperty) p).isPrimaryKey()) {
				if (isLocale(p)) {
					// The locale table is created lazily on the first multi-language property, as
					// <alias>_L.
					locale = locale == null ? localeTable(type.getAlias() + "_L", pk) : locale;
					locale.add(p.getAlias(), localeDefinition(dbFields.get(p.getAlias().toUpperCase(Locale.ROOT))));
				} else if (StringUtils.isNotBlank(p.getTableGroup())) {
					// Each table group gets its own "<alias>_<group>" table, keyed by the same key
					// column as the main table.
					Table group = groups.computeIfAbsent(p.getTableGroup(), g -> {
						Table t = new Table(type.getAlias() + "_" + g);
						t.pk = pk.getAlias();
						t.add(pk.getAlias(), keyDefinition(pk) + " NOT NULL");
						return t;
					});
					group.add(p.getAlias(), definition((ISimpleProperty) p, dbFields));
				} else {
					main.add(p.getAlias(), definition((ISimpleProperty) p, dbFields));
				}
			} else if (p instanceof DynamicLocaleProperty && ((ICollectionProperty) p).getItemType() != null) {
				IDataEntityType item = ((ICollectionProperty) p).getItemType();
				// A locale table already made from a simple locale property is reused, so the
				// collection item's own alias is used only when it comes first.
				if (locale == null) {
					locale = localeTable(StringUtils.isBlank(item.getAlias()) ? type.getAlias() + "_L" : item.getAlias(), pk);
				}
				for (IDataEntityProperty ip : item.getProperties()) {
					if (ip instanceof ISimpleProperty && stored(ip) && !((ISimpleProperty) ip).isPrimaryKey()) {
						locale.add(ip.getAlias(), localeDefinition(dbFields.get(ip.getAlias().toUpperCase(Locale.ROOT))));
					}
				}
			} else if (p instanceof ICollectionProperty && !(((ICollectionProperty) p).getItemType() instanceof EntityType)
					&& stored(p)) {
				// Child tables are added during the loop, so the final order is main, child
				// tables, locale table, then group tables.
				tables.add(childTable((ICollectionProperty) p, pk, dbFields));
			}
		}
		if (locale != null) {
			tables.add(locale);
		}
		tables.addAll(groups.values());
		return tables;
	}

	private static Table localeTable(String name, ISimpleProperty ownerPk) {
		Table t = new Table(name);
		t.pk = "FPKID";
		t.fk = ownerPk.getAlias();
		t.add("FPKID", "VARCHAR(36) NOT NULL");
		// The owner key is this table's foreign key and gets an index in apply; FPKID is the key
		// of each locale row.
		t.add(ownerPk.getAlias(), keyDefinition(ownerPk) + " NOT NULL");
		t.add("FLOCALEID", "VARCHAR(20) NOT NULL");
		return t;
	}

	/** Table of a non-entity collection (item alias, or the collection's alias when the item has none). */
	private Table childTable(ICollectionProperty p, ISimpleProperty ownerPk, Map<String, IDBField> dbFields) {
		IDataEntityType item = p.getItemType();
		// Example: an item with a blank alias inside a collection aliased T_X_MUL gives the table
		// T_X_MUL.
		Table t = new Table(StringUtils.isBlank(item.getAlias()) ? p.getAlias() : item.getAlias());
		ISimpleProperty itemPk = item.getPrimaryKey();
		if (itemPk != null && stored(itemPk)) {
			t.pk = itemPk.getAlias();
			t.add(itemPk.getAlias(), keyDefinition(itemPk) + " NOT NULL");
		}
		t.fk = ownerPk.getAlias();
		t.add(ownerPk.getAlias(), keyDefinition(ownerPk) + " NOT NULL");
		for (IDataEntityProperty ip : item.getProperties()) {
			// Multi-language properties of the item get no column here.
			if (ip instanceof ISimpleProperty && stored(ip) && !((ISimpleProperty) ip).isPrimaryKey() && !isLocale(ip)) {
				t.add(ip.getAlias(), definition((ISimpleProperty) ip, dbFields));
			}
		}
		return t;
	}

	private boolean apply(DBRoute route, Table table, Set<String> onlyColumns) {
		boolean changed = false;
		// A missing table is created in one statement with all described columns. The key
		// constraint is named PK_<table>, trimmed to 30 characters.
		if (!DB.exitsTable(route, table.name)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE ").append(table.name).append(" (");
			sql.append(String.join(", ", table.columns.values()));
			if (table.pk != null) {
				sql.append(", CONSTRAINT ").append(name("PK_", table.name)).append(" PRIMARY KEY (").append(table.pk).append(')');
			}
			DB.execute(route, sql.append(')').toString());
			changed = true;
		} else {
			// An existing table is checked against the column list in KSQL_USERCOLUMNS. Names are
			// compared upper-case, matching the keys of Table.columns.
			Set<String> existing = DB.query(route, "SELECT KSQL_COL_NAME FROM KSQL_USERCOLUMNS WHERE KSQL_COL_TABNAME = ?",
					new Object[] {table.name}, rs -> {
						Set<String> set = new HashSet<>();
						while (rs.next()) {
							set.add(rs.getString(1).toUpperCase(Locale.ROOT));
						}
						return set;
					});
			for (Map.Entry<String, String> column : table.columns.entrySet()) {
				// Existing columns are never altered or dropped; only absent ones, filtered by
				// onlyColumns, are added one statement each.
				if (!existing.contains(column.getKey()) && (onlyColumns == null || onlyColumns.contains(column.getKey()))) {
					DB.execute(route, "ALTER TABLE " + table.name + " ADD " + column.getValue());
					changed = true;
				}
			}
		}
		if (table.fk != null) {
			// Example: table T_SAL_ORDERENTRY with owner key FID gives index
			// IDX_SAL_ORDERENTRY_FID. Creating the index does not count as a change in the result.
			String body = StringUtils.startsWithIgnoreCase(table.name, "T_") ? table.name.substring(2) : table.name;
			String index = name("IDX_", body + "_" + table.fk).toUpperCase(Locale.ROOT);
			if (!DB.exitsIndex(route, table.name, index)) {
				DB.execute(route, "CREATE INDEX " + index + " ON " + table.name + " (" + table.fk + ")");
			}
		}
		return changed;
	}

	/** prefix + name, cut from the left so that the whole stays within 30 characters. */
	private static String name(String prefix, String body) {
		int room = NAME_MAX_LENGTH - prefix.length();
		// Example: "PK_" leaves 27 characters, so a 35-character body keeps only its last 27.
		return prefix + (body.length() > room ? body.substring(body.length() - room) : body);
	}

	private static String keyDefinition(ISimpleProperty pk) {
		// Length 36 applies to string keys: VARCHAR(36) by Java type, or a 36-long string type by
		// SQL type.
		return typeOf(pk.getPropertyType(), pk.getDbType(), 36);
	}

	/** A field column: its SQL type, and its default with NOT NULL when the field gives one. */
	private static String definition(ISimpleProperty p, Map<String, IDBField> dbFields) {
		IDBField f = dbFields.get(p.getAlias().toUpperCase(Locale.ROOT));
		if (f == null) {
			// A column with no field description is nullable with no default, at length 255 for
			// string types.
			return typeOf(p.getPropertyType(), p.getDbType(), 255) + " NULL";
		}
		String type = sqlType(f.getFieldDBType(), f.getFieldLen(), f.getPrecision(), f.getScale());
		String def = f.getDBDefValue();
		if (isBool(f.getFieldDBType())) {
			// Boolean fields always default to "0", whatever default the field gives.
			def = "0";
		}
		// Without a default, and for NCLOB, BLOB and DATETIME columns, the column is nullable with
		// no default.
		if (def == null || type.endsWith("CLOB") || type.equals("BLOB") || type.equals("DATETIME")) {
			return type + " NULL";
		}
		boolean text = type.contains("CHAR");
		// Text defaults are quoted, with single quotes doubled. Example: default A'B on
		// VARCHAR(50) gives VARCHAR(50) DEFAULT 'A''B' NOT NULL. A boolean gives CHAR(1) DEFAULT
		// '0' NOT NULL.
		return type + " DEFAULT " + (text ? "'" + def.replace("'", "''") + "'" : def) + " NOT NULL";
	}

	private static String localeDefinition(IDBField f) {
		if (f == null) {
			return "NVARCHAR(255) NULL";
		}
		// Multi-language columns widen VARCHAR to NVARCHAR, ignore precision and scale, and are
		// always nullable.
		return sqlType(f.getFieldDBType() == Types.VARCHAR ? Types.NVARCHAR : f.getFieldDBType(), f.getFieldLen(), 0, 0) + " NULL";
	}

	private static boolean isBool(int sqlType) {
		return sqlType == Types.BIT || sqlType == Types.BOOLEAN;
	}

	private static String sqlType(int sqlType, int len, int precision, int scale) {
		// A zero or negative length falls back to 255.
		int length = len > 0 ? len : 255;
		switch (sqlType) {
			case Types.CHAR:
				return "CHAR(" + length + ")";
			case Types.NCHAR:
				return "NCHAR(" + length + ")";
			case Types.VARCHAR:
				return "VARCHAR(" + length + ")";
			case Types.NVARCHAR:
				return "NVARCHAR(" + length + ")";
			case Types.DECIMAL:
			case Types.NUMERIC:
				// Precision 0 with scale 10 gives DECIMAL(23,10); a negative scale becomes 0.
				return "DECIMAL(" + (precision > 0 ? precision : 23) + "," + Math.max(scale, 0) + ")";
			case Types.BIGINT:
				return "BIGINT";
			case Types.INTEGER:
				return "INT";
			case Types.SMALLINT:
			case Types.TINYINT:
				return "SMALLINT";
			case Types.BIT:
			case Types.BOOLEAN:
				return "CHAR(1)";
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
				return "DATETIME";
			case Types.CLOB:
			case Types.NCLOB:
			case Types.LONGVARCHAR:
			case Types.LONGNVARCHAR:
				return "NCLOB";
			case Types.BLOB:
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
				return "BLOB";
			default:
				// Any SQL type not listed becomes NVARCHAR of the given length.
				return "NVARCHAR(" + length + ")";
		}
	}

	/** SQL type of a column without field description: the property's SQL type, else its Java type. */
	private static String typeOf(Class<?> javaType, int dbType, int len) {
		// A declared SQL type wins over the Java type.
		if (dbType != 0) {
			return sqlType(dbType, len, 0, 0);
		}
		if (javaType == Long.class || javaType == long.class) {
			return "BIGINT";
		}
		if (javaType == Integer.class || javaType == int.class || javaType == Short.class || javaType == short.class) {
			return "INT";
		}
		if (javaType == BigDecimal.class) {
			return "DECIMAL(23,10)";
		}
		if (javaType == Boolean.class || javaType == boolean.class) {
			return "CHAR(1)";
		}
		if (javaType != null && Date.class.isAssignableFrom(javaType)) {
			return "DATETIME";
		}
		if (javaType == byte[].class) {
			return "BLOB";
		}
		// Length 36 (keys) gives VARCHAR(36); other lengths and unmapped Java types give NVARCHAR
		// of that length.
		return len == 36 ? "VARCHAR(36)" : "NVARCHAR(" + len + ")";
	}
}
