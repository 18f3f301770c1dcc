/*
 * Chooses boundary hooks from the feature's BoundaryCondition string and returns different lists
 * for the model stage and the physics stage. GeneralStress gets an Fbnd projection assignment at
 * the model stage. At the physics stage that assignment goes to any condition other than the two
 * normal-stress ones, whenever Fbnd is active. The feature hooks are fixed:
 * StressBoundaryCondition, then StdBoundaryFeature.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.stdfeatures.StdBoundaryFeature;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.boundary.ProjectionMethodAssign;
import com.zentaria.transport.boundary.ProjectionMethodFeature;
import com.zentaria.transport.boundary.StressBoundaryCondition;
import com.zentaria.transport.boundary.VariableAssign;
import com.zentaria.transport.boundary.VelocityUbndAssign;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;

import java.util.Vector;

public class BoundaryStressFeature2 extends BoundaryStressFeature
{
    public BoundaryStressFeature2(AppContext context) throws FlException
    {
        super(context);
    }
    @Override
    public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext context)
    {
        // A condition name that matches none of the three branches leaves this Vector empty, so an
        // empty hook array is returned.
        Vector hooks = new Vector();
        if (feature.getString(TransportDB.Res.BoundaryCondition.name()).equals(TransportDB.Res.GeneralStress.name())) hooks
                .add(new ProjectionMethodAssign(TransportDB.Var.Fbnd));
        else if (feature.getString(TransportDB.Res.BoundaryCondition.name()).equals(TransportDB.Res.NormalStress.name())) hooks
                .add(new ProjectionMethodFeature(TransportDB.Var.f0));
        else if (feature.getString(TransportDB.Res.BoundaryCondition.name()).equals(TransportDB.Res.NormalStressNormalFlow.name()))
        {
            hooks.add(new ProjectionMethodFeature(TransportDB.Var.f0));
            // With normal flow, the model stage adds a ubnd assignment after the f0 projection.
            // The physics stage uses VelocityUbndAssign in its place.
            hooks.add(new VariableAssign(TransportDB.Var.ubnd));
        }
        return (ModelHook[]) hooks.toArray(new ModelHook[hooks.size()]);
    }
    @Override
    public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext context)
    {
        Vector hooks = new Vector();
        if (feature.getString(TransportDB.Res.BoundaryCondition.name()).equals(TransportDB.Res.NormalStress.name())) hooks
                .add(new ProjectionMethodFeature(TransportDB.Var.f0));
        else if (feature.getString(TransportDB.Res.BoundaryCondition.name()).equals(TransportDB.Res.NormalStressNormalFlow.name()))
        {
            hooks.add(new ProjectionMethodFeature(TransportDB.Var.f0));
            hooks.add(new VelocityUbndAssign());
        } else if (feature.isActive(TransportDB.Var.Fbnd.name())) hooks.add(new ProjectionMethodAssign(TransportDB.Var.Fbnd));
        return (PhysicsHook[]) hooks.toArray(new PhysicsHook[hooks.size()]);
    }
    @Override
    protected FeatureHook[] getFeatureHooks()
    {
        Vector hooks = new Vector();
        hooks.add(new StressBoundaryCondition());
        hooks.add(new StdBoundaryFeature());
        return (FeatureHook[]) hooks.toArray(new FeatureHook[0]);
    }
}
