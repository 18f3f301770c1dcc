/*
 * Supplies the inflow mass fractions w0 as one vector parameter with an entry per species mass
 * fraction, and exposes each entry as a variable w0_name. defineParameters sizes the vector from
 * the species names, and setDefaults fills it with zeros and a per-species symbol. defineGroups
 * puts it under the title passed to the constructor. defineVariables then defines one component
 * variable per species from the same name list, so the vector length and the variable count match.
 */
package com.zentaria.transport.hooks.species;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.param.VectorSpec;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.transport.util.MassTransportUtils;

import java.util.Arrays;

/**
 * Inflow mass fractions w0 of the species, in a group of the given title; the
 * variables w0_i that the inflow feature constrains the mass fractions to.
 */
public class InflowCondition implements FeatureHook, PhysicsHook {
    /**
     * Group heading shown for the w0 parameter; it is set once by the constructor.
     */
    private String title;

    public InflowCondition(String title) {
        this.title = title;
    }

    public void defineDependencies(PropertyBuilder pb, AppContext ctx) {
        // Activators are applied only when the species-properties property exists; otherwise w0
        // gets no dependency.
        if (ctx.getProp(MassTransportDB.Res.SpeciesProperties.name()) != null)
            MassTransportUtils.applyActivators(pb, MassTransportDB.Var.w0.name(), ctx, null);
    }

    public void setDefaults(PropertyBuilder pb, AppContext ctx) {
        String[] names = PhysicalQuantityNames.names(ctx, PhysicalQuantityID.MASSFRACTION);
        String[] values = new String[names.length];
        String[] symbols = new String[names.length];
        Arrays.fill(values, "0");
        // replace substitutes every "i" in the base symbol. With species names {"A", "B"}, two
        // symbols are built, and the values are {"0", "0"}.
        for (int k = 0; k < names.length; k++)
            symbols[k] = MassTransportDB.Var.w0.symbol().replace("i", "\\textrm{" + names[k] + "}");
        pb.setDefaultValues(MassTransportDB.Var.w0.name(), values);
        pb.param(MassTransportDB.Var.w0.name()).setSymbol(symbols);
    }

    public void defineGroups(PropertyBuilder pb, AppContext ctx) {
        pb.addGroup(this.title, new String[] { MassTransportDB.Var.w0.name() });
    }

    public void defineParameters(PropertyBuilder pb, AppContext ctx) {
        String[] names = PhysicalQuantityNames.names(ctx, PhysicalQuantityID.MASSFRACTION);
        // The vector length equals the number of mass-fraction names, so a model with no species
        // gets an empty vector.
        pb.declareVector(MassTransportDB.Var.w0.name(), new VectorSpec(names.length, MassTransportDB.Var.w0.descr()))
                .setDimension(PhysicalQuantityID.MASSFRACTION.dimension());
    }

    public void defineOptions(PropertyBuilder pb, AppContext ctx) {
    }

    public void defineVariables(Appl2Model model, AppContext ctx, PhysicsFeature feature) {
        String[] names = PhysicalQuantityNames.names(ctx, PhysicalQuantityID.MASSFRACTION);
        for (int i = 0; i < names.length; i++) {
            VariableInfo info = model.variableInfo().group(MassTransportDB.Res.Plotgroup.descr() + "#" + names[i]);
            // Component i of the feature's w0 is exposed as w0_name, in that species' plot group.
            model.featureComponent(MassTransportDB.Var.w0.name(), i, "_" + names[i], feature, new VariableInfo[] { info });
        }
    }
}
