// Stand-in for the Zentaria host API: metric and norm terms of the stabilization as named text (the terms of
// StabilizationUtil under the names some files call).
package com.zentaria.physics.util;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.internal.Frame;

public class PhysicsExpressions {
    private PhysicsExpressions() {
    }

    public static Expression frameMetric(Frame frame) {
        return StabilizationUtil.metricNorm(frame);
    }

    public static Expression velocityMetric(SpaceDim sdim, Frame frame, VariableRef velocity) {
        return StabilizationUtil.velocityMetric(sdim, frame, velocity);
    }

    public static Expression fieldNorm(AppContext context, Appl2Model model, Expression field) {
        return new Expression("fieldScale(" + field + ")");
    }

    /** See fieldNorm (its other name). */
    public static Expression getTerm(AppContext context, Appl2Model model, Expression field) {
        return fieldNorm(context, model, field);
    }

    public static Expression lengthScale(Frame frame, boolean is3D) {
        return StabilizationUtil.lengthScale(frame, is3D);
    }
}
