/*
 * Builds one correction expression and defines it twice per species, as the j and the dflux
 * variable on the feature's selection. It reads the mass-fraction species names and dependent
 * variables, which must line up index by index.
 */
package com.zentaria.transport.terms.species;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.MassTransportDB;

/**
 * Flux correction of the mixture-averaged and Fick diffusion models: adds
 * -w_i sum_k j_k to each diffusive flux, so that the fluxes sum to zero.
 */
public class FluxCorrection implements PhysicsHook {

    public void defineVariables(Appl2Model model, AppContext ac, PhysicsFeature feature) {
        String[] specNames = PhysicalQuantityNames.names(ac, PhysicalQuantityID.MASSFRACTION);
        Expression[] w = model.dependentVariables(PhysicalQuantityID.MASSFRACTION);
        // FromMassConstraint is turned into a zero-based index: 3 gives ref 2, the third species.
        // A value of 0 gives -1, which matches no species, so every species then uses w[i].
        int ref = ac.getModelApplProp(MassTransportDB.Res.SpeciesProperties.name())
                .getParamValue(MassTransportDB.Res.FromMassConstraint.name()).getInt() - 1;

        // Sum of the uncorrected fluxes of all species
        Expression sum = new Expression("0");
        // Each species adds mdflux_k minus Tflux_k, so sum is built once and shared by every
        // correction below.
        for (int k = 0; k < specNames.length; k++) {
            Expression mFlux = model.speciesVariable(MassTransportDB.Var.mdflux, "_" + specNames[k], feature.selection());
            Expression tFlux = model.speciesVariable(MassTransportDB.Var.Tflux_, "_" + specNames[k], feature.selection());
            sum = sum.plus(mFlux.minus(tFlux));
        }

        for (int i = 0; i < specNames.length; i++) {
            // For the ref species, wi is a variable named after that species, not its dependent
            // variable w[i].
            Expression wi = i == ref ? new Expression(ac.getSDim(model.geometry()), null, specNames[i], Expression.VARIABLE_KIND) : w[i];
            VariableInfo info = model.variableInfo().group(MassTransportDB.Res.Plotgroup.descr() + "#" + specNames[i]);
            // Correction = -w_i * sum; with w_i = 0.2 and sum = 5 it is -1. When the fractions add
            // to one, the corrections add to -sum.
            Expression correction = wi.times(sum).negate();
            // j gets the correction with plotting off, and dflux gets the same expression tagged
            // as a mass flux.
            model.defineSpeciesVariable(MassTransportDB.Var.j, "_" + specNames[i], correction, feature.selection(),
                    new VariableInfo[] { info.copy().add(true).doPlot(false) });
            model.defineSpeciesVariable(MassTransportDB.Var.dflux, "_" + specNames[i], correction, feature.selection(),
                    new VariableInfo[] { info.copy().add(true).id(PhysicalQuantityID.MASSFLUX) });
        }
    }
}
