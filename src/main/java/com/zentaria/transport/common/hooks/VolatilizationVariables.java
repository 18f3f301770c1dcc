/*
 * Declares two vectors with one entry per species, the atmospheric concentration cGatm and the
 * layer thickness d, and gives them defaults. It then exposes each entry as a species variable and
 * adds the volatilization flux to the weak form of each selected species. The species names and
 * count all come from the quantity passed to the constructor. defineEquations reads cGatm and d
 * back through the "_" + tag suffix that defineVariables creates. It also reads DG and kG, which
 * it does not define itself.
 */
package com.zentaria.transport.common.hooks;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.param.VectorSpec;
import com.zentaria.transport.util.MassTransportDB;

import java.util.Arrays;

/**
 * Volatilization of the selected species through a boundary layer of thickness
 * d_i into the atmosphere: the flux -(DG_i/d_i)(kG_i c_i - cGatm_i), with the gas
 * diffusivity DG_i and the volatilization kG_i of the domain (GasDiffusionModel,
 * RateConstant).
 */
public class VolatilizationVariables implements FeatureHook, PhysicsHook, ModelHook {
    private IPhysicalQuantity quantity;

    public VolatilizationVariables(IPhysicalQuantity quantity) {
        this.quantity = quantity;
    }

    public void defineDependencies(PropertyBuilder pb, AppContext ctx) {
        // Both vectors are activated only where the species parameter holds "1", so their entries
        // show for the selected species alone.
        pb.setActivation(MassTransportDB.Var.cGatm.name(), MassTransportDB.Var.species.name(), new String[] { "1" }, true);
        pb.setActivation(MassTransportDB.Var.d.name(), MassTransportDB.Var.species.name(), new String[] { "1" }, true);
    }

    public void setDefaults(PropertyBuilder pb, AppContext ctx) {
        String[] tags = PhysicalQuantityNames.getNames(ctx, this.quantity);
        String[] zeros = new String[tags.length];
        String[] thickness = new String[tags.length];
        Arrays.fill(zeros, "0");
        // With three species, for example, cGatm defaults to {0,0,0} and d to 0.005 m for each
        // species.
        Arrays.fill(thickness, "0.005[m]");
        pb.setDefaultValues(MassTransportDB.Var.cGatm.name(), zeros);
        pb.setDefaultValues(MassTransportDB.Var.d.name(), thickness);
    }

    public void defineGroups(PropertyBuilder pb, AppContext ctx) {
    }

    public void defineParameters(PropertyBuilder pb, AppContext ctx) {
        int n = PhysicalQuantityNames.getCount(ctx, this.quantity);
        // cGatm takes the dimension of the transported quantity itself, while d keeps its own
        // dimension.
        pb.declareVector(MassTransportDB.Var.cGatm.name(), new VectorSpec(n, MassTransportDB.Var.cGatm.descr()))
                .setDimension(this.quantity.dimension());
        pb.declareVector(MassTransportDB.Var.d.name(), new VectorSpec(n, MassTransportDB.Var.d.descr()))
                .setDimension(MassTransportDB.Var.d.dimension());
    }

    public void defineOptions(PropertyBuilder pb, AppContext ctx) {
    }

    public void defineVariables(Appl2Model model, AppContext ctx, PhysicsFeature feature) {
        String[] tags = PhysicalQuantityNames.getNames(ctx, this.quantity);
        for (int i = 0; i < tags.length; i++) {
            VariableInfo info = model.defaultInfo().group(MassTransportDB.Res.Plotgroup.descr() + "#" + tags[i]);
            // Entry i of each vector becomes a variable named with suffix "_" + tag, which is the
            // name defineEquations looks up.
            model.featureComponent(MassTransportDB.Var.cGatm.name(), i, "_" + tags[i], feature, new VariableInfo[] { info.copy() });
            model.featureComponent(MassTransportDB.Var.d.name(), i, "_" + tags[i], feature, new VariableInfo[] { info.copy() });
        }
    }

    public void defineEquations(Appl2Model model, AppContext ctx, PhysicsFeature feature) {
        VariableRef[] defs = model.getDependentVariables(this.quantity);
        String[] tags = PhysicalQuantityNames.getNames(ctx, this.quantity);
        for (int i = 0; i < defs.length; i++) {
            // A species is skipped when its dependent variable has no first component, or when a
            // species parameter exists and its entry is not "1". Without that parameter, every
            // species that has a component gets the flux.
            if (defs[i].component(new int[] { 0 }).isEmpty()
                    || (feature.hasParam(MassTransportDB.Var.species.name())
                    && !feature.getStringArray(MassTransportDB.Var.species.name())[i].equals("1"))) {
                continue;
            }
            String suffix = "_" + tags[i];
            Expression DG = model.getSpeciesVariable(MassTransportDB.Var.DG, suffix, feature.selection());
            Expression kG = model.getSpeciesVariable(MassTransportDB.Var.kG, suffix, feature.selection());
            Expression cGatm = model.getSpeciesVariable(MassTransportDB.Var.cGatm, suffix, feature.selection());
            Expression d = model.getSpeciesVariable(MassTransportDB.Var.d, suffix, feature.selection());
            // Worked example: DG/d = 2, kG c = 3 and cGatm = 1 give -(2)(3-1) = -4.
            Expression flux = DG.divide(d).times(kG.times(defs[i]).minus(cGatm)).negate();
            // The flux times the species' test function is added as a weak contribution on the
            // feature's selection.
            model.addWeak(flux.times(defs[i].test()), feature.selection(), new boolean[] { true });
        }
    }

    public void finish(Appl2Model model, AppContext ctx, PhysicsFeature feature) {
    }
}
