// Stand-in for the platform's cache loader: computes a value that is missing from a cache.
package kd.bos.cache;

@FunctionalInterface
public interface CacheLoader<T> {
    T load();
}
