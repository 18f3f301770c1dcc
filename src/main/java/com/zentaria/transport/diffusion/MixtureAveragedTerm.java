/*
 * Defines mixture-averaged diffusion for mass-fraction species and holds helpers shared with
 * FicksLawTerm. defineVariables reads the binary diffusivity matrix Dik and the mole fractions x.
 * It computes each species' mixture diffusivity Dm, forms the molecular flux and hands that to
 * defineFluxes. defineFluxes subtracts thermal diffusion, adds migration when the Migration
 * setting is 1, and defines mdflux, Tflux_, j and dflux. defineInputs has to run before
 * defineFluxes, since the migration term reads the V variable that defineInputs defines.
 */
package com.zentaria.transport.diffusion;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.util.ApplFeatureUtil;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.util.MassTransportDB;

/**
 * Mixture-averaged diffusion model of the concentrated species. The mixture
 * diffusivity of each species comes from the Maxwell-Stefan binary
 * diffusivities: Dm_i = (1 - w_i) / sum_{k != i} x_k/D_ik, and
 * j_i = -rho Dm_i (grad w_i + w_i grad M/M) - DT_i grad T/T.
 */
public class MixtureAveragedTerm implements PhysicsHook {

    public void defineVariables(Appl2Model model, AppContext ac, PhysicsFeature feature) {
        String[] specNames = PhysicalQuantityNames.names(ac, PhysicalQuantityID.MASSFRACTION);
        Expression[] w = massFractions(model, ac, specNames);
        SpaceDim sdim = ac.getSDim(model.geometry());
        Expression rho = model.variable(MassTransportDB.Var.rho);
        Expression M = model.variable(PhysicsDB.Var.F);
        Expression T = defineInputs(model, ac, feature);
        // Dik is indexed [i][k] by species; the diagonal entries are never read.
        Expression[][] Dik = ExprUtil.toMatrix(model.paramValue(MassTransportDB.Var.Dik.name(), feature, model.varInfo()));

        Expression[] x = new Expression[specNames.length];
        for (int k = 0; k < specNames.length; k++) {
            // The mole fractions are read by species suffix and collected before the loop, because
            // every Dm needs all of them.
            x[k] = model.speciesVariable(MassTransportDB.Var.x, "_" + specNames[k], feature.selection());
        }

        for (int i = 0; i < specNames.length; i++) {
            VariableInfo info = model.variableInfo().group(MassTransportDB.Res.Plotgroup.descr() + "#" + specNames[i]);
            // Worked example: with three species, w0=0.5, x1=0.2, x2=0.3 and D01=D02=1e-5, the sum
            // for species 0 is 5e4, so Dm = 0.5/5e4 = 1e-5.
            Expression sum = new Expression("0");
            for (int k = 0; k < specNames.length; k++) {
                if (k != i) {
                    sum = sum.plus(x[k].divide(Dik[i][k]));
                }
            }
            Expression Dm = model.defineSpeciesVariable(MassTransportDB.Var.Dm, "_" + specNames[i],
                    new Expression("1").minus(w[i]).divide(sum), feature.selection(), new VariableInfo[] { info.copy() });
            // This is the same flux form as FicksLawTerm, with the computed Dm in place of a given
            // coefficient.
            Expression mFlux = rho.negate().times(Dm).times(w[i].gradient(sdim).plus(w[i].times(M.gradient(sdim)).divide(M)));
            defineFluxes(model, ac, feature, specNames[i], i, mFlux, T, info);
        }
    }

    /**
     * The mass fractions of the species; the one taken from the mass constraint
     * is read by its name, as in MassFractionDiffusion.
     */
    static Expression[] massFractions(Appl2Model model, AppContext ac, String[] specNames) {
        Expression[] w = new Expression[specNames.length];
        // The references are copied into a fresh array, so replacing one entry below leaves the
        // model's own array unchanged.
        System.arraycopy(model.dependentVariables(PhysicalQuantityID.MASSFRACTION), 0, w, 0, w.length);
        // The FromMassConstraint parameter counts from one, so 1 is subtracted; a value of 3, for
        // example, selects w[2].
        int ref = ac.getModelApplProp(MassTransportDB.Res.SpeciesProperties.name())
                .getParamValue(MassTransportDB.Res.FromMassConstraint.name()).getInt() - 1;
        // That species' entry becomes a variable expression named by the species name, in place of
        // its dependent variable.
        w[ref] = new Expression(ac.getSDim(model.geometry()), null, specNames[ref], Expression.VARIABLE_KIND);
        return w;
    }

