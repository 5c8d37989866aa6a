/*
 * Stand-in for the xyz.truenight utils library, which no registry serves: null-safe static helpers
 * for strings, collections, maps and references.
 */
package xyz.truenight.utils;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

/**
 * Static helpers. Every method accepts null where a container or value is expected and treats it
 * as empty.
 */
public final class Utils {

    private Utils() {
    }

    // ---- emptiness and size

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static int sizeOf(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    public static int sizeOf(CharSequence text) {
        return text == null ? 0 : text.length();
    }

    /**
     * True when the collection holds exactly one element.
     */
    public static boolean onlyOne(Collection<?> collection) {
        return sizeOf(collection) == 1;
    }

    // ---- null replacements

    /**
     * The text, or "" for null.
     */
    public static String safe(String text) {
        return text == null ? "" : text;
    }

    public static String safe(String text, String defaultValue) {
        return text == null ? defaultValue : text;
    }

    /**
     * The value, or 0 for null.
     */
    public static int safe(Integer value) {
        return value == null ? 0 : value;
    }

    public static int safe(Integer value, int defaultValue) {
        return value == null ? defaultValue : value;
    }

    /**
     * The value, or false for null.
     */
    public static boolean safe(Boolean value) {
        return value != null && value;
    }

    public static boolean safe(Boolean value, boolean defaultValue) {
        return value == null ? defaultValue : value;
    }

    /**
     * The text when the condition holds, "" otherwise.
     */
    public static String ifOnly(boolean condition, String text) {
        return condition ? text : "";
    }

    // ---- equality and hashing

    public static boolean equal(Object one, Object another) {
        return one == another || (one != null && one.equals(another));
    }

    public static boolean deepEquals(Object[] one, Object[] another) {
        return Arrays.deepEquals(one, another);
    }

    public static int hash(Object... objects) {
        return Arrays.hashCode(objects);
    }

    /**
     * A hash that is never negative, for ids that must be positive.
     */
    public static int absHash(Object... objects) {
        return hash(objects) & Integer.MAX_VALUE;
    }

    // ---- strings

    /**
     * The text of the object, or null for null.
     */
    public static String toString(Object object) {
        return object == null ? null : object.toString();
    }

    public static String string(Object object) {
        return object == null ? null : object.toString();
    }

    public static String string(int value) {
        return Integer.toString(value);
    }

    /**
     * The elements' texts separated by the separator; "" for a null or empty collection.
     */
    public static String join(String separator, Collection<?> items) {
        StringBuilder builder = new StringBuilder();
        if (items != null) {
            boolean first = true;
            for (Object item : items) {
                if (!first) {
                    builder.append(separator);
                }
                builder.append(item);
                first = false;
            }
        }
        return builder.toString();
    }

    /**
     * Splits on the literal separator and drops empty parts, so "a//b/" gives [a, b].
     */
    public static String[] splitAndClear(String text, String separator) {
        if (text == null) {
            return new String[0];
        }
        List<String> result = new ArrayList<>();
        for (String part : text.split(Pattern.quote(separator))) {
            if (!part.isEmpty()) {
                result.add(part);
            }
        }
        return result.toArray(new String[result.size()]);
    }

    // ---- element access

    public static <T> T first(Collection<T> collection) {
        if (isEmpty(collection)) {
            return null;
        }
        if (collection instanceof List) {
            return ((List<T>) collection).get(0);
        }
        return collection.iterator().next();
    }

    public static <T> T last(List<T> list) {
        return isEmpty(list) ? null : list.get(list.size() - 1);
    }

    public static <T> T last(T[] array) {
        return isEmpty(array) ? null : array[array.length - 1];
    }

    /**
     * The element at the index, or null when the list is null or the index is out of range.
     */
    public static <T> T get(List<T> list, int index) {
        return list == null || index < 0 || index >= list.size() ? null : list.get(index);
    }

    public static boolean contains(Collection<?> collection, Object item) {
        return collection != null && collection.contains(item);
    }

    public static <T> T unwrap(AtomicReference<T> reference) {
        return reference == null ? null : reference.get();
    }

    public static <T> T unwrap(Reference<T> reference) {
        return reference == null ? null : reference.get();
    }

    // ---- building collections

    /**
     * Adds the item to the list, creating the list when it is null, and returns the list.
     */
    public static <T> List<T> add(List<T> list, T item) {
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(item);
        return list;
    }

    /**
     * A new modifiable list holding the items.
     */
    @SafeVarargs
    public static <T> List<T> add(T... items) {
        List<T> list = new ArrayList<>();
        if (items != null) {
            Collections.addAll(list, items);
        }
        return list;
    }

    /**
     * Adds every item to the target; either may be null.
     */
    public static <T> void addAll(Collection<T> target, Collection<? extends T> items) {
        if (target != null && items != null) {
            target.addAll(items);
        }
    }

    public static <K, V> void putAll(Map<K, V> target, Map<? extends K, ? extends V> source) {
        if (target != null && source != null) {
            target.putAll(source);
        }
    }

    /**
     * A new list with every element but the last; the given list is left as it is.
     */
    public static <T> List<T> pullLast(List<T> list) {
        List<T> result = new ArrayList<>();
        if (list != null) {
            Iterator<T> iterator = list.iterator();
            for (int i = 0; i < list.size() - 1; i++) {
                result.add(iterator.next());
            }
        }
        return result;
    }
}
