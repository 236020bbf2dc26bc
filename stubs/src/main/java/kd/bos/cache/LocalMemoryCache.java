// Stand-in for the platform's local memory cache: a key/value cache inside this process.
package kd.bos.cache;

public interface LocalMemoryCache {
    Object get(String key);

    void put(String key, Object value);

    void remove(String key);

    boolean contains(String key);

    void clear();
}
