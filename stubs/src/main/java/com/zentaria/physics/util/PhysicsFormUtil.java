// Stand-in for the Zentaria host API: the host's terms of the physics forms (element size, velocity magnitude); each
// gives back the text of the term applied to its arguments.
package com.zentaria.physics.util;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.internal.Frame;

public class PhysicsFormUtil {
    private PhysicsFormUtil() {
    }

    /** The element size of the frame's mesh, e.g. "frameScale(spatial,3D)". */
    public static Expression frameScale(Frame frame, boolean is3D) {
        return new Expression("frameScale(" + frame.tag() + "," + (is3D ? "3D" : "2D") + ")");
    }

    /** The magnitude of the velocity field. */
    public static Expression velocityMagnitude(AppContext context, Appl2Model model, VariableRef velocity) {
        return new Expression("velocityMagnitude(" + velocity + ")");
    }
}
