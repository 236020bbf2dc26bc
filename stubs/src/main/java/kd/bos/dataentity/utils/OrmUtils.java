// Stand-in for the platform's ORM helper: builds and caches entity types from the ORM annotations on bean getters.
package kd.bos.dataentity.utils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.beanutils.ConvertUtils;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.clr.CollectionProperty;
import kd.bos.dataentity.metadata.clr.ComplexProperty;
import kd.bos.dataentity.metadata.clr.DataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityType;
import kd.bos.dataentity.metadata.clr.SimpleProperty;

public final class OrmUtils {
	private static final Map<Class<?>, DataEntityType> types = new ConcurrentHashMap<>();

	private OrmUtils() {
	}

	/**
	 * One property per annotated getter (getX/isX), superclass properties first, each class in declaration order; an
	 * overriding getter keeps the place of the one it overrides. The type is cached per class.
	 */
	public static DataEntityType getDataEntityType(Class<?> type) {
		if (type == null) {
			throw new IllegalArgumentException("type is null");
		}
		DataEntityType dt = types.get(type);
		return dt != null ? dt : build(type);
	}

	private static synchronized DataEntityType build(Class<?> type) {
		DataEntityType dt = types.get(type);
		if (dt != null) {
			return dt;
		}
		dt = new DataEntityType(type);
		types.put(type, dt);
		List<Class<?>> chain = new ArrayList<>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			chain.add(0, c);
		}
		Map<String, Method> getters = new LinkedHashMap<>();
		for (Class<?> c : chain) {
			for (Method m : declaredInFileOrder(c)) {
				if (isPropertyGetter(m)) {
					getters.put(m.getName(), m);
				}
			}
		}
		for (Method g : getters.values()) {
			dt.getProperties().add(createProperty(dt, type, g));
		}
		return dt;
	}

	private static boolean isPropertyGetter(Method m) {
		String n = m.getName();
		return m.getParameterCount() == 0 && !Modifier.isStatic(m.getModifiers()) && !m.isBridge() && !m.isSynthetic()
				&& m.getReturnType() != void.class && (n.startsWith("get") && n.length() > 3 || n.startsWith("is") && n.length() > 2)
				&& (m.isAnnotationPresent(SimplePropertyAttribute.class) || m.isAnnotationPresent(ComplexPropertyAttribute.class)
						|| m.isAnnotationPresent(CollectionPropertyAttribute.class));
	}

	private static DataEntityProperty createProperty(DataEntityType dt, Class<?> type, Method g) {
		g.setAccessible(true);
		String suffix = g.getName().substring(g.getName().startsWith("is") ? 2 : 3);
		Method setter = findSetter(type, "set" + suffix, g.getReturnType());
		DataEntityProperty p;
		SimplePropertyAttribute sa = g.getAnnotation(SimplePropertyAttribute.class);
		ComplexPropertyAttribute ca = g.getAnnotation(ComplexPropertyAttribute.class);
		CollectionPropertyAttribute la = g.getAnnotation(CollectionPropertyAttribute.class);
		if (sa != null) {
			DefaultValueAttribute dv = g.getAnnotation(DefaultValueAttribute.class);
			p = new SimpleProperty(sa.name().isEmpty() ? suffix : sa.name(), g, setter, sa, dv == null ? null : dv.value());
		} else if (ca != null) {
			p = new ComplexProperty(ca.name().isEmpty() ? suffix : ca.name(), g, setter);
		} else {
			Class<?> item = la.collectionItemPropertyType();
			if (item == Object.class) {
				Type gt = g.getGenericReturnType();
				if (gt instanceof ParameterizedType && ((ParameterizedType) gt).getActualTypeArguments()[0] instanceof Class) {
					item = (Class<?>) ((ParameterizedType) gt).getActualTypeArguments()[0];
				}
			}
			CollectionProperty cp = new CollectionProperty(la.name().isEmpty() ? suffix : la.name(), g, setter, item);
			if (!la.displayName().isEmpty()) {
				cp.setDisplayName(new LocaleString(la.displayName()));
			}
			p = cp;
		}
		return p;
	}

	private static Method findSetter(Class<?> type, String name, Class<?> valueType) {
		Method candidate = null;
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterCount() == 1 && !Modifier.isStatic(m.getModifiers()) && !m.isBridge()) {
					if (m.getParameterTypes()[0] == valueType) {
						m.setAccessible(true);
						return m;
					}
					if (candidate == null && m.getParameterTypes()[0].isAssignableFrom(valueType)) {
						candidate = m;
					}
				}
			}
		}
		if (candidate != null) {
			candidate.setAccessible(true);
		}
		return candidate;
	}

	private static List<Method> declaredInFileOrder(Class<?> c) {
		List<Method> methods = new ArrayList<>(Arrays.asList(c.getDeclaredMethods()));
		List<String> order = methodOrder(c);
		methods.sort(Comparator.comparingInt(m -> {
			int i = order.indexOf(m.getName());
			return i < 0 ? Integer.MAX_VALUE : i;
		}));
		return methods;
	}

	/** Method names in the order of the class file, which is the order of the source. */
	private static List<String> methodOrder(Class<?> c) {
		List<String> names = new ArrayList<>();
		String file = c.getName().substring(c.getName().lastIndexOf('.') + 1) + ".class";
		try (InputStream in = c.getResourceAsStream(file)) {
			if (in != null) {
				new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
					@Override
					public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
						names.add(name);
						return null;
					}
				}, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
			}
		} catch (IOException | RuntimeException e) {
			return names;
		}
		return names;
	}

	/** java.sql.Types code for a property type. */
	public static int getDbType(Class<?> type) {
		if (type == long.class || type == Long.class) {
			return Types.BIGINT;
		} else if (type == int.class || type == Integer.class || type == short.class || type == Short.class) {
			return Types.INTEGER;
		} else if (type == boolean.class || type == Boolean.class) {
			return Types.CHAR;
		} else if (type == BigDecimal.class || type == double.class || type == Double.class || type == float.class || type == Float.class) {
			return Types.DECIMAL;
		} else if (Date.class.isAssignableFrom(type)) {
			return Types.TIMESTAMP;
		} else if (type == byte[].class) {
			return Types.BLOB;
		} else if (ILocaleValue.class.isAssignableFrom(type)) {
			return Types.NVARCHAR;
		}
		return Types.VARCHAR;
	}

	/**
	 * Converts a value to a property type: numbers, booleans ("1"/"0" too), enums by name or ordinal, dates from epoch
	 * milliseconds or text, maps, lists and beans from JSON text, byte arrays from base64, locale texts from maps or text. Null gives the Java
	 * default of a primitive type.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static Object convertValue(Object value, Class<?> type) {
		if (type.isPrimitive() && (value == null || "".equals(value))) {
			return type == boolean.class ? Boolean.FALSE : ConvertUtils.convert("0", type);
		}
		if (value == null || type == Object.class || wrap(type).isInstance(value)) {
			return value;
		}
		Class<?> t = wrap(type);
		String text = value.toString();
		if (t == String.class) {
			return value instanceof Map || value instanceof List ? JSON.toJSONString(value) : text;
		} else if (t == Boolean.class) {
			return "1".equals(text) || "true".equalsIgnoreCase(text.trim());
		} else if (t.isEnum()) {
			if (value instanceof Number || text.matches("\\d+")) {
				return t.getEnumConstants()[Integer.parseInt(text)];
			}
			return Enum.valueOf((Class<Enum>) t, text.trim());
		} else if (Date.class.isAssignableFrom(t)) {
			return toDate(value, text);
		} else if (LocaleString.class.isAssignableFrom(t)) {
			return value instanceof Map ? LocaleString.fromMap((Map<String, ?>) value) : new LocaleString(text);
		} else if (Number.class.isAssignableFrom(t) || t == Character.class) {
			if (text.trim().isEmpty()) {
				return null;
			}
			if (t == BigDecimal.class) {
				return new BigDecimal(text.trim());
			} else if (t == BigInteger.class) {
				return new BigInteger(text.trim());
			}
			return ConvertUtils.convert(value instanceof Number && t != Double.class && t != Float.class ? String.valueOf(((Number) value).longValue()) : text.trim(), t);
		} else if (t == byte[].class && value instanceof String) {
			return Base64.getDecoder().decode(text.trim());
		} else if (value instanceof String) {
			return text.trim().isEmpty() ? null : JSON.parseObject(text, type);
		}
		return JSON.parseObject(JSON.toJSONString(value), type);
	}

	private static Date toDate(Object value, String text) {
		if (value instanceof Number) {
			return new Date(((Number) value).longValue());
		}
		String s = text.trim();
		if (s.isEmpty()) {
			return null;
		}
		if (s.matches("-?\\d+")) {
			return new Date(Long.parseLong(s));
		}
		for (String f : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd" }) {
			try {
				return new SimpleDateFormat(f).parse(s);
			} catch (ParseException e) {
				// next format
			}
		}
		throw new IllegalArgumentException("Not a date: " + s);
	}

	private static Class<?> wrap(Class<?> type) {
		if (!type.isPrimitive()) {
			return type;
		}
		if (type == int.class) {
			return Integer.class;
		} else if (type == long.class) {
			return Long.class;
		} else if (type == boolean.class) {
			return Boolean.class;
		} else if (type == double.class) {
			return Double.class;
		} else if (type == float.class) {
			return Float.class;
		} else if (type == short.class) {
			return Short.class;
		} else if (type == byte.class) {
			return Byte.class;
		}
		return Character.class;
	}
}
