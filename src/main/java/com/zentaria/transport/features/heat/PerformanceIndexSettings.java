/*
 * Settings for the PerfIndex parameter, defaulting to 0.4, with choices from 0 to 1 in steps of
 * 0.1. The disabled flag given at construction affects only defineDependencies. The class is its
 * own feature hook and adds no model or physics hooks.
 */
package com.zentaria.transport.features.heat;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PhysicsSettingsBase;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.model.internal.physics.PhysicsProp;
import com.zentaria.transport.util.HeatDB;

public class PerformanceIndexSettings extends PhysicsSettingsBase implements FeatureHook {

    boolean disabled = false;

    public PerformanceIndexSettings(AppContext applEnv, boolean disabled) {
        super(HeatDB.Res.PerformanceIndex.name(), HeatDB.Res.PerformanceIndex.descr(), applEnv);
        this.disabled = disabled;
    }

    public ModelHook[] getModelHooks(PhysicsProp physicsProps, AppContext applEnv) {
        return new ModelHook[0];
    }

    public PhysicsHook[] getPhysicsHooks(PhysicsProp physicsProps, AppContext applEnv) {
        return new PhysicsHook[0];
    }

    protected FeatureHook[] getFeatureHooks() {
        return new FeatureHook[]{this};
    }

    public void defineDependencies(PropertyBuilder p, AppContext applEnv) {
        // A dependency is added only when the participating-media radiation property exists and
        // the settings are not disabled. PerfIndex then depends on that property being "1";
        // otherwise it has no dependency.
        if (applEnv.getProp(HeatDB.Res.RadiationInParticipatingMedia.name()) != null && !disabled) {
            p.dependsOn(applEnv, HeatDB.Res.RadiationInParticipatingMedia.name(),
                    HeatDB.Var.PerfIndex.name(),
                    HeatDB.Res.RadiationInParticipatingMedia.name(),
                    new String[]{"1"}, false);
        }
    }

    public void setDefaults(PropertyBuilder p, AppContext applEnv) {
        p.setDefault(HeatDB.Var.PerfIndex.name(), "0.4");
    }

    public void defineGroups(PropertyBuilder p, AppContext applEnv) {
    }

    public void defineParameters(PropertyBuilder p, AppContext applEnv) {
        p.describeVariable(HeatDB.Var.PerfIndex);
    }

    public void defineOptions(PropertyBuilder p, AppContext applEnv) {
        // The two rows passed are identical eleven-entry lists running from "0" to "1".
        p.setAllowedValues(HeatDB.Var.PerfIndex.name(),
                new String[][] {
                new String[]{"0", "0.1", "0.2", "0.3", "0.4", "0.5", "0.6", "0.7", "0.8", "0.9", "1"},
                new String[]{"0", "0.1", "0.2", "0.3", "0.4", "0.5", "0.6", "0.7", "0.8", "0.9", "1"} });
    }

}
