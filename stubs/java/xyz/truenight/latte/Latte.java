/*
 * Stand-in for the xyz.truenight latte library, which no registry serves: deep copies and deep
 * equality of model objects.
 */
package xyz.truenight.latte;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Deep copy and deep comparison. Copies go through a Gson round trip, so a copy holds what JSON
 * carries: transient fields come back empty. Collections, maps and arrays are copied element by
 * element, keeping each element's own class.
 */
public final class Latte {

    private static final Gson GSON = new GsonBuilder()
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    // Fields of Throwable itself are not JSON data.
                    return f.getDeclaringClass() == Throwable.class;
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            })
            .create();

    private Latte() {
    }

    /**
     * A deep copy of the object; immutable values (strings, numbers, enums, UUIDs) are returned
     * as they are.
     */
    @SuppressWarnings("unchecked")
    public static <T> T clone(T object) {
        if (object == null || isImmutable(object.getClass())) {
            return object;
        }
        Class<?> type = object.getClass();
        if (type.isArray()) {
            int length = Array.getLength(object);
            Object copy = Array.newInstance(type.getComponentType(), length);
            for (int i = 0; i < length; i++) {
                Array.set(copy, i, clone(Array.get(object, i)));
            }
            return (T) copy;
        }
        if (object instanceof Collection) {
            Collection<Object> copy = (Collection<Object>) newInstance(type);
            if (copy == null) {
                copy = object instanceof Set ? new LinkedHashSet<>() : new ArrayList<>();
            }
            for (Object item : (Collection<?>) object) {
                copy.add(clone(item));
            }
            return (T) copy;
        }
        if (object instanceof Map) {
            Map<Object, Object> copy = (Map<Object, Object>) newInstance(type);
            if (copy == null) {
                copy = new LinkedHashMap<>();
            }
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) object).entrySet()) {
                copy.put(clone(entry.getKey()), clone(entry.getValue()));
            }
            return (T) copy;
        }
        return (T) GSON.fromJson(GSON.toJson(object), type);
    }

    /**
     * Deep equality: model objects are compared field by field (static, transient and synthetic
     * fields aside), whatever their equals() says, so an equals() may itself call this. Lists
     * compare in order, sets and fields marked {@link UnorderedCollection} in any order, maps by
     * key. Platform classes are compared with their own equals().
     */
    public static boolean equal(Object one, Object another) {
        return equal(one, another, false, new IdentityHashMap<Object, List<Object>>());
    }

    private static boolean equal(Object one, Object another, boolean unordered, Map<Object, List<Object>> visiting) {
        if (one == another) {
            return true;
        }
        if (one == null || another == null) {
            return false;
        }
        if (one instanceof Collection && another instanceof Collection) {
            Collection<?> first = (Collection<?>) one;
            Collection<?> second = (Collection<?>) another;
            if (first.size() != second.size()) {
                return false;
            }
            if (unordered || (one instanceof Set && another instanceof Set)) {
                return sameElements(first, second, visiting);
            }
            if (!(one instanceof List && another instanceof List)) {
                return false;
            }
            Iterator<?> iterator = second.iterator();
            for (Object item : first) {
                if (!equal(item, iterator.next(), false, visiting)) {
                    return false;
                }
            }
            return true;
        }
        if (one instanceof Map && another instanceof Map) {
            Map<?, ?> first = (Map<?, ?>) one;
            Map<?, ?> second = (Map<?, ?>) another;
            if (first.size() != second.size()) {
                return false;
            }
            for (Map.Entry<?, ?> entry : first.entrySet()) {
                if (!second.containsKey(entry.getKey())
                        || !equal(entry.getValue(), second.get(entry.getKey()), false, visiting)) {
                    return false;
                }
            }
            return true;
        }
        Class<?> type = one.getClass();
        if (type != another.getClass()) {
            return false;
        }
        if (type.isArray()) {
            int length = Array.getLength(one);
            if (length != Array.getLength(another)) {
                return false;
            }
            for (int i = 0; i < length; i++) {
                if (!equal(Array.get(one, i), Array.get(another, i), false, visiting)) {
                    return false;
                }
            }
            return true;
        }
        if (isPlatform(type)) {
            return one.equals(another);
        }
        // A pair already being compared further up counts as equal, so cycles end.
        List<Object> seen = visiting.get(one);
        if (seen != null) {
            for (Object item : seen) {
                if (item == another) {
                    return true;
                }
            }
        } else {
            seen = new ArrayList<>();
            visiting.put(one, seen);
        }
        seen.add(another);
        try {
            for (Class<?> current = type; current != null && !isPlatform(current); current = current.getSuperclass()) {
                for (Field field : current.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                        continue;
                    }
                    field.setAccessible(true);
                    if (!equal(field.get(one), field.get(another),
                            field.isAnnotationPresent(UnorderedCollection.class), visiting)) {
                        return false;
                    }
                }
            }
            return true;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            seen.remove(seen.size() - 1);
        }
    }

    /**
     * Same elements in any order, each counted as often as it occurs.
     */
    private static boolean sameElements(Collection<?> first, Collection<?> second, Map<Object, List<Object>> visiting) {
        List<Object> rest = new ArrayList<Object>(second);
        for (Object item : first) {
            boolean found = false;
            for (Iterator<Object> iterator = rest.iterator(); iterator.hasNext(); ) {
                if (equal(item, iterator.next(), false, visiting)) {
                    iterator.remove();
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    private static boolean isImmutable(Class<?> type) {
        return type == String.class || Number.class.isAssignableFrom(type) && type.getName().startsWith("java.lang.")
                || type == Boolean.class || type == Character.class || type.isEnum()
                || (type.getSuperclass() != null && type.getSuperclass().isEnum()) || type == UUID.class;
    }

    private static boolean isPlatform(Class<?> type) {
        String name = type.getName();
        return type.isPrimitive() || name.startsWith("java.") || name.startsWith("javax.")
                || name.startsWith("android.") || name.startsWith("com.google.gson.");
    }

    private static Object newInstance(Class<?> type) {
        try {
            return type.getConstructor().newInstance();
        } catch (Exception e) {
            return null;
        }
    }
}
