/*
 * Supplies Fick's law as the diffusion model for mass-fraction species. It declares a vector Df
 * with one coefficient per species, gives it defaults and per-species symbols, and ties it to the
 * FicksLaw diffusion model. defineVariables forms each species' molecular flux from Df. It then
 * passes that flux to MixtureAveragedTerm.defineFluxes, which adds thermal diffusion and migration
 * and defines the flux variables. The mass fractions and the temperature and potential inputs come
 * from the same shared helpers in MixtureAveragedTerm.
 */
package com.zentaria.transport.diffusion;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.param.VectorSpec;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.util.MassTransportDB;

import java.util.Arrays;

/**
 * Fick's law diffusion model of the concentrated species: one diffusion
 * coefficient per species, j_i = -rho Df_i (grad w_i + w_i grad M/M) - DT_i grad T/T.
 */
public class FicksLawTerm implements FeatureHook, PhysicsHook {

    public void defineDependencies(PropertyBuilder pb, AppContext ac) {
        // Df depends on the DiffusionModel setting being FicksLaw.
        pb.addDependency(MassTransportDB.Var.Df.name(), MassTransportDB.Res.DiffusionModel.name(),
                new String[] { MassTransportDB.Res.FicksLaw.name() }, false);
    }

    public void setDefaults(PropertyBuilder pb, AppContext ac) {
        String[] specNames = PhysicalQuantityNames.names(ac, PhysicalQuantityID.MASSFRACTION);
        String[] defaults = new String[specNames.length];
        String[] symbols = new String[specNames.length];
        // Every species gets the same default coefficient, 1e-5 m^2/s.
        Arrays.fill(defaults, "1e-5[m^2/s]");
        for (int i = 0; i < specNames.length; i++) {
            // Each "i" in the Df symbol is replaced by the species name in roman type, so each
            // component shows its own subscript.
            symbols[i] = MassTransportDB.Var.Df.symbol().replace("i", "\\mathrm " + specNames[i]);
        }
        pb.setDefaultValues(MassTransportDB.Var.Df.name(), defaults);
        pb.param(MassTransportDB.Var.Df.name()).setSymbol(symbols);
    }

    public void defineGroups(PropertyBuilder pb, AppContext ac) {
    }

    public void defineParameters(PropertyBuilder pb, AppContext ac) {
        String[] specNames = PhysicalQuantityNames.names(ac, PhysicalQuantityID.MASSFRACTION);
        // The vector length equals the species count, matching the defaults and symbols arrays
        // built in setDefaults.
        pb.declareVector(MassTransportDB.Var.Df.name(), new VectorSpec(specNames.length, MassTransportDB.Var.Df.descr()))
                .setDimension(MassTransportDB.Var.Df.dimension());
    }

    public void defineOptions(PropertyBuilder pb, AppContext ac) {
    }

    public void defineVariables(Appl2Model model, AppContext ac, PhysicsFeature feature) {
        String[] specNames = PhysicalQuantityNames.names(ac, PhysicalQuantityID.MASSFRACTION);
        // The entry of the species taken from the mass constraint is replaced by its named
        // variable.
        Expression[] w = MixtureAveragedTerm.massFractions(model, ac, specNames);
        SpaceDim sdim = ac.getSDim(model.geometry());
        Expression rho = model.variable(MassTransportDB.Var.rho);
        Expression M = model.variable(PhysicsDB.Var.F);
        // defineInputs also defines the T and V variables on the selection; it must run before
        // defineFluxes, whose migration term reads V.
        Expression T = MixtureAveragedTerm.defineInputs(model, ac, feature);

        for (int k = 0; k < specNames.length; k++) {
            VariableInfo info = model.variableInfo().group(MassTransportDB.Res.Plotgroup.descr() + "#" + specNames[k]);
            // Component k of the Df vector becomes a per-species variable, hidden from plots.
            Expression Df = model.featureComponent(MassTransportDB.Var.Df.name(), k, "_" + specNames[k], feature,
                    new VariableInfo[] { info.copy().doPlot(false) });
            // Fickian flux, driven by the mole fraction gradient
            Expression mFlux = rho.negate().times(Df).times(w[k].gradient(sdim).plus(w[k].times(M.gradient(sdim)).divide(M)));
            MixtureAveragedTerm.defineFluxes(model, ac, feature, specNames[k], k, mFlux, T, info);
        }
    }
}
