/*
 * Displays two wall conditions with highlighted zeros, both added unconditionally: the normal
 * component nb · u and the normal derivative nb · grad(pf).
 */
package com.zentaria.transport.boundary.condition;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplEquation;
import com.zentaria.applapi.EquationText;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.ReDB;
import com.zentaria.transport.util.TransportDB;

public class ZeroNormalFlux extends ApplEquation {
    public ZeroNormalFlux(StudyFeature theFeature, PhysicsFeature appl, AppContext pctx) {
        String pf = ReDB.Var.pf.symbol();
        // The gradient is rendered to a string first because dot is given text operands.
        String pfGradient = new EquationText().gradient(pf).toString();
        String abv = TransportDB.Var.u.symbol();
        String nb = ReDB.Var.nb.symbol();
        addEquation(new EquationText().dot(nb, abv).append(" = ").appendEquation(new EquationText("0").highlight()));
        addEquation(new EquationText().dot(nb, pfGradient).append(" = ").appendEquation(new EquationText("0").highlight()));
    }
}
