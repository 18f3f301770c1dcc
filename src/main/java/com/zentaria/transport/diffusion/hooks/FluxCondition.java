/*
 * Adds a prescribed inward species flux N0 as a weak contribution on the feature's selection, with
 * one component per species of the quantity. The parameter hooks declare N0 as a vector with one
 * entry per name of the quantity and default every entry to 0. When a species parameter exists,
 * they also link N0's activation to it. defineEquations then reads the same per-species N0
 * component and species flag, so the name tags, the species array and the dependent-variable array
 * are all indexed together by species i.
 */
package com.zentaria.transport.diffusion.hooks;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.param.VectorSpec;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.util.methods.BaseDimensions;

import java.util.Arrays;

/**
 * Inward flux N0 of each species through the feature's entities: declares N0
 * (its unit follows the entity dimension) and adds N0_i times the test function
 * of species i.
 */
public class FluxCondition implements ModelHook, FeatureHook {
    /**
     * Dependent quantity whose species receive the flux; it sets the N0 vector length, the
     * component tags and whether the amount unit is kg or mol.
     */
    protected IPhysicalQuantity quantity;
    /**
     * Entity dimension of the selection, used only to pick the unit of N0.
     */
    protected int index;

    public FluxCondition(IPhysicalQuantity quantity, int index) {
        this.quantity = quantity;
        this.index = index;
    }

    public void defineDependencies(PropertyBuilder pb, AppContext ctx) {
        // N0's activation is linked to the species value "1" only when a species parameter exists;
        // without one, N0 is left unconditioned.
        if (pb.hasParam(MassTransportDB.Var.species.name())) {
            pb.setActivation(MassTransportDB.Var.N0.name(), MassTransportDB.Var.species.name(), new String[] { "1" }, true);
        }
    }

    public void setDefaults(PropertyBuilder pb, AppContext ctx) {
        String[] tags = PhysicalQuantityNames.getNames(ctx, this.quantity);
        String[] values = new String[tags.length];
        // One "0" per species tag, so every component starts with no flux.
        Arrays.fill(values, "0");
        pb.setDefaultValues(MassTransportDB.Var.N0.name(), values);
    }

    public void defineGroups(PropertyBuilder pb, AppContext ctx) {
    }

    public void defineParameters(PropertyBuilder pb, AppContext ctx) {
        int n = PhysicalQuantityNames.getCount(ctx, this.quantity);
        // Mass-based quantities (mass fraction or mass concentration) measure the flux in kg; all
        // others measure it in mol.
        String amount = PhysicalQuantityID.MASSFRACTION.hasSameID(this.quantity)
                || PhysicalQuantityID.MASSCONCENTRATION.hasSameID(this.quantity) ? "kg" : "mol";
        // index < 0: the boundaries of the geometry
        int edim = this.index < 0 ? ctx.getSDimMax() - 1 : this.index;
        String[] units;
        // Example in a 3D geometry (SDimMax 3): boundaries (index -1 or 2) give amount/(m^2*s),
        // edges (1) give amount/(m*s), and points (0) give amount/s.
        if (edim == ctx.getSDimMax() - 1) {
            units = new String[] { amount, "m^-2", "s^-1" };
        } else if (edim == ctx.getSDimMax() - 2) {
            units = new String[] { amount, "m^-1", "s^-1" };
        } else {
            units = new String[] { amount, "s^-1" };
        }
        pb.declareVector(MassTransportDB.Var.N0.name(), new VectorSpec(n, MassTransportDB.Var.N0.descr()))
                .setDimension(BaseDimensions.fromUnits(units));
    }

    public void defineOptions(PropertyBuilder pb, AppContext ctx) {
    }

    public void defineEquations(Appl2Model model, AppContext ctx, PhysicsFeature feature) {
        VariableRef[] defs = model.getDependentVariables(this.quantity);
        String[] tags = PhysicalQuantityNames.getNames(ctx, this.quantity);
        for (int i = 0; i < defs.length; i++) {
            // A species is skipped when its dependent variable has no first component, or when a
            // species parameter is present and its entry i is not "1". The species array is read
            // at the same index as defs, so it must be at least as long.
            if (defs[i].component(new int[] { 0 }).isEmpty()
                    || (feature.hasParam(MassTransportDB.Var.species.name())
                    && !feature.getStringArray(MassTransportDB.Var.species.name())[i].equals("1"))) {
                continue;
            }
            // Each component goes into its own plot group, named after the species tag.
            VariableInfo info = model.defaultInfo().group(MassTransportDB.Res.Plotgroup.descr() + "#" + tags[i]);
            Expression n0 = model.featureComponent(MassTransportDB.Var.N0.name(), i, "_" + tags[i], feature,
                    new VariableInfo[] { info });
            // N0_i is multiplied by species i's test function, so it enters that species' equation
            // as a source on the selection.
            model.addWeak(n0.times(defs[i].test()), feature.selection(), new boolean[] { true });
        }
    }

    public void finish(Appl2Model model, AppContext ctx, PhysicsFeature feature) {
    }
}
