// Stand-in for the Zentaria host API: the index range 1..n of a vector or matrix.
package com.zentaria.applapi.util;

public class IndexSet {
    private final int size;

    public IndexSet(int size) {
        this.size = size;
    }

    public int size() {
        return size;
    }
}
