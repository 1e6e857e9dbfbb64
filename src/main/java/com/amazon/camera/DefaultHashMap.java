package com.amazon.camera;

import java.util.HashMap;

/**
 * A HashMap that answers a default value, set with {@link #putDefault}, for keys it doesn't hold.
 */
public class DefaultHashMap<K, V> extends HashMap<K, V> {
    private V mDefaultValue;

    public void putDefault(V defaultValue) {
        mDefaultValue = defaultValue;
    }

    @Override
    public V get(Object key) {
        V value = super.get(key);
        return (value == null) ? mDefaultValue : value;
    }
}
