/*
 * Stand-in for the xyz.truenight utils library, which no registry serves: a concurrent map that
 * takes null keys and values where the JDK one throws.
 */
package xyz.truenight.utils;

/**
 * Thread-safe map. Putting a null value removes the key, and a null key reads as absent.
 */
public class ConcurrentHashMap<K, V> extends java.util.concurrent.ConcurrentHashMap<K, V> {

    @Override
    public V get(Object key) {
        return key == null ? null : super.get(key);
    }

    @Override
    public V put(K key, V value) {
        if (key == null) {
            return null;
        }
        return value == null ? super.remove(key) : super.put(key, value);
    }
}
