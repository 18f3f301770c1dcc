// Stand-in for the Zentaria host API: a list of strings without repeats, in the order first added.
package com.zentaria.util.classes;

import java.util.ArrayList;
import java.util.List;

public class FlUniqueStrList {
    private final List<String> items = new ArrayList<>();

    public FlUniqueStrList() {
    }

    public FlUniqueStrList(String[] strings) {
        addAll(strings);
    }

    /** Adds the string unless the list has it. */
    public void add(String s) {
        if (!items.contains(s)) {
            items.add(s);
        }
    }

    public void addAll(String[] strings) {
        for (String s : strings) {
            add(s);
        }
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

    @Override
    public String toString() {
        return items.toString();
    }
}
