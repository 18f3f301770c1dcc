// Stand-in for the Zentaria host API: the shape functions that the host gives a dependent variable.
package com.zentaria.applapi.stdfeatures;

import com.zentaria.model.internal.Selection;

public class StdShapeFunctions {
    private StdShapeFunctions() {
    }

    /** A shape function on the entities of a selection. */
    public static class SelectionShape {
        private final Selection selection;

        public SelectionShape(Selection selection) {
            this.selection = selection;
        }

        public String toString() {
            return "shape on " + selection;
        }
    }

    /** The host's default shape function (Lagrange of the interface's order). */
    public static class DefaultShape {
        public String toString() {
            return "default shape";
        }
    }
}
