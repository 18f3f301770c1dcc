// Stand-in for the Zentaria host API: an empty selection on a geometry and dimension, to be filled.
package com.zentaria.model.applapi;

import com.zentaria.model.internal.Model;
import com.zentaria.model.internal.Selection;

public class SimpleSelection extends Selection {
    public SimpleSelection(Model model, String geom, int dim) {
        super(geom, dim, new int[0]);
    }

    /** A selection holding the entities of another. */
    public SimpleSelection(Selection selection) {
        super(selection.geom(), selection.getDim(), selection.entities(selection.getDim()));
    }
}
