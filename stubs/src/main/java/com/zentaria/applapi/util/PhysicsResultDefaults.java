// Stand-in for the Zentaria host API: the default results (plots, flux expressions) of a physics interface for
// the quantity it solves for.
package com.zentaria.applapi.util;

import com.zentaria.applapi.AppContext;
import com.zentaria.model.internal.FrameType;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;

public abstract class PhysicsResultDefaults {
    /** Adds the default plots of a study's results of the given space dimension. */
    public abstract void addResultFeatures(int type, AppContext context, StudyFeature study, String physicsTag);

    /** The flux whose component in the given direction the default plots show. */
    public abstract String getFluxExpression(int direction, AppContext context);

    /** The quantity the interface solves for. */
    protected abstract PhysicalQuantityID getQuantity();

    /** The flux variable as a vector text [scope.namex,scope.namey,...] (negated where sign is set). */
    protected String buildFluxExpression(String name, AppContext context, FrameType frame, boolean sign,
                                         boolean scoped) {
        String[] coords = context.getSDim(frame).getCoordNames();
        String prefix = (sign ? "-" : "") + (scoped ? context.getModelApplMode().shortScopeDot() : "");
        for (int i = 0; i < coords.length; i++) {
            coords[i] = prefix + name + coords[i];
        }
        return "[" + String.join(",", coords) + "]";
    }
}
