/*
 * Defines derived quantities for each "b" surface concentration frame, all on the feature
 * selection. The first pass builds per-frame mb = M·c and sb = M·c/rho and sums them. It then
 * defines the totals mbtot, sbtot and cbtot. The second pass references the per-frame variables
 * and divides them by those totals to give fractions. The totals must be defined between the two
 * loops. With no frames nothing is defined.
 */
package com.zentaria.transport.features.electrode;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.util.ApplFeatureUtil;
import com.zentaria.applapi.util.ParamRef;
import com.zentaria.applapi.util.ParamValue;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.MassTransportDB.Res;
import com.zentaria.transport.util.MassTransportDB.Var;

public class SurfaceConcentrationVariables implements PhysicsHook {

    public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature) {
        PhysicalQuantityID qty = com.zentaria.model.internal.physics.PhysicalQuantityID.SURFACECONCENTRATION;
        VariableRef[] frames = FeatureVariableHelper.getFrameVariables(context, qty, "b", model, feature);
        // No frames means no per-frame variables and no totals either, not even zero totals.
        if (frames.length == 0) {
            return;
        }
        String[] frameNames = FeatureVariableHelper.getComponentNames(context, qty, "b", feature);
        // Sums start from "0", so with one frame each total is just 0 plus that frame's term.
        Expression Rs = new Expression("0");
        Expression M = new Expression("0");
        Expression b = new Expression("0");
        for (int i = 0; i < frames.length; ++i) {
            VariableInfo unit = model.defaultInfo().group(Res.Plotgroup.descr() + "#" + frameNames[i]);
            Expression[] multipliers = new Expression[2];
            // Looks up a parameter keyed by position, e.g. "M_0" for i = 0, but names the defined
            // parameter by frame name. Without such a key it falls back to the indexed parameter
            // at i.
            if (feature.hasParam(Var.M.name() + "_" + i)) {
                ParamValue parameter = ApplFeatureUtil.getParam(feature, new ParamRef(Var.M.name() + "_" + i, Var.M));
                // Parameters are defined with plotting turned off; the variables below use the
                // plain unit.
                multipliers[0] = model.defineParameter(Var.M.name(), "_" + frameNames[i], parameter, feature, model.parameterScope(), unit.copy().doPlot(false));
            } else {
                multipliers[0] = model.defineIndexedParameter(Var.M.name(), i, "_" + frameNames[i], feature, new VariableInfo[] { unit.copy().doPlot(false) });
            }
            // Density is resolved in the same two ways as M, with the key "rho_" plus the index.
            if (feature.hasParam(Var.rho.name() + "_" + i)) {
                ParamValue parameter = ApplFeatureUtil.getParam(feature, new ParamRef(Var.rho.name() + "_" + i, Var.rho));
                multipliers[1] = model.defineParameter(Var.rho.name(), "_" + frameNames[i], parameter, feature, model.parameterScope(), unit.copy().doPlot(false));
            } else {
                multipliers[1] = model.defineIndexedParameter(Var.rho.name(), i, "_" + frameNames[i], feature, new VariableInfo[] { unit.copy().doPlot(false) });
            }
            // Example: M = 2, c = 3, rho = 4 give mb = 6 and sb = 6/4 = 1.5 for that frame; both
            // are added to the running sums.
            M = M.plus(model.defineVariable(new CombinedDataBase(context, Var.mb), "_" + frameNames[i], multipliers[0].times(frames[i]), feature.selection(), new VariableInfo[] { unit }));
            Rs = Rs.plus(model.defineVariable(new CombinedDataBase(context, Var.sb), "_" + frameNames[i], multipliers[0].times(frames[i]).div(multipliers[1]), feature.selection(), new VariableInfo[] { unit }));
            // The cbtot sum adds the frame variables directly, with no multiplier.
            b = b.plus(frames[i]);
        }
        // Totals are defined once each, after all frames are summed, so the fraction loop can
        // divide by them.
        Expression Mtot = model.defineBaseVariable(new CombinedDataBase(context, Var.mbtot), M, feature.selection(), model.defaultInfo());
        Expression Rstot = model.defineBaseVariable(new CombinedDataBase(context, Var.sbtot), Rs, feature.selection(), model.defaultInfo());
        Expression btot = model.defineBaseVariable(new CombinedDataBase(context, Var.cbtot), b, feature.selection(), model.defaultInfo());
        for (int i = 0; i < frames.length; ++i) {
            VariableInfo unit = model.defaultInfo().group(Res.Plotgroup.descr() + "#" + frameNames[i]);
            Expression Mtype = model.referenceVariable(Var.mb, "_" + frameNames[i], feature.selection());
            // Example: two frames with mb 6 and 2 give mbtot 8 and fractions 0.75 and 0.25.
            model.defineVariable(new CombinedDataBase(context, Var.mbfrac), "_" + frameNames[i], Mtype.div(Mtot), feature.selection(), new VariableInfo[] { unit });
            Expression Rstype = model.referenceVariable(Var.sb, "_" + frameNames[i], feature.selection());
            model.defineVariable(new CombinedDataBase(context, Var.sbfrac), "_" + frameNames[i], Rstype.div(Rstot), feature.selection(), new VariableInfo[] { unit });
            // The frame variable itself is the concentration, so no reference lookup is needed as
            // for mb and sb.
            Expression btype = frames[i];
            model.defineVariable(new CombinedDataBase(context, Var.cbfrac), "_" + frameNames[i], btype.div(btot), feature.selection(), new VariableInfo[] { unit });
        }
    }
}
