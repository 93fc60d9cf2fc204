package com.talvenix.android.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A least-recently-used cache of at most capacity entries. The entry dropped to make room goes to
 * the listener.
 */
public class ObjectCache<K, V> {
    private final LinkedHashMap<K, V> map;
    private CacheListener<K, V> listener;

    public ObjectCache(final int capacity) {
        // Access order: get() and put() make an entry the most recently used.
        map = new LinkedHashMap<K, V>(capacity + 1, 1f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                if (size() <= capacity) {
                    return false;
                }
                if (listener != null) {
                    listener.releaseSound(eldest.getKey(), eldest.getValue());
                }
                return true;
            }
        };
    }

    public V get(K key) {
        return map.get(key);
    }

    public void put(K key, V value) {
        map.put(key, value);
    }

    public Iterable<V> values() {
        return map.values();
    }

    public void setListener(CacheListener<K, V> listener) {
        this.listener = listener;
    }
}
