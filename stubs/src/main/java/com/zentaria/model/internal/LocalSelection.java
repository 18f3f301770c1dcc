// Stand-in for the Zentaria host API: the selection of a physics interface or feature, in its own geometry.
package com.zentaria.model.internal;

public class LocalSelection extends Selection {
    public LocalSelection(String geom, int dim, int[] entities) {
        super(geom, dim, entities);
    }
}
