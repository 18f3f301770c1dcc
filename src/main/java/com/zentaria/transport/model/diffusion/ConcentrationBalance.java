/*
 * Configures the species no-flux setting. One parameter, allSpecies, chooses between applying to
 * all species and applying to a selection. The species list is active only for the second choice,
 * and the default is all species.
 */
package com.zentaria.transport.model.diffusion;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.transport.util.MassTransportDB;

/**
 * Settings of the no-flux condition: it holds for all species, or for the
 * species selected (then ConvectiveFluxCondition's species list applies).
 */
public class ConcentrationBalance implements FeatureHook {

    public void defineDependencies(PropertyBuilder pb, AppContext ctx) {
        // The species parameter is active only while allSpecies has the value ApplyFor.
        pb.addDependency(MassTransportDB.Var.species.name(), MassTransportDB.Var.allSpecies.name(),
                new String[] { MassTransportDB.Res.ApplyFor.name() }, false);
    }

    public void setDefaults(PropertyBuilder pb, AppContext ctx) {
        pb.setDefaultValue(MassTransportDB.Var.allSpecies.name(), MassTransportDB.Res.ApplyForAllSpecies.name());
    }

    public void defineGroups(PropertyBuilder pb, AppContext ctx) {
    }

    public void defineParameters(PropertyBuilder pb, AppContext ctx) {
        pb.declareParam(MassTransportDB.Var.allSpecies.name(), MassTransportDB.Var.allSpecies.descr());
    }

    public void defineOptions(PropertyBuilder pb, AppContext ctx) {
        // First row: option values; second row: their descriptions, matched by column.
        pb.setOptions(MassTransportDB.Var.allSpecies.name(), new String[][] {
                { MassTransportDB.Res.ApplyForAllSpecies.name(), MassTransportDB.Res.ApplyFor.name() },
                { MassTransportDB.Res.ApplyForAllSpecies.descr(), MassTransportDB.Res.ApplyFor.descr() } });
    }
}
