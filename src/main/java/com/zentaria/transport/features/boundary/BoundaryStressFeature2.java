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
    public BoundaryStressFeature2(AppContext paramAppContext) throws FlException
    {
        super(paramAppContext);
    }
    @Override
    public ModelHook[] getModelHooks(PhysicsFeature paramPhysicsFeature, AppContext paramAppContext)
    {
        Vector localVector = new Vector();
        if (paramPhysicsFeature.getString(TransportDB.Res.BoundaryCondition.name()).equals(TransportDB.Res.GeneralStress.name())) localVector
                .add(new ProjectionMethodAssign(TransportDB.Var.Fbnd));
        else if (paramPhysicsFeature.getString(TransportDB.Res.BoundaryCondition.name()).equals(TransportDB.Res.NormalStress.name())) localVector
                .add(new ProjectionMethodFeature(TransportDB.Var.f0));
        else if (paramPhysicsFeature.getString(TransportDB.Res.BoundaryCondition.name()).equals(TransportDB.Res.NormalStressNormalFlow.name()))
        {
            localVector.add(new ProjectionMethodFeature(TransportDB.Var.f0));
            localVector.add(new VariableAssign(TransportDB.Var.ubnd));
        }
        return (ModelHook[]) localVector.toArray(new ModelHook[localVector.size()]);
    }
    @Override
    public PhysicsHook[] getPhysicsHooks(PhysicsFeature paramPhysicsFeature, AppContext paramAppContext)
    {
        Vector localVector = new Vector();
        if (paramPhysicsFeature.getString(TransportDB.Res.BoundaryCondition.name()).equals(TransportDB.Res.NormalStress.name())) localVector
                .add(new ProjectionMethodFeature(TransportDB.Var.f0));
        else if (paramPhysicsFeature.getString(TransportDB.Res.BoundaryCondition.name()).equals(TransportDB.Res.NormalStressNormalFlow.name()))
        {
            localVector.add(new ProjectionMethodFeature(TransportDB.Var.f0));
            localVector.add(new VelocityUbndAssign());
        } else if (paramPhysicsFeature.isActive(TransportDB.Var.Fbnd.name())) localVector.add(new ProjectionMethodAssign(TransportDB.Var.Fbnd));
        return (PhysicsHook[]) localVector.toArray(new PhysicsHook[localVector.size()]);
    }
    @Override
    protected FeatureHook[] getFeatureHooks()
    {
        Vector localVector = new Vector();
        localVector.add(new StressBoundaryCondition());
        localVector.add(new StdBoundaryFeature());
        return (FeatureHook[]) localVector.toArray(new FeatureHook[0]);
    }
}
