// Stand-in for the platform's named extension registry: implementations registered in this process
// by name, per extension interface (none unless the start or a test registers one).
package kd.bos.extension;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ExtensionFactory<T> {
    private static final Map<Class<?>, ExtensionFactory<?>> FACTORIES = new ConcurrentHashMap<>();

    private final Map<String, T> extensions = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> ExtensionFactory<T> getExtensionFacotry(Class<T> type) {
        return (ExtensionFactory<T>) FACTORIES.computeIfAbsent(type, k -> new ExtensionFactory<T>());
    }

    public void register(String name, T extension) {
        extensions.put(name, extension);
    }

    public boolean existsExtension(String name) {
        return extensions.containsKey(name);
    }

    public T getExtension(String name) {
        return extensions.get(name);
    }
}
