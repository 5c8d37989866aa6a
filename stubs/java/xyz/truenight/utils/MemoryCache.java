/*
 * Stand-in for the xyz.truenight utils library, which no registry serves: an in-memory key-value
 * cache shared between threads.
 */
package xyz.truenight.utils;

import java.util.Set;

/**
 * Holds values in memory for the life of the process. Storing null removes the entry, so a
 * missing entry and a null value read the same.
 */
public class MemoryCache<K, V> {

    private final ConcurrentHashMap<K, V> mMap = new ConcurrentHashMap<>();

    public V get(Object key) {
        return mMap.get(key);
    }

    public void put(K key, V value) {
        mMap.put(key, value);
    }

    /**
     * A live view of the keys; iterating it while others write is safe.
     */
    public Set<K> keySet() {
        return mMap.keySet();
    }

    public void clear() {
        mMap.clear();
    }
}
