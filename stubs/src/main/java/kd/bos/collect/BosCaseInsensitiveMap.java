// Stand-in for the platform's case-insensitive map: string keys match regardless of case; the first
// spelling of a key and the insertion order are kept.
package kd.bos.collect;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class BosCaseInsensitiveMap<V> extends LinkedHashMap<String, V> {
    private static final long serialVersionUID = 1L;
    private final Map<String, String> spellings = new HashMap<>();

    public BosCaseInsensitiveMap() {
    }

    public BosCaseInsensitiveMap(int initialCapacity) {
        super(initialCapacity);
    }

    private static String lower(Object key) {
        return key instanceof String ? ((String) key).toLowerCase(Locale.ROOT) : null;
    }

    private Object stored(Object key) {
        String s = spellings.get(lower(key));
        return s == null ? key : s;
    }

    @Override
    public V put(String key, V value) {
        String s = spellings.get(lower(key));
        if (s != null) {
            return super.put(s, value);
        }
        if (key != null) {
            spellings.put(lower(key), key);
        }
        return super.put(key, value);
    }

    @Override
    public V get(Object key) {
        return super.get(stored(key));
    }

    @Override
    public V getOrDefault(Object key, V defaultValue) {
        return super.getOrDefault(stored(key), defaultValue);
    }

    @Override
    public boolean containsKey(Object key) {
        return super.containsKey(stored(key));
    }

    @Override
    public V remove(Object key) {
        Object k = stored(key);
        spellings.remove(lower(key));
        return super.remove(k);
    }

    @Override
    public void clear() {
        spellings.clear();
        super.clear();
    }
}
