/*
 * Declares an exclusive no-flow boundary feature on entities one dimension below the model
 * maximum. Its only effect is a model hook that adds a conservative convection constraint; it adds
 * no physics or feature hooks and no license requirements.
 */
package com.zentaria.transport.features;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.physics.ConservativeConvectionConstraint;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.license.LicenseType;

public class NoFlowFeature extends ApplFeatureImpl {

    public NoFlowFeature(final AppContext context) {
        super(TransportDB.Res.NoFlow.name(), TransportDB.Res.NoFlow.descr(), TransportDB.Res.NoFlow.shortName(), context);
    }

    /**
     * Lets subclasses keep this behaviour under their own name, description and short name.
     */
    public NoFlowFeature(final String name, final String descr, final String shortName, final AppContext context) {
        super(name, descr, shortName, context);
    }

    /**
     * Builds a new constraint instance with the flag set to true on every call.
     */
    public ModelHook[] getModelHooks(final PhysicsFeature physics, final AppContext context) {
        return new ModelHook[] { new ConservativeConvectionConstraint(true) };
    }

    public PhysicsHook[] getPhysicsHooks(final PhysicsFeature physics, final AppContext context) {
        return new PhysicsHook[0];
    }

    public int[] getDimensions(final AppContext context, final int mode) {
        return new int[] { context.getSDimMax() - 1 };
    }

    public IApplFeature.Type getType() {
        return IApplFeature.Type.EXCLUSIVE;
    }

    protected FeatureHook[] getFeatureHooks() {
        return new FeatureHook[0];
    }
    
    public LicenseType[] licenseRequirements() {
        return new LicenseType[0];
    }
}
