/*
 * Contributes a heat-transfer feature that defines a constant variable equal to 1 on the selection
 * of the physics feature that owns it. It registers itself as its only physics hook and returns no
 * model hooks, feature hooks or overwriting features. It requires the heat radiation license.
 * createCondition reads the context saved by the constructor. It returns a condition tied to the
 * surface-to-surface radiation property when that property exists, and null otherwise.
 */
package com.zentaria.transport.features.heat;

import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ActivationCondition;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.util.license.LicenseType;

/**
 * The opaque feature for heat transfer
 */
public class OpaqueFeature extends ApplFeatureImpl implements PhysicsHook {

    /**
     * Context saved at construction so that createCondition, which takes no arguments, can still
     * look up properties.
     */
    AppContext applMode;

    public OpaqueFeature(AppContext ctx) {
        super(HeatDB.Res.Opaque, ctx);
        applMode = ctx;
    }

    /**
     * The single entry is the context's number of space dimensions; appl_dim is ignored.
     */
    public int[] getDimensions(AppContext ctx, final int appl_dim) {
        return new int[] { ctx.getNSDims() };
    }

    public ModelHook[] getModelHooks(PhysicsFeature pf, AppContext ctx) {
        return new ModelHook[] {};
    }

    public IApplFeature.Type getType() {
        return IApplFeature.Type.CONTRIBUTING;
    }

    /**
     * Returning this object makes defineVariables below the feature's whole physics contribution.
     */
    public PhysicsHook[] getPhysicsHooks(PhysicsFeature pf, AppContext ctx) {
        return new PhysicsHook[] { this };
    }

    public LicenseType[] licenseRequirements() {
        return new LicenseType[] { LicenseType.HEAT_RADIATION };
    }

    protected FeatureHook[] getFeatureHooks() {
        return new FeatureHook[] {};
    }

    @Override
    public String[] getOverwrittenBy(IApplMode ctx, int dim) {
        return new String[] {};
    }

    /**
     * Defines the opaque variable as 1 on the selection of the owner.
     * 
     * @param model
     *                the appl2 model
     * @param ctx
     *                the application context
     * @param owner
     *                the physics feature that holds this feature
     */
    public void defineVariables(Appl2Model model, AppContext ctx,
            PhysicsFeature owner) {
        // The expression is the constant "1", with no dependence on position or other variables,
        // assigned with the FEATURE scope over every entity of the owner's selection.
        model.defineVariable(
                HeatDB.Var.opaque,
                new Expression("1"),
                owner.selection(),
                new Appl2Model.VarAssign[] { Appl2Model.VarAssign.FEATURE });
    }

    public ActivationCondition createCondition() {
        // Only the presence of the property is tested, not its value. When it is absent, the
        // caller receives null instead of a condition object.
        if (applMode.getProp(HeatDB.Res.SurfaceToSurfaceRadiation.name()) != null) {
            return new AllPropertiesEnabledCondition(
                    new String[] { HeatDB.Res.SurfaceToSurfaceRadiation.name() });
        } else {
            return null;
        }
    }

}
