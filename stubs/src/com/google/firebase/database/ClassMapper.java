// Stand-in for the Firebase Realtime Database class mapping: turns app objects into plain trees
// (String, Long, Double, Boolean, Map) by public getters and fields, and back by public setters
// and fields through a no-argument constructor.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

class ClassMapper {

    static Object toPlain(Object object) {
        try {
            return plain(object);
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not serialize " + object.getClass().getName(), e);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T convert(Object value, Class<T> type) {
        try {
            return (T) convertType(value, type);
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new DatabaseException("Could not convert value to " + type.getName(), e);
        }
    }

    private static Object plain(Object object) throws ReflectiveOperationException {
        if (object == null || object instanceof String || object instanceof Boolean) return object;
        if (object instanceof Double || object instanceof Float) return ((Number) object).doubleValue();
        // Short and Byte values are stored as longs here, while the Firebase mapper rejects those
        // number types.
        if (object instanceof Number) return ((Number) object).longValue();
        if (object instanceof Enum) return ((Enum<?>) object).name();
        Map<String, Object> map = new TreeMap<>(Query.KEY_ORDER);
        if (object instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) object).entrySet()) {
                putPlain(map, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else if (object instanceof Collection) {
            int index = 0;
            for (Object item : (Collection<?>) object) putPlain(map, String.valueOf(index++), item);
        } else {
            // No annotations are looked at, so @Exclude and @PropertyName, which the Firebase
            // mapper honors, have no effect on these getters or fields.
            for (Method method : object.getClass().getMethods()) {
                String name = getterProperty(method);
                if (name != null) {
                    method.setAccessible(true);
                    putPlain(map, name, method.invoke(object));
                }
            }
            for (Field field : object.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                    field.setAccessible(true);
                    putPlain(map, field.getName(), field.get(object));
                }
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static void putPlain(Map<String, Object> map, String key, Object value) throws ReflectiveOperationException {
        Object plainValue = plain(value);
        if (plainValue != null) map.put(key, plainValue);
    }

    private static String getterProperty(Method method) {
        if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 0
                || method.getReturnType() == void.class || method.getDeclaringClass() == Object.class
                || method.isBridge() || method.isSynthetic()) return null;
        String name = method.getName();
        if (name.startsWith("get") && name.length() > 3) return decapitalize(name.substring(3));
        if (name.startsWith("is") && name.length() > 2 && method.getReturnType() == boolean.class) return decapitalize(name.substring(2));
        return null;
    }

    private static String decapitalize(String name) {
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convertType(Object value, Type type) throws ReflectiveOperationException {
        if (value == null) return null;
        Class<?> cls = rawClass(type);
        if (cls == Object.class) return value;
        if (cls == String.class) return (String) value;
        if (cls == Boolean.class || cls == boolean.class) return (Boolean) value;
        if (cls == Long.class || cls == long.class) return ((Number) value).longValue();
        // A long outside the int range wraps here, so 4294967297 gives 1, while the Firebase
        // mapper throws a DatabaseException for out-of-range values.
        if (cls == Integer.class || cls == int.class) return ((Number) value).intValue();
        if (cls == Double.class || cls == double.class) return ((Number) value).doubleValue();
        if (cls == Float.class || cls == float.class) return ((Number) value).floatValue();
        if (cls.isEnum()) return Enum.valueOf((Class<Enum>) cls, (String) value);
        Map<String, Object> map = (Map<String, Object>) value;
        if (Map.class.isAssignableFrom(cls)) {
            Map<String, Object> result = cls.isInterface() ? new HashMap<String, Object>() : (Map<String, Object>) newInstance(cls);
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                result.put(entry.getKey(), convertType(entry.getValue(), typeArgument(type, 1)));
            }
            return result;
        }
        if (Collection.class.isAssignableFrom(cls)) {
            Collection<Object> result = cls.isInterface() ? new ArrayList<Object>() : (Collection<Object>) newInstance(cls);
            for (Object item : map.values()) result.add(convertType(item, typeArgument(type, 0)));
            return result;
        }
        Object bean = newInstance(cls);
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String name = entry.getKey();
            Method setter = setter(cls, "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1));
            if (setter != null) {
                setter.setAccessible(true);
                setter.invoke(bean, convertType(entry.getValue(), setter.getGenericParameterTypes()[0]));
                continue;
            }
            try {
                Field field = cls.getField(name);
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(bean, convertType(entry.getValue(), field.getGenericType()));
                }
            } catch (NoSuchFieldException e) {
                // Like the real mapper, properties the class does not have are skipped.
            }
        }
        return bean;
    }

    private static Method setter(Class<?> cls, String name) {
        for (Method method : cls.getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == 1
                    && !Modifier.isStatic(method.getModifiers())) return method;
        }
        return null;
    }

    private static Object newInstance(Class<?> cls) throws ReflectiveOperationException {
        Constructor<?> constructor = cls.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) return (Class<?>) type;
        if (type instanceof ParameterizedType) return (Class<?>) ((ParameterizedType) type).getRawType();
        return Object.class;
    }

    private static Type typeArgument(Type type, int index) {
        if (type instanceof ParameterizedType) {
            Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
            if (index < arguments.length) return arguments[index];
        }
        return Object.class;
    }
}
