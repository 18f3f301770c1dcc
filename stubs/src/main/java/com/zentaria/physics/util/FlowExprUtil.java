// Stand-in for the Zentaria host API: flow terms of the stabilization (frame scale, velocity magnitude) as named text.
package com.zentaria.physics.util;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.internal.Frame;

public class FlowExprUtil {
    private FlowExprUtil() {
    }

    public static Expression frameScale(Frame frame, boolean is3D) {
        return new Expression("frameScale(" + frame.tag() + "," + (is3D ? "3D" : "2D") + ")");
    }

    public static Expression velocityMagnitude(AppContext context, Appl2Model model, Expression velocity) {
        return new Expression("velocityMagnitude(" + velocity + ")");
    }
}
