package com.zentaria.transport.features.heat;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PhysicsSettingsBase;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.events.EventHandler;
import com.zentaria.applapi.events.EventHandlerBase;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.internal.physics.PhysicsProp;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.transport.util.TransportDB;

public class HeatTurbulenceSettings extends PhysicsSettingsBase implements FeatureHook {

    public HeatTurbulenceSettings(AppContext ae) {
        super(HeatDB.Res.HeatTurbulenceProperty.name(), HeatDB.Res.HeatTurbulenceProperty.descr(), ae);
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

    public void defineDependencies(PropertyBuilder p, AppContext ae) {
        p.dependsOn(ae, TransportDB.Res.TurbulenceProperty.name(),
            HeatDB.Res.ThermalTurbType.name(),
            TransportDB.Res.TurbulenceModelType.name(),
            new String[]{TransportDB.Res.RANS.name()}, false);
    }

    public void setDefaults(PropertyBuilder p, AppContext ae) {
        p.setDefault(HeatDB.Res.ThermalTurbType.name(), HeatDB.Res.KaysCrawford.name());
    }

    public void defineGroups(PropertyBuilder p, AppContext ae) {
    }

    public void defineParameters(PropertyBuilder p, AppContext ae) {
        p.describe(HeatDB.Res.ThermalTurbType.name(), HeatDB.Res.ThermalTurbType.descr());
        p.describe(HeatDB.Res.KaysCrawford.name(), HeatDB.Res.KaysCrawford.descr());
        p.describe(HeatDB.Res.ExtendedKaysCrawford.name(), HeatDB.Res.ExtendedKaysCrawford.descr());
        p.describe(HeatDB.Res.UserDefPrt.name(), HeatDB.Res.UserDefPrt.descr());
    }

    public void defineOptions(PropertyBuilder p, AppContext ae) {
        p.setAllowedResources(HeatDB.Res.ThermalTurbType.name(), new ResourceDataBase[]{
                HeatDB.Res.KaysCrawford,
                HeatDB.Res.ExtendedKaysCrawford,
                HeatDB.Res.UserDefPrt});
    }

    protected EventHandler[] getEventHandlers(AppContext applEnv, PhysicsProp feat) {
        return new EventHandlerBase[] {new IncompatibleCombinationChecker(TransportDB.Res.TurbulenceProperty.name(), applEnv)};
    }
}
