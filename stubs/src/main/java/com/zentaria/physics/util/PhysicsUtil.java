// Stand-in for the Zentaria host API: the velocity scale of a field and the frame metric as named text.
package com.zentaria.physics.util;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.internal.Frame;

public class PhysicsUtil {
    private PhysicsUtil() {
    }

    public static Expression velocityScale(AppContext context, Appl2Model model, Expression velocity) {
        return new Expression("velocityScale(" + velocity + ")");
    }

    public static Expression frameMetric(Frame frame) {
        return StabilizationUtil.metricNorm(frame);
    }
}
