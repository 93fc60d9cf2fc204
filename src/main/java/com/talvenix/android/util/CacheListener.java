package com.talvenix.android.util;

/**
 * Told about each entry an {@link ObjectCache} drops.
 */
public interface CacheListener<K, V> {

    void releaseSound(K key, V value);
}
