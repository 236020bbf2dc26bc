// Stand-in for the platform's ORM reader: loads entities by primary key with real SQL through DB.
// Mapping: the type alias is the table, the alias of each simple property is its column (a property without an
// alias, or marked isDbIgnore, is not stored). Multi-language simple properties live in <table>_L, one row per
// language: FPKID, the owner's key column, FLOCALEID and the property columns. Collection properties are child
// tables (the item type alias; <table>_L for a DynamicLocaleProperty) joined on the owner's key column. A
// multi-language property without a column is kept in the rows of a DynamicLocaleProperty whose item type has a
// property of the same name (the text) and one with column FLOCALEID (the language).
package kd.bos.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.PkSnapshotSet;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.clr.DataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicLocaleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;

public class BusinessDataReader {

    // A missing row gives null: the preview service tests for null, and the metadata reader, which also turns
    // a dataNotExist error into null, tests for null as well.
    public static Object read(Object pk, IDataEntityType type, boolean loadReferenceData) {
        Object[] found = load(new Object[] {pk}, type);
        return found.length == 0 ? null : found[0];
    }

    public static Object[] load(Object[] pks, IDataEntityType type) {
        return loadMap(pks, type).values().toArray();
    }

    public static DynamicObject[] load(Object[] pks, DynamicObjectType type, Boolean loadReferenceData) {
        return loadMap(pks, type).values().toArray(new DynamicObject[0]);
    }

    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, DynamicObjectType type) {
        Map<Object, DynamicObject> map = new LinkedHashMap<>();
        loadMap(pks, type).forEach((pk, o) -> map.put(pk, (DynamicObject) o));
        return map;
    }

    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, DynamicObjectType type, boolean loadReferenceData) {
        return loadFromCache(pks, type);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectFields, QFilter[] filters) {
        return loadFromCache(EntityMetadataCache.getDataEntityType(entityName), filters);
    }

    public static Map<Object, DynamicObject> loadFromCache(DynamicObjectType type, QFilter[] filters) {
        return loadFromCache(keys(type, filters).toArray(), type);
    }

    /** Keys of the rows that match all filters; a filter names properties (case-insensitive, "id" is the key). */
    static List<Object> keys(IDataEntityType type, QFilter[] filters) {
        String key = type.getPrimaryKey().getAlias();
        StringBuilder where = new StringBuilder();
        List<Object> params = new ArrayList<>();
        for (QFilter f : filters == null ? new QFilter[0] : filters) {
            where.append(where.length() == 0 ? " WHERE " : " AND ").append(f.toSql(n -> column(type, n), params));
        }
        return DB.query(route(type), "SELECT " + key + " FROM " + type.getAlias() + where, params.toArray(), rs -> {
            List<Object> list = new ArrayList<>();
            while (rs.next()) {
                list.add(rs.getObject(1));
            }
            return list;
        });
    }

    private static String column(IDataEntityType type, String name) {
        for (ISimpleProperty p : columns(type, false)) {
            if (p.getName().equalsIgnoreCase(name) || p.isPrimaryKey() && "id".equalsIgnoreCase(name)) {
                return p.getAlias();
            }
        }
        // A type reduced to some properties still filters on any column of its entity.
        IDataEntityType full = EntityMetadataCache.tryGetDataEntityType(type.getName());
        if (full != null && full != type) {
            return column(full, name);
        }
        throw new KDException(BosErrorCode.bOS, type.getName() + " has no column for " + name);
    }

    // Entities in the order of the given keys (keys without a row are left out).
    private static Map<Object, Object> loadMap(Object[] pks, IDataEntityType type) {
        Map<String, Object> byKey = new HashMap<>();
        if (pks != null && pks.length > 0) {
            String key = type.getPrimaryKey().getAlias();
            for (Object[] row : select(type, route(type), type.getAlias(), key, Arrays.asList(pks))) {
                byKey.put(String.valueOf(row[0]), row[1]);
            }
        }
        Map<Object, Object> map = new LinkedHashMap<>();
        for (Object pk : pks == null ? new Object[0] : pks) {
            Object o = byKey.get(String.valueOf(pk));
            if (o != null) {
                map.put(pk, o);
            }
        }
        return map;
    }

    public static DBRoute route(IDataEntityType type) {
        String key = type.getDBRouteKey();
        return key == null || key.isEmpty() ? DBRoute.meta : DBRoute.of(key);
    }

    static boolean isLocale(ISimpleProperty p) {
        return ILocaleValue.class.isAssignableFrom(p.getPropertyType());
    }

    // A property of a table group lives in another table and is not written here.
    private static boolean stored(IDataEntityProperty p) {
        return !p.isDbIgnore() && p.getAlias() != null && !p.getAlias().trim().isEmpty()
                && (p.getTableGroup() == null || p.getTableGroup().isEmpty());
    }

    /** Stored simple properties, the key first; locale properties when locale is true. */
    static List<ISimpleProperty> columns(IDataEntityType type, boolean locale) {
        List<ISimpleProperty> list = new ArrayList<>();
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof ISimpleProperty && stored(p) && isLocale((ISimpleProperty) p) == locale) {
                if (((ISimpleProperty) p).isPrimaryKey()) {
                    list.add(0, (ISimpleProperty) p);
                } else {
                    list.add((ISimpleProperty) p);
                }
            }
        }
        return list;
    }

    /** Reference properties (basedata) kept as a key column, whose referenced type has a table. */
    static List<IComplexProperty> references(IDataEntityType type) {
        List<IComplexProperty> list = new ArrayList<>();
        for (IDataEntityProperty p : type.getProperties()) {
            IDataEntityType ref = p instanceof IComplexProperty ? ((IComplexProperty) p).getComplexType() : null;
            if (ref != null && stored(p) && ref.getPrimaryKey() != null && ref.getAlias() != null && !ref.getAlias().isEmpty()) {
                list.add((IComplexProperty) p);
            }
        }
        return list;
    }

    /** Collection properties kept in a child table, with that table's name. */
    static Map<ICollectionProperty, String> children(IDataEntityType type) {
        Map<ICollectionProperty, String> map = new LinkedHashMap<>();
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof ICollectionProperty && !p.isDbIgnore() && ((ICollectionProperty) p).getItemType() != null) {
                IDataEntityType item = ((ICollectionProperty) p).getItemType();
                String table = item.getAlias() != null && !item.getAlias().isEmpty() ? item.getAlias()
                        : p instanceof DynamicLocaleProperty ? type.getAlias() + "_L" : null;
                if (table != null && item.getPrimaryKey() != null) {
                    map.put((ICollectionProperty) p, table);
                }
            }
        }
        return map;
    }

    /** Multi-language properties without a column kept in the rows of localeRows, with their item property. */
    static Map<ISimpleProperty, ISimpleProperty> localeTexts(IDataEntityType type, ICollectionProperty localeRows) {
        Map<ISimpleProperty, ISimpleProperty> map = new LinkedHashMap<>();
        if (!(localeRows instanceof DynamicLocaleProperty)) {
            return map;
        }
        for (IDataEntityProperty p : type.getProperties()) {
            IDataEntityProperty item = localeRows.getItemType().getProperties().get(p.getName());
            if (p instanceof ISimpleProperty && isLocale((ISimpleProperty) p) && !stored(p) && !p.isDbIgnore()
                    && item instanceof ISimpleProperty) {
                map.put((ISimpleProperty) p, (ISimpleProperty) item);
            }
        }
        return map;
    }

    static ISimpleProperty localeId(IDataEntityType item) {
        return columns(item, false).stream().filter(p -> "FLOCALEID".equalsIgnoreCase(p.getAlias())).findFirst().orElseThrow();
    }

    /** Rows of table whose keyColumn is one of keys, as {key column value, entity}; locale rows and child rows filled. */
    @SuppressWarnings("unchecked")
    static List<Object[]> select(IDataEntityType type, DBRoute route, String table, String keyColumn, Collection<?> keys) {
        List<ISimpleProperty> cols = columns(type, false);
        List<IComplexProperty> refs = references(type);
        SqlBuilder sql = new SqlBuilder().append("SELECT " + keyColumn);
        boolean seq = false;
        for (ISimpleProperty p : cols) {
            sql.append(", " + p.getAlias());
            seq |= "FSEQ".equalsIgnoreCase(p.getAlias());
        }
        refs.forEach(p -> sql.append(", " + p.getAlias()));
        sql.append(" FROM " + table + " WHERE ").appendIn(keyColumn, keys);
        sql.append(" ORDER BY " + (seq ? "FSEQ" : keyColumn));
        List<Object[]> rows = DB.query(route, sql, rs -> {
            List<Object[]> list = new ArrayList<>();
            while (rs.next()) {
                Object o = type.createInstance();
                for (int i = 0; i < cols.size(); i++) {
                    cols.get(i).setValue(o, DB.value(rs, i + 2));
                }
                Object[] row = new Object[2 + refs.size()];
                row[0] = rs.getObject(1);
                row[1] = o;
                for (int j = 0; j < refs.size(); j++) {
                    row[2 + j] = rs.getObject(cols.size() + 2 + j);
                }
                list.add(row);
            }
            return list;
        });
        if (rows.isEmpty()) {
            return rows;
        }
        for (int j = 0; j < refs.size(); j++) {
            int c = 2 + j;
            List<Object> fks = new ArrayList<>();
            rows.stream().filter(r -> r[c] != null).forEach(r -> fks.add(r[c]));
            Map<Object, Object> loaded = loadMap(fks.toArray(), refs.get(j).getComplexType());
            for (Object[] row : rows) {
                refs.get(j).setValue(row[1], row[c] == null ? null : loaded.get(row[c]));
            }
        }
        ISimpleProperty pk = type.getPrimaryKey();
        Map<String, Object> byPk = new HashMap<>();
        for (Object[] row : rows) {
            byPk.put(String.valueOf(pk.getValue(row[1])), row[1]);
        }
        List<ISimpleProperty> locale = columns(type, true);
        if (!locale.isEmpty()) {
            SqlBuilder lsql = new SqlBuilder().append("SELECT " + pk.getAlias() + ", FLOCALEID");
            locale.forEach(p -> lsql.append(", " + p.getAlias()));
            lsql.append(" FROM " + table + "_L WHERE ").appendIn(pk.getAlias(), byPk.keySet());
            for (Object o : byPk.values()) {
                locale.forEach(p -> p.setValue(o, new LocaleString()));
            }
            DB.query(route, lsql, rs -> {
                while (rs.next()) {
                    Object o = byPk.get(rs.getString(1));
                    for (int i = 0; i < locale.size(); i++) {
                        ((LocaleString) locale.get(i).getValue(o)).put(rs.getString(2), rs.getString(i + 3));
                    }
                }
                return null;
            });
        }
        for (Map.Entry<ICollectionProperty, String> child : children(type).entrySet()) {
            Map<ISimpleProperty, ISimpleProperty> texts = localeTexts(type, child.getKey());
            byPk.values().forEach(o -> texts.keySet().forEach(p -> p.setValue(o, new LocaleString())));
            ISimpleProperty lang = texts.isEmpty() ? null : localeId(child.getKey().getItemType());
            for (Object[] row : select(child.getKey().getItemType(), route, child.getValue(), pk.getAlias(), byPk.keySet())) {
                Object owner = byPk.get(String.valueOf(row[0]));
                ((Collection<Object>) child.getKey().getValue(owner)).add(row[1]);
                texts.forEach((p, item) -> ((LocaleString) p.getValue(owner)).put((String) lang.getValue(row[1]), (String) item.getValue(row[1])));
            }
        }
        for (Object[] row : rows) {
            markLoaded(type, row[1]);
        }
        return rows;
    }

    static void markLoaded(IDataEntityType type, Object entity) {
        if (entity instanceof DynamicObject) {
            ((DynamicObject) entity).getDataEntityState().setFromDatabase(true);
        } else if (type instanceof DataEntityType) {
            PkSnapshotSet set = new PkSnapshotSet();
            set.Snapshots.add(PkSnapshotFactory.createDataEntitiesSnapshot(type, entity));
            ((DataEntityType) type).setPkSnapshot(entity, set);
        }
    }
}
