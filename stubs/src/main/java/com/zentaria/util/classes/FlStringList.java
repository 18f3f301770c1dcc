// Stand-in for the Zentaria host API: a growable list of strings (backed by java.util).
package com.zentaria.util.classes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FlStringList {
    private final List<String> items = new ArrayList<>();

    public FlStringList() {
    }

    /** An empty list with room for the given number of strings. */
    public FlStringList(int capacity) {
    }

    public FlStringList(String[] strings) {
        addAll(strings);
    }

    public void add(String s) {
        items.add(s);
    }

    public void append(String s) {
        items.add(s);
    }

    public void addAll(String[] strings) {
        items.addAll(Arrays.asList(strings));
    }

    public void insert(int index, String s) {
        items.add(index, s);
    }

    public void remove(String s) {
        items.remove(s);
    }

    public boolean contains(String s) {
        return items.contains(s);
    }

    public int indexOf(String s) {
        return items.indexOf(s);
    }

    public String get(int index) {
        return items.get(index);
    }

    public int size() {
        return items.size();
    }

    public String[] toArray() {
        return items.toArray(new String[0]);
    }

    public String[] toStringArray() {
        return toArray();
    }

    public String[] getStrings() {
        return toArray();
    }

    @Override
    public String toString() {
        return items.toString();
    }
}
