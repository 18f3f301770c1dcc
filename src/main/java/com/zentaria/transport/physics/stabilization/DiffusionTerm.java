package com.zentaria.transport.physics.stabilization;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.analysis.AnalysisID;
import com.zentaria.model.analysis.ComAnalysisID;
import com.zentaria.model.internal.FrameType;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.transport.util.TransportDB;

/**
 * The stabilization parameter of the energy equation coupled to the flow (tau_e), built as the momentum one of
 * features/boundary/StabilizationFeature3 with rho Cp for rho and the thermal conductivity for the viscosity.
 */
public class DiffusionTerm {

    /** Returns tau_e in position 0. */
    public static Expression[] compute(Appl2Model ml, AppContext appCtx, Selection sel) {
        return computeScaled(ml, appCtx, sel, new Expression("1"));
    }

    /** Returns tau_e in position 0; <code>convectionScale</code> scales its convective (element metric) term. */
    public static Expression[] computeScaled(Appl2Model ml, AppContext appCtx, Selection sel, Expression convectionScale) {
        String sfx = appCtx.getFrame(FrameType.spatial).varNameSuffix();
        Expression emtr2 = new Expression("emetric2" + sfx);
        SpaceDim sDim = appCtx.getSDim(FrameType.spatial);

        VariableRef v = ml.getQuantity(PhysicalQuantityID.VELOCITY);
        Expression rhoCp = ml.getVariable(TransportDB.Var.rho).times(ml.getVariable(HeatDB.Var.C_p));
        Expression k = ml.getVariable(HeatDB.Var.kmean);
        Expression gij = ml.getVariable(TransportDB.Var.gij);

        Expression vrel = ExprUtil.toColumn(v.minus(sDim.frameVelocity()));
        Expression convection = rhoCp.pow("2").times(vrel.transpose().matmul(gij).matmul(vrel)).times(convectionScale);
        Expression modulation = new Expression("4").times(k.pow("2")).times(emtr2).plus(convection);
        if (ml.hasAnalysis(new AnalysisID[] { ComAnalysisID.Transient })) {
            modulation = modulation.plus(rhoCp.times("2").divide(new Expression("timestep")).pow("2"));
        }
        Expression tau_e = modulation.apply("sqrt").reciprocal().apply("nojac");
        return new Expression[] { tau_e };
    }
}
