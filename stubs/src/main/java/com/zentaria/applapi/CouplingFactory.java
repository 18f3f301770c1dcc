// Stand-in for the Zentaria host API: gives the coupling node (integration, extrusion ...) of a tag.
package com.zentaria.applapi;

import com.zentaria.model.internal.Cpl;

public class CouplingFactory {
    private CouplingFactory() {
    }

    /** The coupling of that tag, created when the model has none of it. */
    public static Cpl createCoupling(AppContext context, String tag) {
        return PhysicalQuantityNames.getCoupling(context, tag);
    }
}
