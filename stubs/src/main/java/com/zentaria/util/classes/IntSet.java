// Stand-in for the Zentaria host API: a set of ints, in the order first added.
package com.zentaria.util.classes;

import java.util.LinkedHashSet;
import java.util.Set;

public class IntSet {
    private final Set<Integer> items = new LinkedHashSet<>();

    public IntSet() {
    }

    public IntSet(int[] values) {
        for (int value : values) {
            add(value);
        }
    }

    public void add(int value) {
        items.add(value);
    }

    /** Adds each of the values. */
    public void add(int[] values) {
        for (int value : values) {
            add(value);
        }
    }

    public boolean contains(int value) {
        return items.contains(value);
    }

    public int[] toArray() {
        return items.stream().mapToInt(Integer::intValue).toArray();
    }
}
