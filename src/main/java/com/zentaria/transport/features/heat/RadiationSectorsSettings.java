/*
 * Settings for the RadiationSectors count, supported only for AXI2D, defaulting to 128 and limited
 * to six powers of two from 32 to 1024. Like the other settings classes here, it is its own
 * feature hook with no model or physics hooks. It depends on the surface-to-surface radiation
 * switch.
 */
package com.zentaria.transport.features.heat;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PhysicsSettingsBase;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.model.applapi.SDimType;
import com.zentaria.model.internal.physics.PhysicsProp;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.util.exceptions.FlException;

public class RadiationSectorsSettings extends PhysicsSettingsBase implements FeatureHook {

    public RadiationSectorsSettings(AppContext ae) throws FlException {
        super(HeatDB.Res.RadiationSectors.name(), HeatDB.Res.RadiationSectors.descr(), ae);
    }

    public ModelHook[] getModelHooks(PhysicsProp physicsProps, AppContext ae) {
        return new ModelHook[0];
    }

    public PhysicsHook[] getPhysicsHooks(PhysicsProp physicsProps, AppContext ae) {
        return new PhysicsHook[0];
    }

    protected FeatureHook[] getFeatureHooks() {
        return new FeatureHook[]{this};
    }

    public void defineDependencies(PropertyBuilder p, AppContext ms) {
        // Without the surface-to-surface radiation property no dependency is set. With it,
        // RadiationSectors depends on that property having the value "1".
        if (ms.getProp(HeatDB.Res.SurfaceToSurfaceRadiation.name()) != null) {
            p.dependsOn(ms, HeatDB.Res.SurfaceToSurfaceRadiation.name(),
                    HeatDB.Res.RadiationSectors.name(),
                    HeatDB.Res.SurfaceToSurfaceRadiation.name(),
                    new String[]{"1"}, false);
        }
    }

    public void setDefaults(PropertyBuilder p, AppContext ms) {
        p.setDefault(HeatDB.Res.RadiationSectors.name(),"128");
    }

    public void defineGroups(PropertyBuilder p, AppContext ms) {
    }

    public void defineParameters(PropertyBuilder p, AppContext ms) {
        p.describe(HeatDB.Res.RadiationSectors.name(), HeatDB.Res.RadiationSectors.descr());
    }

    public void defineOptions(PropertyBuilder p, AppContext ms) {
        // Each step doubles the previous count, and both rows passed are the same list.
        p.setAllowedValues(HeatDB.Res.RadiationSectors.name(), new String[][] {
                new String[]{"32", "64", "128", "256", "512", "1024"},
                new String[]{"32", "64", "128", "256", "512", "1024"}
        });
    }

    public SDimType[] getSupportedDims() {
        return new SDimType[]{SDimType.AXI2D};
    }
}
