// Stand-in for the Zentaria host API: the part of a study that a feature hands on: the handlers and items (equations,
// formulas) it holds, in order.
package com.zentaria.applapi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StudyHandler implements StudyHook {
    private final List<Object> items = new ArrayList<>();

    /** Adds a handler that the study runs too. */
    public void addHandler(StudyHandler handler) {
        items.add(handler);
    }

    /** Adds the equations that the study shows. */
    public void addHandler(EquationDisplay equations) {
        items.add(equations);
    }

    /** Adds items (equations, formulas ...). */
    public void add(Object... added) {
        items.addAll(Arrays.asList(added));
    }

    public List<Object> getItems() {
        return items;
    }
}
