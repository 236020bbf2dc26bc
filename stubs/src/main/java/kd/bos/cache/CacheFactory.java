// Stand-in for the platform's cache factory: local, "distributed" and temporary-file caches, all as
// maps inside this process (local caches per account and region, with their timeout and item limit).
package kd.bos.cache;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.cache.tempfile.TempFileCacheDownloadable;

public class CacheFactory {
    private static final CacheFactory COMMON = new CacheFactory();

    private final Map<String, LocalMemoryCache> localCaches = new ConcurrentHashMap<>();
    private final Map<String, DistributeSessionlessCache> distributeCaches = new ConcurrentHashMap<>();
    private final TempFiles tempFiles = new TempFiles();

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public LocalMemoryCache $getOrCreateLocalMemoryCache(String accountId, String region, CacheConfigInfo info) {
        return localCaches.computeIfAbsent(accountId + "/" + region, k -> new LocalCache(info));
    }

    public DistributeSessionlessCache getDistributeSessionlessCache(String region, DistributeCacheHAPolicy policy) {
        return distributeCaches.computeIfAbsent(region, k -> new SharedCache());
    }

    public TempFileCache getTempFileCache() {
        return tempFiles;
    }

    private static final class LocalCache implements LocalMemoryCache {
        private final long timeoutMillis;
        private final int maxItems;
        private final LinkedHashMap<String, Object[]> map = new LinkedHashMap<>();

        LocalCache(CacheConfigInfo info) {
            timeoutMillis = info == null ? 0 : info.getTimeout() * 1000L;
            maxItems = info == null ? 0 : info.getMaxItemSize();
        }

        private Object[] entry(String key) {
            Object[] e = map.get(key);
            if (e != null && timeoutMillis > 0 && System.currentTimeMillis() > (Long) e[1]) {
                map.remove(key);
                return null;
            }
            return e;
        }

        public synchronized Object get(String key) {
            Object[] e = entry(key);
            return e == null ? null : e[0];
        }

        public synchronized void put(String key, Object value) {
            map.remove(key);
            map.put(key, new Object[] {value, System.currentTimeMillis() + timeoutMillis});
            if (maxItems > 0 && map.size() > maxItems) {
                Iterator<String> it = map.keySet().iterator();
                it.next();
                it.remove();
            }
        }

        public synchronized void remove(String key) {
            map.remove(key);
        }

        public synchronized boolean contains(String key) {
            return entry(key) != null;
        }

        public synchronized void clear() {
            map.clear();
        }
    }

    private static final class SharedCache implements DistributeSessionlessCache {
        private final Map<String, Map<String, Object>> map = new ConcurrentHashMap<>();

        @SuppressWarnings("unchecked")
        public <T> T get(String type, String key) {
            Map<String, Object> fields = map.get(type);
            return fields == null ? null : (T) fields.get(key);
        }

        public void put(String type, String key, Object value) {
            Map<String, Object> fields = map.computeIfAbsent(type, k -> new ConcurrentHashMap<>());
            if (value == null) {
                fields.remove(key);
            } else {
                fields.put(key, value);
            }
        }

        public void remove(String type) {
            map.remove(type);
        }

        public void remove(String type, String key) {
            Map<String, Object> fields = map.get(type);
            if (fields != null) {
                fields.remove(key);
            }
        }
    }

    /** Files kept in memory; the timeout is not enforced. */
    private static final class TempFiles implements TempFileCache, TempFileCacheDownloadable {
        private static final String CONFIG_KEY = "tempfile";
        private final Map<String, Object[]> files = new ConcurrentHashMap<>();

        public String saveAsUrl(String name, InputStream in, int timeoutSeconds) throws IOException {
            String id = UUID.randomUUID().toString().replace("-", "");
            files.put(id, new Object[] {name, in.readAllBytes()});
            return "http://localhost/tempfile/download.do?configKey=" + CONFIG_KEY + "&id=" + id;
        }

        public Content get(String configKey, String id) {
            Object[] f = CONFIG_KEY.equals(configKey) && id != null ? files.get(id) : null;
            if (f == null) {
                return null;
            }
            return new Content() {
                public InputStream getInputStream() {
                    return new ByteArrayInputStream((byte[]) f[1]);
                }

                public String getFilename() {
                    return (String) f[0];
                }
            };
        }
    }
}
