/*
 * Stores localized values under dotted keys and keeps a second index grouped by the part after the
 * second dot, so values can be read by full key or all at once by id. put and remove keep both
 * maps in step. Keys without two dots, or with nothing after the second dot, are ignored.
 * getDataMap and entrySet expose the main map directly, and changes made through them do not reach
 * the index.
 */
package kd.bos.metadata;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * 本地化字段集合
 *
 * 支持高效的 get(key)
 * 支持根据 id 批量查询
 */
public class LocaleKeyCollection<V> {

    // key -> value
    private final Map<String, V> dataMap = new HashMap<>();

    // id -> (prefix -> value)
    private final Map<String, Map<String, V>> idIndex = new HashMap<>();

    // ========== 写操作 ==========

    public void put(String key, V value) {
        // Keys that splitKey rejects are dropped silently; an existing key has its value replaced
        // in both maps.
        KeyParts parts = splitKey(key);
        if (parts == null) {
            return;
        }

        dataMap.put(key, value);

        idIndex
            .computeIfAbsent(parts.id, k -> new LinkedHashMap<>())
            .put(parts.prefix, value);
    }

    public void remove(String key) {
        KeyParts parts = splitKey(key);
        if (parts == null) {
            return;
        }
        // Removing a key that is not held does nothing. When an id loses its last prefix, the id
        // is removed from the index, so query returns an empty list for it.
        if (!dataMap.containsKey(key)) {
            return;
        }

        dataMap.remove(key);

        Map<String, V> prefixMap = idIndex.get(parts.id);
        if (prefixMap != null) {
            prefixMap.remove(parts.prefix);
            if (prefixMap.isEmpty()) {
                idIndex.remove(parts.id);
            }
        }
    }


    public List<V> query(String id) {
        Map<String, V> prefixMap = idIndex.get(id);
        if (prefixMap == null || prefixMap.isEmpty()) {
            return Collections.emptyList();
        }
        // Values come out in the order their prefixes were first added for this id, because the
        // inner map is a LinkedHashMap; a fresh list is built on each call.
        return prefixMap.entrySet().stream()
                .map(Map.Entry::getValue)
                .collect(Collectors.toList());
    }

    public V get(String key) {
        return dataMap.get(key);
    }

    /* ========= key 拆分 ========= */

    private static class KeyParts {
        final String prefix;
        final String id;

        KeyParts(String prefix, String id) {
            this.prefix = prefix;
            this.id = id;
        }
    }

    public Map<String, V> getDataMap() {
        return dataMap;
    }

    public boolean containsKey(String key) {
        return dataMap.containsKey(key);
    }

    public Set<Map.Entry<String, V>> entrySet() {
        return dataMap.entrySet();
    }

    /**
     * key 在第二个 '.' 处拆分：
     * a.b.rest -> prefix = a.b, id = rest
     */
    private KeyParts splitKey(String key) {
        // Searches for a second dot starting just past the first; with no dot or only one dot, idx
        // is -1. For example, a.b.rest gives idx 3, prefix a.b and id rest, while a.b and a.b.
        // both return null.
        int idx = key.indexOf('.', key.indexOf('.') + 1);
        if (idx <= 0 || idx == key.length() - 1) {
            return null;
        }
        return new KeyParts(
            key.substring(0, idx),
            key.substring(idx + 1)
        );
    }
}
