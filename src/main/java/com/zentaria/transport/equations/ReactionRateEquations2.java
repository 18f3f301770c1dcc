/*
 * Builds the highlighted rate equations for a reaction feature. The mass-action rate r = kf Π
 * c_k^ν is always added, and a rate-constant expression follows only when the feature's
 * SpecifyReactionUsing string names cross-section data or Arrhenius parameters.
 */
package com.zentaria.transport.equations;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.EquationBuilder;
import com.zentaria.applapi.EquationList;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.transport.util.RelDB;

import java.util.Vector;

public class ReactionRateEquations2 extends EquationList {
    public ReactionRateEquations2(AppContext context, PhysicsFeature feature) {
        Vector equations = new Vector();
        // A plain string comparison selects the branch; any other value gives just the rate
        // equation.
        String reactionSource = feature.getString(PlasmaDB.Res.SpecifyReactionUsing.name());
        EquationBuilder rateEquation = new EquationBuilder();
        rateEquation.append(RelDB.Var.r.symbol()).append(" = ");
        rateEquation.append(RelDB.Var.kf.symbol()).append("\\prod_{k=1}^{Q}{").append(RelDB.Var.c.symbol() + "_k");
        rateEquation.append("^{").append("\\nu}}");
        equations.add(rateEquation.highlight());
        EquationBuilder rateConstant;
        // The rate constant is written as γ times the integral over energy of the energy, the
        // cross section and the distribution function.
        if (reactionSource.equals(PlasmaDB.Res.UseCrossSectionData.name())) {
            rateConstant = new EquationBuilder();
            rateConstant.append(RelDB.Var.kf.symbol()).append(" = ");
            rateConstant.append(PlasmaDB.Var.gamma.symbol()).append("\\int_0^{\\infty}").append(PlasmaDB.Var.ebar.symbol());
            rateConstant.append(PlasmaDB.Var.sig.symbol() + "_k(").append(PlasmaDB.Var.ebar.symbol() + ")");
            rateConstant.append(PlasmaDB.Var.f.symbol() + "(").append(PlasmaDB.Var.ebar.symbol() + ")").append("d" + PlasmaDB.Var.ebar.symbol());
            equations.add(rateConstant.highlight());
        } else if (reactionSource.equals(RelDB.Res.arrheniusparameters.name())) {
            rateConstant = new EquationBuilder();
            rateConstant.append(RelDB.Var.kf.symbol()).append(" = ");
            rateConstant.append(RelDB.Var.Af.symbol()).append(PlasmaDB.Var.Te.symbol()).append("^{");
            rateConstant.append(RelDB.Var.nf.name()).append("}\\textrm{exp}(-").append(PlasmaDB.Var.Ef.symbol());
            rateConstant.append("/").append(PlasmaDB.Var.Te.symbol()).append(")");
            equations.add(rateConstant.highlight());
        }

        // Vector preserves insertion order, so the rate equation always comes before its rate
        // constant.
        this.add((EquationBuilder[])equations.toArray(new EquationBuilder[0]));
    }
}
