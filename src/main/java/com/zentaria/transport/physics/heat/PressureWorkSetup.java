/*
 * Declares one choice property for the pressure work formulation, offers the full and low Mach
 * number formulations as its two options, and makes the full formulation the default; the
 * dependency and group hooks add nothing.
 */
package com.zentaria.transport.physics.heat;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.transport.util.HeatDB;

/**
 * Settings of the pressure work: the full formulation alpha_p T (dp/dt + u . grad p), or the low Mach number
 * formulation alpha_p T dp/dt.
 */
public class PressureWorkSetup implements FeatureHook {

    public void defineDependencies(PropertyBuilder builder, AppContext context) {
    }

    public void setDefaults(PropertyBuilder builder, AppContext context) {
        // Without this default the choice would have no selected formulation when the feature is
        // first created.
        builder.setDefault(HeatDB.Res.PressureWorkFormulation.name(), HeatDB.Res.FullFormulation.name());
    }

    public void defineGroups(PropertyBuilder builder, AppContext context) {
    }

    public void defineParameters(PropertyBuilder builder, AppContext context) {
        builder.addChoice(HeatDB.Res.PressureWorkFormulation.name(), HeatDB.Res.PressureWorkFormulation.descr());
    }

    public void defineOptions(PropertyBuilder builder, AppContext context) {
        // The first row holds the stored option values and the second their display texts, matched
        // by index, so both rows must keep the same order and length.
        builder.setChoiceValues(HeatDB.Res.PressureWorkFormulation.name(), new String[][]{
                {HeatDB.Res.FullFormulation.name(), HeatDB.Res.LowMachFormulation.name()},
                {HeatDB.Res.FullFormulation.descr(), HeatDB.Res.LowMachFormulation.descr()}});
    }
}
