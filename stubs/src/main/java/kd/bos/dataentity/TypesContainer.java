// Stand-in for the platform's class registry: resolves classes by name (null when absent), creates instances and singletons.
package kd.bos.dataentity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TypesContainer {
	private static final Map<String, Class<?>> types = new ConcurrentHashMap<>();
	private static final Map<String, Object> singletons = new ConcurrentHashMap<>();

	private TypesContainer() {
	}

	public static Class<?> getOrRegister(String className) {
		if (className == null || className.trim().isEmpty()) {
			return null;
		}
		Class<?> type = types.get(className);
		if (type == null) {
			try {
				ClassLoader loader = Thread.currentThread().getContextClassLoader();
				type = Class.forName(className.trim(), true, loader != null ? loader : TypesContainer.class.getClassLoader());
			} catch (ClassNotFoundException | LinkageError e) {
				return null;
			}
			types.put(className, type);
		}
		return type;
	}

	public static Object createInstance(String className) {
		Class<?> type = getOrRegister(className);
		if (type == null) {
			throw new IllegalArgumentException("Class not found: " + className);
		}
		try {
			java.lang.reflect.Constructor<?> ctor = type.getDeclaredConstructor();
			ctor.setAccessible(true);
			return ctor.newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create " + className, e);
		}
	}

	public static Object getOrRegisterSingletonInstance(String className) {
		return singletons.computeIfAbsent(className, TypesContainer::createInstance);
	}
}
