/*
 * Reads an object from XML: the root element is the object, and each field marked @FieldAttribute
 * takes the child element (or attribute) of the same name. Text is converted to the field's type;
 * a List field takes one item per child element of its element, and other class-typed fields are
 * read as nested objects.
 */
package kd.bos.metadata.form.rule;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * fromXML parses the text and hands the root element to fromElement. For a simple type,
 * fromElement converts the element's trimmed text. Otherwise it builds an instance through the
 * no-argument constructor and lets readField fill each annotated field, walking up the superclass
 * chain. readField calls back into fromElement for nested objects and list items, so mapping
 * follows the element tree depth first. Parse and reflection failures both come out as
 * IllegalArgumentException naming the target class, and no state is kept between calls.
 */
public final class ObjectMapper {

    private ObjectMapper() {
    }

    public static <T> T fromXML(String xml, Class<T> cls) {
        try {
            Document doc = DocumentHelper.parseText(xml);
            return fromElement(doc.getRootElement(), cls);
        } catch (DocumentException e) {
            throw new IllegalArgumentException("invalid xml for " + cls.getName(), e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T fromElement(Element element, Class<T> cls) {
        if (isSimple(cls)) {
            return (T) convert(element.getTextTrim(), cls);
        }
        try {
            Constructor<T> ctor = cls.getDeclaredConstructor();
            // Opening the constructor allows private ones; a class with no no-argument constructor
            // fails with NoSuchMethodException, wrapped below.
            ctor.setAccessible(true);
            T obj = ctor.newInstance();
            // The class's own fields are read first, then each superclass's, so inherited
            // annotated fields are filled from the same element.
            for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (field.isAnnotationPresent(FieldAttribute.class)) {
                        readField(element, obj, field);
                    }
                }
            }
            return obj;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot map xml to " + cls.getName(), e);
        }
    }

    private static void readField(Element element, Object obj, Field field) throws IllegalAccessException {
        String name = field.getName();
        // A child element of the field's name takes priority over an attribute of that name.
        Element child = element.element(name);
        Object value;
        if (child == null) {
            String attr = element.attributeValue(name);
            // Attributes only feed simple types; when neither is present the field keeps its
            // initializer value.
            if (attr == null || !isSimple(field.getType())) {
                return;
            }
            value = convert(attr.trim(), field.getType());
        } else if (List.class.isAssignableFrom(field.getType())) {
            Class<?> itemType = itemType(field.getGenericType());
            List<Object> list = new ArrayList<>();
            // Every child becomes an item whatever its tag, e.g. <list><a>1</a><b>2</b></list> on
            // a List<Integer> gives [1, 2].
            for (Element item : child.elements()) {
                list.add(fromElement(item, itemType));
            }
            value = list;
        } else {
            value = fromElement(child, field.getType());
        }
        field.setAccessible(true);
        field.set(obj, value);
    }

    private static Class<?> itemType(Type type) {
        if (type instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (arg instanceof Class) {
                return (Class<?>) arg;
            }
        }
        // Raw lists, wildcards and type variables fall back to String items.
        return String.class;
    }

    private static boolean isSimple(Class<?> cls) {
        return cls.isPrimitive() || cls == String.class || Number.class.isAssignableFrom(cls)
                || cls == Boolean.class || cls.isEnum();
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static Object convert(String text, Class<?> cls) {
        if (cls == String.class) {
            return text;
        }
        if (text.isEmpty()) {
            // Empty text yields null for wrappers but a default for primitives through one
            // recursive call: empty text for int gives 0, for boolean false.
            return cls.isPrimitive() ? convert(cls == boolean.class ? "false" : "0", cls) : null;
        }
        if (cls == int.class || cls == Integer.class) {
            return Integer.valueOf(text);
        }
        if (cls == long.class || cls == Long.class) {
            return Long.valueOf(text);
        }
        if (cls == boolean.class || cls == Boolean.class) {
            // Any text other than "true" in any case reads as false.
            return Boolean.valueOf(text);
        }
        if (cls == double.class || cls == Double.class) {
            return Double.valueOf(text);
        }
        if (cls == float.class || cls == Float.class) {
            return Float.valueOf(text);
        }
        if (cls.isEnum()) {
            return Enum.valueOf((Class<Enum>) cls, text);
        }
        // short, byte, char and other Number types such as BigDecimal pass isSimple yet end here.
        throw new IllegalArgumentException("unsupported field type " + cls.getName());
    }
}
