// Stand-in for the Zentaria host API: facts about a selection.
package com.zentaria.applapi.util;

import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.Selection;

public class SelectionUtil {
    private SelectionUtil() {
    }

    public static int getEntityDim(Selection selection) {
        return selection.getDim();
    }

    public static String getEntityString(Selection selection) {
        return String.valueOf(selection);
    }

    public static int dimension(Selection selection) {
        return selection.getDim();
    }

    public static Selection copy(Selection selection) {
        return selection.copy();
    }

    public static Selection convert(Selection selection) {
        return selection.copy();
    }

    /** A selection on the same geometry and dimension, with no entities. */
    public static Selection emptyCopy(Selection selection) {
        return new Selection(selection.geom(), selection.getDim(), new int[0]);
    }

    /** Sets the target to the entities of the source. */
    public static void copySelection(Selection source, Selection target) {
        target.geom(source.geom(), source.getDim());
        target.set(source.entities(source.getDim()));
    }

    public static void copy(Selection source, Selection target) {
        copySelection(source, target);
    }

    public static void copyInto(Selection source, Selection target) {
        copySelection(source, target);
    }

    public static void assignSelection(Selection source, Selection target) {
        copySelection(source, target);
    }

    public static void addEntities(Selection target, Selection source) {
        target.add(source.entities(source.getDim()));
    }

    // The selection taken to another entity dimension (the stand-in has no adjacency: the entities it holds there).
    /** The entities of that dimension next to the selection's (adjacent boundaries of a domain ...). */
    public static Selection toDimension(Selection selection, int dim) {
        return dim == selection.getDim() ? selection.copy()
                : selection.copy().geom(selection.geom(), selection.getDim(), dim, new String[0]);
    }

    public static Selection ofDimension(Selection selection, int dim) {
        return toDimension(selection, dim);
    }

    public static Selection withDimension(Selection selection, int dim) {
        return toDimension(selection, dim);
    }

    public static Selection adjacent(Selection selection, int dim) {
        return toDimension(selection, dim);
    }
}
