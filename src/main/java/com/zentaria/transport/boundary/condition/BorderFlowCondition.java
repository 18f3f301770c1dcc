/*
 * Chooses which boundary equation to display from the feature's border-condition parameter. Zero
 * pressure gives pf = 0, and a pressure choice gives pf = pf0. The border-flow choice gives a
 * normal-gradient relation whose right side is pf divided by dL, and any other value adds no
 * equation.
 */
package com.zentaria.transport.boundary.condition;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplEquation;
import com.zentaria.applapi.EquationText;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.ReDB;
import com.zentaria.transport.util.TransportDB;

public class BorderFlowCondition extends ApplEquation {

    public BorderFlowCondition(StudyFeature theFeature, PhysicsFeature appl, AppContext pctx) {
        String pf = ReDB.Var.pf.symbol();
        // The parameter value is compared against resource names, and the branches below are
        // tested in order, so at most one of them adds equations.
        String flowType = appl.getParamValue(ReDB.Res.BorderCondition.name()).get();
        if(flowType.equals(ReDB.Res.ZeroPressure.name())) {
            addEquation(new AssignmentEquation(pf, "0"));
        } else {
            if(flowType.equals(TransportDB.Res.Pressure.name())) {
                addEquation(new AssignmentEquation(pf, ReDB.Var.pf0.symbol()));
            } else {
                if(flowType.equals(ReDB.Res.BorderFlow.name())) {
                    addEquation(new EquationText("-")
                        .append(ReDB.Var.nbf.symbol())
                        .append(" \\cdot { ")
                        .gradient(pf)
                        .append(" } = ")
                        .appendEquation(new EquationText(pf)
                                .append(" / ").append(ReDB.Var.dL.symbol())
                                .highlight()));
                    // The elongation type is read only under border flow. A relative elongation
                    // adds a second line defining dL as dLr times h; any other type leaves dL with
                    // no equation of its own in the display.
                    String elongType = appl.getParamValue(ReDB.Var.ElongationType.name()).get();
                    if(elongType.equals(ReDB.Res.Relative.name())) {
                        addEquation(new EquationText(ReDB.Var.dL.symbol())
                            .append(" = ")
                            .append(ReDB.Var.dLr.symbol())
                            .append(" ")
                            .append(ReDB.Var.h.symbol()));
                    }

                }
            }
        }
    }

}
