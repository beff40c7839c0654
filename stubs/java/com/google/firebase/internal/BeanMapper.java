/*
 * Only the server-timestamp annotation passed in is read. Other mapping annotations, such as
 * @Exclude or @PropertyName, are not honored, so those properties are written and read under their
 * plain bean names.
 */
package com.google.firebase.internal;

// Stands in for the class mapping that the Firestore and Realtime Database SDKs each do (their
// CustomClassMapper). Here both replacements share it: serialize() turns maps, lists, numbers and
// POJOs into plain stored values, toObject() builds a POJO back from a stored map.
// Bean rules: the properties of a class are its public getters (getX / isX), public fields and
// public setters; a getter wins over a field when writing; when reading, a setter (any
// visibility) wins over a field (any visibility) of a known property. Unknown stored fields are
// ignored. A null property annotated with the given server-timestamp annotation is written as the
// current time.

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BeanMapper {

    private static final Map<Class<?>, Bean> BEANS = new HashMap<>();

    private BeanMapper() {
    }

    /**
     * Plain value for storing: null, Boolean, Long, Double, String, Date, List or Map<String, Object>.
     */
    public static Object serialize(Object o, Class<? extends Annotation> serverTimestamp) {
        if (o == null || o instanceof String || o instanceof Boolean) {
            return o;
        }
        if (o instanceof Integer || o instanceof Long || o instanceof Short || o instanceof Byte) {
            return ((Number) o).longValue();
        }
        if (o instanceof Double || o instanceof Float) {
            return ((Number) o).doubleValue();
        }
        if (o instanceof Date) {
            return new Date(((Date) o).getTime());
        }
        if (o instanceof Enum) {
            return ((Enum<?>) o).name();
        }
        if (o instanceof Map) {
            Map<String, Object> result = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!(e.getKey() instanceof String)) {
                    throw new IllegalArgumentException("Maps with non-string keys are not supported");
                }
                result.put((String) e.getKey(), serialize(e.getValue(), serverTimestamp));
            }
            return result;
        }
        if (o instanceof Collection) {
            List<Object> result = new ArrayList<>();
            for (Object item : (Collection<?>) o) {
                result.add(serialize(item, serverTimestamp));
            }
            return result;
        }
        if (o.getClass().isArray()) {
            throw new IllegalArgumentException("Serializing Arrays is not supported, please use Lists instead");
        }
        // Every class not handled above is bean-mapped. This includes Firestore value types such
        // as DocumentReference, which the SDK stores as references rather than as a map of their
        // getters.
        Bean bean = bean(o.getClass());
        Map<String, Object> result = new LinkedHashMap<>();
        try {
            for (String name : bean.properties) {
                Object value;
                if (bean.getters.containsKey(name)) {
                    value = bean.getters.get(name).invoke(o);
                } else if (bean.publicFields.containsKey(name)) {
                    value = bean.publicFields.get(name).get(o);
                } else {
                    continue; // setter only: nothing to write
                }
                if (value == null && serverTimestamp != null && bean.isAnnotated(name, serverTimestamp)) {
                    value = new Date();
                }
                result.put(name, serialize(value, serverTimestamp));
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not serialize object of class " + o.getClass().getName(), e);
        }
        return result;
    }

    /**
     * Builds an object of the given class from a plain stored value.
     */
    @SuppressWarnings("unchecked")
    public static <T> T toObject(Object value, Class<T> cls) {
        return (T) convert(value, cls);
    }

    private static Object convert(Object v, Type type) {
        if (type instanceof WildcardType) {
            type = ((WildcardType) type).getUpperBounds()[0];
        }
        Class<?> raw = type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType()
                : type instanceof Class ? (Class<?>) type : Object.class;
        if (v == null || raw == Object.class) {
            return v;
        }
        if (raw == String.class) {
            return check(v, String.class);
        }
        if (raw == Boolean.class || raw == boolean.class) {
            return check(v, Boolean.class);
        }
        // A stored number outside the int range is cut down by intValue() here, where the SDK
        // mapper rejects it with an exception.
        if (raw == Integer.class || raw == int.class) {
            return check(v, Number.class).intValue();
        }
        if (raw == Long.class || raw == long.class) {
            return check(v, Number.class).longValue();
        }
        if (raw == Double.class || raw == double.class) {
            return check(v, Number.class).doubleValue();
        }
        if (raw == Float.class || raw == float.class) {
            return check(v, Number.class).floatValue();
        }
        if (raw == Date.class) {
            return new Date(check(v, Date.class).getTime());
        }
        if (raw.isEnum()) {
            return enumValue(raw, check(v, String.class));
        }
        if (Collection.class.isAssignableFrom(raw)) {
            Type itemType = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
            List<Object> result = new ArrayList<>();
            for (Object item : check(v, List.class)) {
                result.add(convert(item, itemType));
            }
            return result;
        }
        if (Map.class.isAssignableFrom(raw)) {
            Type valueType = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[1] : Object.class;
            Map<String, Object> result = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) check(v, Map.class)).entrySet()) {
                result.put((String) e.getKey(), convert(e.getValue(), valueType));
            }
            return result;
        }
        return toBean(check(v, Map.class), raw);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class<?> cls, String name) {
        return Enum.valueOf((Class) cls, name);
    }

    private static <T> T check(Object v, Class<T> cls) {
        if (!cls.isInstance(v)) {
            throw new RuntimeException("Failed to convert value of type " + v.getClass().getName() + " to " + cls.getSimpleName());
        }
        return cls.cast(v);
    }

    private static Object toBean(Map<?, ?> map, Class<?> cls) {
        Bean bean = bean(cls);
        try {
            Constructor<?> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object o = constructor.newInstance();
            for (Map.Entry<?, ?> e : map.entrySet()) {
                String name = (String) e.getKey();
                Method setter = bean.setters.get(name);
                Field field = bean.fields.get(name);
                Type type = setter != null ? setter.getGenericParameterTypes()[0] : field != null ? field.getGenericType() : null;
                if (type == null || (e.getValue() == null && type instanceof Class && ((Class<?>) type).isPrimitive())) {
                    continue;
                }
                Object value = convert(e.getValue(), type);
                if (setter != null) {
                    setter.invoke(o, value);
                } else {
                    field.set(o, value);
                }
            }
            return o;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Class " + cls.getName() + " does not define a no-argument constructor.", e);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize object of class " + cls.getName(), e);
        }
    }

    private static synchronized Bean bean(Class<?> cls) {
        Bean bean = BEANS.get(cls);
        if (bean == null) {
            bean = new Bean(cls);
            BEANS.put(cls, bean);
        }
        return bean;
    }

    private static String propertyName(String methodName, int prefix) {
        char[] chars = methodName.substring(prefix).toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    private static final class Bean {
        final List<String> properties = new ArrayList<>();
        final Map<String, Method> getters = new HashMap<>();
        final Map<String, Field> publicFields = new HashMap<>();
        final Map<String, Method> setters = new HashMap<>();
        final Map<String, Field> fields = new HashMap<>();

        Bean(Class<?> cls) {
            for (Method m : cls.getMethods()) {
                if (Modifier.isStatic(m.getModifiers()) || m.isBridge() || m.getDeclaringClass() == Object.class) {
                    continue;
                }
                String n = m.getName();
                if (m.getParameterTypes().length == 0 && m.getReturnType() != void.class) {
                    boolean isBoolean = m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class;
                    String name = n.startsWith("get") && n.length() > 3 ? propertyName(n, 3)
                            : n.startsWith("is") && n.length() > 2 && isBoolean ? propertyName(n, 2) : null;
                    if (name != null && !getters.containsKey(name)) {
                        getters.put(name, m);
                        add(name);
                    }
                } else if (m.getParameterTypes().length == 1 && n.startsWith("set") && n.length() > 3) {
                    add(propertyName(n, 3));
                }
            }
            for (Field f : cls.getFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
                    publicFields.put(f.getName(), f);
                    add(f.getName());
                }
            }
            for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    String n = m.getName();
                    if (!Modifier.isStatic(m.getModifiers()) && m.getParameterTypes().length == 1 && n.startsWith("set")
                            && n.length() > 3 && properties.contains(propertyName(n, 3)) && !setters.containsKey(propertyName(n, 3))) {
                        m.setAccessible(true);
                        setters.put(propertyName(n, 3), m);
                    }
                }
                for (Field f : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())
                            && properties.contains(f.getName()) && !fields.containsKey(f.getName())) {
                        f.setAccessible(true);
                        fields.put(f.getName(), f);
                    }
                }
            }
        }

        private void add(String name) {
            if (!properties.contains(name)) {
                properties.add(name);
            }
        }

        boolean isAnnotated(String name, Class<? extends Annotation> annotation) {
            return (getters.containsKey(name) && getters.get(name).isAnnotationPresent(annotation))
                    || (fields.containsKey(name) && fields.get(name).isAnnotationPresent(annotation));
        }
    }
}
