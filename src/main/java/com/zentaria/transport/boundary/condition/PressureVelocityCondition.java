/*
 * Chooses a displayed inlet or outlet equation from a feature parameter whose name is passed in.
 * Zero pressure gives pf = 0, and a pressure choice gives pf = pf0. A matching normal velocity
 * choice gives nb · u equal to a highlighted U0 symbol, and other values add nothing.
 */
package com.zentaria.transport.boundary.condition;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplEquation;
import com.zentaria.applapi.EquationText;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.ReDB;
import com.zentaria.transport.util.TransportDB;

public class PressureVelocityCondition extends ApplEquation {

    public PressureVelocityCondition(StudyFeature theFeature, PhysicsFeature appl, AppContext pctx, boolean bOut, ResourceDataBase flowTypeList) {
        String pf = ReDB.Var.pf.symbol();
        // flowTypeList supplies only the parameter name, so inlet and outlet features can each
        // read their own parameter through this one class.
        String flowType = appl.getParamValue(flowTypeList.name()).get();
        if(flowType.equals(ReDB.Res.ZeroPressure.name())) {
            addEquation(new AssignmentEquation(pf, "0"));
        } else {
            if(flowType.equals(TransportDB.Res.Pressure.name())) {
                addEquation(new AssignmentEquation(pf, ReDB.Var.pf0.symbol()));
            } else {
                // bOut picks both the accepted value and the sign. For an outlet,
                // NormalOutflowVelocity yields nb · { u } = U0out; for an inlet,
                // NormalInflowVelocity yields -nb · { u } = U0in. An outlet given the inflow value
                // matches nothing.
                if(flowType.equals(bOut?
                        TransportDB.Res.NormalOutflowVelocity.name():
                            TransportDB.Res.NormalInflowVelocity.name())) {
                    addEquation(new EquationText(bOut? "":"-")
                        .append(ReDB.Var.nb.symbol())
                        .append(" \\cdot { ")
                        .append(TransportDB.Var.u.symbol())
                        .append(" } = ")
                        .appendEquation(new EquationText(bOut? TransportDB.Var.U0out.symbol():
                                    TransportDB.Var.U0in.symbol())
                                .highlight()));
                }
            }
        }

    }
}
