// Stand-in for the platform's shared (distributed) cache: entries grouped by type (hash key) and field.
package kd.bos.cache;

public interface DistributeSessionlessCache {
    <T> T get(String type, String key);

    void put(String type, String key, Object value);

    void remove(String type);

    void remove(String type, String key);
}