    /** Defines the temperature and the electric potential that the diffusion model takes as inputs; returns T. */
    static Expression defineInputs(Appl2Model model, AppContext ac, PhysicsFeature feature) {
        Expression T = model.featureVariable(ApplFeatureUtil.quantityInput(feature, PhysicalQuantityID.TEMPERATURE), feature);
        model.define(MassTransportDB.Var.T, T, feature.selection(), model.varInfo());
        Expression V = model.featureVariable(ApplFeatureUtil.quantityInput(feature, PhysicalQuantityID.ELECTRICPOTENTIAL), feature);
        model.define(MassTransportDB.Var.V, V, feature.selection(), model.varInfo());
        return T;
    }

    /**
     * Defines the fluxes of species k from its molecular diffusive flux: thermal
     * diffusion, migration when it is on, and their sum j (and dflux), which
     * FluxCorrection may add to.
     */
    static void defineFluxes(Appl2Model model, AppContext ac, PhysicsFeature feature, String specName, int k,
            Expression mFlux, Expression T, VariableInfo info) {
        SpaceDim sdim = ac.getSDim(model.geometry());
        String suffix = "_" + specName;
        Expression DT = model.featureComponent(MassTransportDB.Var.DT.name(), k, suffix, feature,
                new VariableInfo[] { info.copy().doPlot(false) });
        // Thermal diffusion flux DT grad T / T, which is subtracted from the molecular flux.
        Expression tFlux = DT.times(T.gradient(sdim)).divide(T);
        Expression flux = mFlux.minus(tFlux);
        // Migration is added only when the Migration parameter reads exactly 1.
        if (ac.getModelApplProp(MassTransportDB.Res.Migration.name()).getParamValue(MassTransportDB.Res.Migration.name()).getInt() == 1) {
            Expression rho = model.variable(MassTransportDB.Var.rho);
            // Here w is taken directly from the model's dependent variables, not from the array
            // built by massFractions.
            Expression w = model.dependentVariables(PhysicalQuantityID.MASSFRACTION)[k];
            Expression z = model.speciesVariable(MassTransportDB.Var.z, suffix, feature.selection());
            Expression um = model.speciesVariable(MassTransportDB.Var.um, suffix, feature.selection());
            Expression F = model.constant(PhysicalConstantID.FARADAY_CONSTANT);
            // Migration flux -rho w z um F grad V, using the V variable that defineInputs defined.
            Expression migration = rho.negate().times(w).times(z).times(um).times(F)
                    .times(model.variable(MassTransportDB.Var.V).gradient(sdim));
            model.defineSpeciesVariable(MassTransportDB.Var.mflux, suffix, migration, feature.selection(), new VariableInfo[] { info.copy() });
            flux = flux.plus(migration);
        }
        // The molecular and thermal parts are also defined separately, so they can be evaluated on
        // their own.
        model.defineSpeciesVariable(MassTransportDB.Var.mdflux, suffix, mFlux, feature.selection(), new VariableInfo[] { info.copy() });
        model.defineSpeciesVariable(MassTransportDB.Var.Tflux_, suffix, tFlux, feature.selection(), new VariableInfo[] { info.copy() });
        // The same total flux is defined as both j and dflux; j is hidden from plots, while dflux
        // carries the mass-flux quantity id.
        model.defineSpeciesVariable(MassTransportDB.Var.j, suffix, flux, feature.selection(),
                new VariableInfo[] { info.copy().add(true).doPlot(false) });
        model.defineSpeciesVariable(MassTransportDB.Var.dflux, suffix, flux, feature.selection(),
                new VariableInfo[] { info.copy().add(true).id(PhysicalQuantityID.MASSFLUX) });
    }
}
