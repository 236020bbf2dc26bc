// Stand-in for the platform's ORM writer: saves, updates and deletes entities with real SQL through DB, mapped to
// tables as BusinessDataReader describes. save updates the rows that exist (loaded or snapshotted entities, or a
// key already in the table) and inserts the others, giving an empty key a new id. Locale rows and child rows of a
// saved entity are replaced; the rows of a DynamicLocaleProperty are first made from the multi-language values it
// keeps (one row per language). Each call runs in one transaction (joining the caller's).
package kd.bos.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;

import kd.bos.archive.tablemanager.meta.MetaFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.clr.DataEntityType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

public class BusinessDataWriter {
    public static void save(IDataEntityType type, Object[] dataEntities) {
        write(type, dataEntities, false);
    }

    public static void update(IDataEntityType type, Object[] dataEntities) {
        write(type, dataEntities, true);
    }

    public static void delete(IDataEntityType type, Object[] pks) {
        if (pks == null || pks.length == 0) {
            return;
        }
        inTx(() -> {
            DBRoute route = BusinessDataReader.route(type);
            String key = type.getPrimaryKey().getAlias();
            deleteChildren(type, route, type.getAlias(), Arrays.asList(pks));
            DB.execute(route, new SqlBuilder().append("DELETE FROM " + type.getAlias() + " WHERE ").appendIn(key, pks));
        });
    }

    public static void delete(String entityName, QFilter[] filters) {
        IDataEntityType type = EntityMetadataCache.getDataEntityType(entityName);
        delete(type, BusinessDataReader.keys(type, filters).toArray());
    }

    public static void delete(IDataEntityType type, Object[] pks, boolean clearCache) {
        delete(type, pks);
    }

    private static void inTx(Runnable work) {
        try (TXHandle h = TX.required()) {
            try {
                work.run();
            } catch (RuntimeException | Error e) {
                h.markRollback();
                throw e;
            }
        }
    }

