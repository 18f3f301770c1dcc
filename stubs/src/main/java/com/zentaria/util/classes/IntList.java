// Stand-in for the Zentaria host API: a growable list of ints.
package com.zentaria.util.classes;

import java.util.Arrays;

public class IntList {
    private int[] items = new int[8];
    private int size;

    public IntList() {
    }

    public void add(int value) {
        if (size == items.length) {
            items = Arrays.copyOf(items, size * 2);
        }
        items[size++] = value;
    }

    public void addAll(int[] values) {
        for (int value : values) {
            add(value);
        }
    }

    public boolean contains(int value) {
        for (int i = 0; i < size; i++) {
            if (items[i] == value) {
                return true;
            }
        }
        return false;
    }

    public int size() {
        return size;
    }

    public int get(int index) {
        if (index >= size) {
            throw new IndexOutOfBoundsException(index);
        }
        return items[index];
    }

    public int[] toArray() {
        return Arrays.copyOf(items, size);
    }
}
