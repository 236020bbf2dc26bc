// Stand-in for the platform's thread cache: a thread-local map, emptied when a thread starts a new task.
// A loaded null is kept only when the caller asks for it (cacheNull).
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;

public class ThreadCache {
    private static final ThreadLocal<Map<String, Object>> MAP = ThreadLocal.withInitial(HashMap::new);

    public static Object get(String key) {
        return MAP.get().get(key);
    }

    public static <T> T get(String key, CacheLoader<T> loader) {
        return get(key, loader, false);
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(String key, CacheLoader<T> loader, boolean cacheNull) {
        Map<String, Object> map = MAP.get();
        if (map.containsKey(key)) {
            return (T) map.get(key);
        }
        T value = loader.load();
        if (value != null || cacheNull) {
            map.put(key, value);
        }
        return value;
    }

    public static void put(String key, Object value) {
        MAP.get().put(key, value);
    }

    public static void clear() {
        MAP.remove();
    }
}