    private static void write(IDataEntityType type, Object[] dataEntities, boolean updateOnly) {
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }
        inTx(() -> {
            DBRoute route = BusinessDataReader.route(type);
            Set<String> existing = updateOnly ? null : existingKeys(type, route, dataEntities);
            for (Object o : dataEntities) {
                ISimpleProperty pk = type.getPrimaryKey();
                boolean update = updateOnly || isLoaded(type, o) || existing.contains(String.valueOf(pk.getValue(o)));
                writeRow(type, route, type.getAlias(), o, update, null, null);
                BusinessDataReader.markLoaded(type, o);
            }
        });
    }

    private static boolean isLoaded(IDataEntityType type, Object o) {
        if (o instanceof DynamicObject) {
            return ((DynamicObject) o).getDataEntityState().getFromDatabase();
        }
        return type instanceof DataEntityType && ((DataEntityType) type).getPkSnapshot(o) != null;
    }

    private static Set<String> existingKeys(IDataEntityType type, DBRoute route, Object[] dataEntities) {
        ISimpleProperty pk = type.getPrimaryKey();
        List<Object> keys = new ArrayList<>();
        for (Object o : dataEntities) {
            if (!isEmpty(pk.getValue(o))) {
                keys.add(pk.getValue(o));
            }
        }
        if (keys.isEmpty() || otherTableKey(route, type.getAlias(), pk.getAlias())) {
            return new HashSet<>();
        }
        SqlBuilder sql = new SqlBuilder().append("SELECT " + pk.getAlias() + " FROM " + type.getAlias() + " WHERE ")
                .appendIn(pk.getAlias(), keys);
        return DB.query(route, sql, rs -> {
            Set<String> set = new HashSet<>();
            while (rs.next()) {
                set.add(rs.getString(1));
            }
            return set;
        });
    }

    // A table whose primary key is another column (a locale table keyed by FPKID, the type by FID) holds
    // several rows per type key, so such a key does not say that the row exists.
    private static boolean otherTableKey(DBRoute route, String table, String column) {
        return MetaFactory.getMeta(route).queryPkInfo(route, table).getColumnNameList().stream()
                .anyMatch(c -> !c.getColumn().equalsIgnoreCase(column));
    }

    private static boolean isEmpty(Object v) {
        return v == null || v.toString().trim().isEmpty() || (v instanceof Number && ((Number) v).longValue() == 0);
    }

    private static Object column(Object v) {
        return v instanceof Map || v instanceof Collection ? JSON.toJSONString(v) : v;
    }

    // fkColumn/fkValue: the owner's key of a child row.
    private static void writeRow(IDataEntityType type, DBRoute route, String table, Object o, boolean update,
            String fkColumn, Object fkValue) {
        ISimpleProperty pk = type.getPrimaryKey();
        if (isEmpty(pk.getValue(o))) {
            pk.setValue(o, pk.getPropertyType() == String.class ? DB.genStringId(table) : (Object) DB.genGlobalLongId());
        }
        Object key = pk.getValue(o);
        List<String> names = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (ISimpleProperty p : BusinessDataReader.columns(type, false)) {
            if (!p.getAlias().equalsIgnoreCase(fkColumn) && !(update && p == pk)) {
                names.add(p.getAlias());
                values.add(column(p.getValue(o)));
            }
        }
        if (fkColumn != null) {
            names.add(fkColumn);
            values.add(fkValue);
        }
        if (update) {
            values.add(key);
            DB.execute(route, "UPDATE " + table + " SET " + String.join(" = ?, ", names) + " = ? WHERE " + pk.getAlias()
                    + " = ?", values.toArray());
            deleteChildren(type, route, table, List.of(key));
        } else {
            DB.execute(route, "INSERT INTO " + table + " (" + String.join(", ", names) + ") VALUES ("
                    + "?, ".repeat(names.size() - 1) + "?)", values.toArray());
        }
        writeLocaleRows(type, route, table, o, key);
        for (Map.Entry<ICollectionProperty, String> child : BusinessDataReader.children(type).entrySet()) {
            Map<ISimpleProperty, ISimpleProperty> texts = BusinessDataReader.localeTexts(type, child.getKey());
            if (!texts.isEmpty()) {
                child.getKey().setValue(o, localeRows(child.getKey().getItemType(), texts, o));
            }
            Collection<?> rows = (Collection<?>) child.getKey().getValue(o);
            for (Object row : rows == null ? List.of() : rows) {
                writeRow(child.getKey().getItemType(), route, child.getValue(), row, false, pk.getAlias(), key);
            }
        }
    }

    private static void writeLocaleRows(IDataEntityType type, DBRoute route, String table, Object o, Object key) {
        List<ISimpleProperty> locale = BusinessDataReader.columns(type, true);
        if (locale.isEmpty()) {
            return;
        }
        List<LocaleString> texts = new ArrayList<>();
        Set<String> langs = new LinkedHashSet<>();
        for (ISimpleProperty p : locale) {
            Object v = p.getValue(o);
            LocaleString text = v == null ? new LocaleString() : (LocaleString) OrmUtils.convertValue(v, LocaleString.class);
            texts.add(text);
            langs.addAll(text.keySet());
        }
        String keyColumn = type.getPrimaryKey().getAlias();
        StringBuilder sql = new StringBuilder("INSERT INTO " + table + "_L (FPKID, " + keyColumn + ", FLOCALEID");
        locale.forEach(p -> sql.append(", ").append(p.getAlias()));
        sql.append(") VALUES (?, ?, ?").append(", ?".repeat(locale.size())).append(')');
        List<Object[]> rows = new ArrayList<>();
        for (String lang : langs) {
            List<Object> values = new ArrayList<>(List.of(String.valueOf(DB.genGlobalLongId()), key, lang));
            texts.forEach(t -> values.add(t.get(lang)));
            rows.add(values.toArray());
        }
        if (!rows.isEmpty()) {
            DB.executeBatch(route, sql.toString(), rows);
        }
    }

    // One row of item per language of the texts' values, holding the language and each text.
    private static List<Object> localeRows(IDataEntityType item, Map<ISimpleProperty, ISimpleProperty> texts, Object o) {
        Map<String, Object> rows = new LinkedHashMap<>();
        ISimpleProperty localeId = BusinessDataReader.localeId(item);
        texts.forEach((p, itemText) -> {
            Object v = p.getValue(o);
            LocaleString text = v == null ? new LocaleString() : (LocaleString) OrmUtils.convertValue(v, LocaleString.class);
            text.forEach((lang, t) -> itemText.setValue(rows.computeIfAbsent(lang, l -> {
                Object row = item.createInstance();
                localeId.setValue(row, l);
                return row;
            }), t));
        });
        return new ArrayList<>(rows.values());
    }

    // Removes the locale rows and (recursively) the child rows of the rows of table whose keys are given.
    private static void deleteChildren(IDataEntityType type, DBRoute route, String table, Collection<?> keys) {
        String keyColumn = type.getPrimaryKey().getAlias();
        if (!BusinessDataReader.columns(type, true).isEmpty()) {
            DB.execute(route, new SqlBuilder().append("DELETE FROM " + table + "_L WHERE ").appendIn(keyColumn, keys));
        }
        for (Map.Entry<ICollectionProperty, String> child : BusinessDataReader.children(type).entrySet()) {
            IDataEntityType item = child.getKey().getItemType();
            String itemKey = item.getPrimaryKey().getAlias();
            List<Object> childKeys = DB.query(route, new SqlBuilder().append("SELECT " + itemKey + " FROM "
                    + child.getValue() + " WHERE ").appendIn(keyColumn, keys), rs -> {
                        List<Object> list = new ArrayList<>();
                        while (rs.next()) {
                            list.add(rs.getObject(1));
                        }
                        return list;
                    });
            if (!childKeys.isEmpty()) {
                deleteChildren(item, route, child.getValue(), childKeys);
                DB.execute(route, new SqlBuilder().append("DELETE FROM " + child.getValue() + " WHERE ").appendIn(itemKey, childKeys));
            }
        }
    }
}
