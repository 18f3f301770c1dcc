/*
 * Transports the dispersed phase volume fraction with the dispersed phase velocity, as a weak
 * equation on the feature's selection. Nothing is added unless both the volume fraction and the
 * velocity qualified by "d" exist. In a transient analysis the time derivative term is subtracted;
 * a stationary study solves the steady balance.
 */
package com.zentaria.transport.physics.boundary.multiphase;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.analysis.AnalysisID;
import com.zentaria.model.analysis.ComAnalysisID;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;

/**
 * Euler-Euler two-phase flow: transport of the dispersed phase volume fraction with the
 * dispersed phase velocity, dphid/dt + div(phid*ud) = 0.
 */
public class PhaseQuantityHook implements ModelHook {
    public PhaseQuantityHook() {
    }

    public void defineEquations(Appl2Model model, AppContext appcon, PhysicsFeature phys) {
        VariableRef phid = model.getVariable(PhysicalQuantityID.DISPERSEDPHASEVOLUMEFRACTION, new String[0]);
        // The "d" qualifier selects the dispersed phase velocity rather than the mixture velocity.
        VariableRef ud = model.getVariable(PhysicalQuantityID.VELOCITY, new String[]{"d"});
        if (phid == null || ud == null)
            return;
        SpaceDim sdim = appcon.getSDim(model.geometry());
        // div(phid*ud) is integrated by parts into grad(test)·(phid*ud); the boundary term is not
        // part of this expression.
        Expression transport = phid.test().grad(sdim).dot(phid.times(ud));
        if (model.hasAnalysis(new AnalysisID[]{ComAnalysisID.Transient}))
            transport = transport.minus(phid.timeDerivative(sdim).times(phid.test()));
        model.addEquation(transport, phys.selection(), new boolean[]{true});
    }

    public void finish(Appl2Model model, AppContext appcon, PhysicsFeature phys) {
    }
}
