/*
 * Holds the porous matrix model type at model level, a choice between Standard, the default, and
 * Extended, which requires the porous media license. When the context has a
 * heat-transfer-in-porous-media property, the type is made dependent on that property with the
 * value "1". It is its own only feature hook and adds no model or physics hooks. Its one event
 * handler is built with this model's name and the porous matrix feature's name. PorousMatrix reads
 * the type back through getModelApplProp.
 */
package com.zentaria.transport.features.heat;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelBase;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.events.EventHandler;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.internal.physics.PhysicsProp;
import com.zentaria.transport.features.boundary.FeatureUpdateHandler;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.util.license.LicenseType;

public class PorousMatrixModel extends ModelBase implements FeatureHook {

    public PorousMatrixModel(AppContext context) {
        super(HeatDB.Res.PorousMatrixModel.name(),
                HeatDB.Res.PorousMatrixModel.descr(),
                context);
    }

    public void defineDependencies(PropertyBuilder pb, AppContext ctx) {
        // The dependency is added only if the property exists in the context, so contexts without
        // it leave the type unconditioned.
        if (ctx.getProp(HeatDB.Res.HeatTransferInPorousMedia.name()) != null) {
            pb.addFeatureProperty(ctx,
                    HeatDB.Res.HeatTransferInPorousMedia.name(),
                    HeatDB.Res.PorousMatrixModelType.name(),
                    HeatDB.Res.HeatTransferInPorousMedia.name(),
                    new String[] { "1" }, false);
        }
    }

    public void setDefaults(PropertyBuilder pb, AppContext ctx) {
        // Standard is the default, so a new model takes the branch that PorousMatrix treats as
        // standard in both of its checks.
        pb.setDefault(
                HeatDB.Res.PorousMatrixModelType.name(),
                HeatDB.Res.Standard.name());
    }

    /**
     * No property groups are defined for this model.
     */
    public void defineGroups(PropertyBuilder pb, AppContext ctx) {

    }

    public void defineParameters(PropertyBuilder pb, AppContext ctx) {
        pb.addDescription(
                HeatDB.Res.PorousMatrixModelType.name(),
                HeatDB.Res.PorousMatrixModelType.descr());
        pb.addDescription(
                HeatDB.Res.PorousMatrixModel.name(),
                HeatDB.Res.PorousMatrixModel.descr());
    }

    public void defineOptions(PropertyBuilder pb, AppContext ctx) {
        // Exactly two values are allowed, and the license requirement applies only to Extended, so
        // Standard is usable without the porous media license.
        pb.setAllowedValues(
                HeatDB.Res.PorousMatrixModelType.name(),
                new ResourceDataBase[] {
                        HeatDB.Res.Standard,
                        HeatDB.Res.Extended });
        pb.setLicenses(
                HeatDB.Res.PorousMatrixModelType.name(),
                HeatDB.Res.Extended.name(),
                new LicenseType[] {
                        LicenseType.POROUS_MEDIA,
                });
    }

    @Override
    public ModelHook[] getModelHooks(PhysicsProp feature, AppContext ctx) {
        return new ModelHook[] {};
    }

    @Override
    public PhysicsHook[] getPhysicsHooks(PhysicsProp feature, AppContext ctx) {
        return new PhysicsHook[] {};
    }

    @Override
    protected FeatureHook[] getFeatureHooks() {
        // Registering itself makes its define and set methods above the source of this model's
        // properties.
        return new FeatureHook[] { this };
    }

    @Override
    protected EventHandler[] getEventHandlers(
            AppContext ctx,
            PhysicsProp model) {
        // The handler receives the context, this model's name as its first argument and the
        // PorousMatrix feature name as its last.
        return new EventHandler[] {
                new FeatureUpdateHandler(
                        HeatDB.Res.PorousMatrixModel.name(),
                        ctx,
                        HeatDB.Res.PorousMatrix.name()
                ),
        };
    }

}
