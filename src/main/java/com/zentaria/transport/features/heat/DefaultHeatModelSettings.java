/*
 * Settings for the default heat model with a single DefaultModelType choice. It defaults to
 * SolidHeatTransferModel and is presented disabled. Its allowed resources are assembled when
 * options are defined, from the mode's tags, license checks and switch properties. The class is
 * its own only feature hook, adds no model or physics hooks, and attaches a porous-matrix change
 * handler and a fluid-flow description handler.
 */
package com.zentaria.transport.features.heat;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PhysicsSettingsBase;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.events.EventHandler;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.internal.physics.PhysicsProp;
import com.zentaria.transport.features.boundary.FluidFlowDescrEventHandler;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.util.license.LicenseChecker;
import com.zentaria.util.license.LicenseType;
import com.zentaria.util.methods.ArrayUtil;

import java.util.Vector;

public class DefaultHeatModelSettings extends PhysicsSettingsBase implements FeatureHook {

    public DefaultHeatModelSettings(AppContext ae) {
        super(HeatDB.Res.DefaultModel.name(), HeatDB.Res.DefaultModel.descr(), ae);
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

    public void defineDependencies(PropertyBuilder p, AppContext applEnv) {
    }

    public void setDefaults(PropertyBuilder p, AppContext applEnv) {
        p.setDefault(HeatDB.Res.DefaultModelType.name(), HeatDB.Res.SolidHeatTransferModel.name());
    }

    public void defineGroups(PropertyBuilder p, AppContext applEnv) {
    }

    public void defineParameters(PropertyBuilder p, AppContext applEnv) {
        // The choice is annotated and given options, but enabled(false) presents it as not
        // editable here.
        p.describe(HeatDB.Res.DefaultModelType.name(), HeatDB.Res.DefaultModelType.descr())
                .annotate()
                .options()
                .enabled(false);
    }

    public void defineOptions(PropertyBuilder p, AppContext applEnv) {
        // Solid and fluid models are always allowed and listed first, and the tissue and porous
        // entries are appended in that order. With both switches on and licensed, the list is
        // Solid, Fluid, BiologicalTissue, PorousMatrix; with neither, only Solid and Fluid.
        Vector<ResourceDataBase> allSubfeat = new Vector<ResourceDataBase>();
        allSubfeat.add(HeatDB.Res.SolidHeatTransferModel);
        allSubfeat.add(HeatDB.Res.FluidHeatTransferModel);
        // Add this bio subfeature if the "Heat transfer in biological tissue" switch is on
        if (ArrayUtil.contains(applEnv.getModelApplMode().prop().tags(),
                HeatDB.Res.HeatTransferInBiologicalTissue.name())
                && LicenseChecker.isLicensed(new LicenseType[]{LicenseType.n})) {
            // The tissue entry needs all three tests to pass: the mode carries the tag, the
            // license check for LicenseType.n passes, and the switch property exists with the
            // string value "1".
            if (applEnv.getProp(HeatDB.Res.HeatTransferInBiologicalTissue.name()) != null) {
                String rActiveProp =
                        applEnv.getModelApplProp(HeatDB.Res.HeatTransferInBiologicalTissue.name())
                                .getString(HeatDB.Res.HeatTransferInBiologicalTissue.name());
                if (rActiveProp.equals(String.valueOf(1))) {
                    allSubfeat.add(HeatDB.Res.BiologicalTissue);
                }
            }
        }
        // Add this porous subfeature if the "Heat transfer in porous media" switch is on
        if (ArrayUtil.contains(applEnv.getModelApplMode().prop().tags(),
                HeatDB.Res.HeatTransferInPorousMedia.name())
                && LicenseChecker.isLicensed(new LicenseType[]{LicenseType.n, LicenseType.x,
                        LicenseType.j, LicenseType.h, LicenseType.g,
                        LicenseType.l, LicenseType.k})) {
            // The porous entry follows the same three tests, except that the license check is
            // given seven license types instead of one.
            if (applEnv.getProp(HeatDB.Res.HeatTransferInPorousMedia.name()) != null) {
                String rProp =
                        applEnv.getModelApplProp(HeatDB.Res.HeatTransferInPorousMedia.name())
                                .getString(HeatDB.Res.HeatTransferInPorousMedia.name());
                if (rProp.equals(String.valueOf(1))) {
                    allSubfeat.add(HeatDB.Res.PorousMatrix);
                }
            }
        }
        // The collected list is set as the allowed resources for DefaultModelType on every call,
        // so it follows the switches' current values.
        p.setAllowedResources(HeatDB.Res.DefaultModelType.name(), allSubfeat.toArray(new ResourceDataBase[0]));
    }

    /**
     * Both handlers are created anew on each call; the fluid-flow handler is keyed to the
     * DefaultModel name.
     */
    protected EventHandler[] getEventHandlers(AppContext applEnv, PhysicsProp feat) {
        return new EventHandler[] {
                new PorousMatrixChangeHandler(),
                new FluidFlowDescrEventHandler(HeatDB.Res.DefaultModel.name(), applEnv)
        };
    }

}
