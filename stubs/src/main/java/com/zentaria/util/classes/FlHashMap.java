// Stand-in for the Zentaria host API: a map from names to values, in the order added (backed by java.util).
package com.zentaria.util.classes;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class FlHashMap<K, V> extends LinkedHashMap<K, V> {
    public FlHashMap() {
    }

    public FlHashMap(int capacity) {
        super(capacity);
    }

    /** The value added at that position. */
    public V valueAt(int index) {
        return new ArrayList<>(values()).get(index);
    }
}
