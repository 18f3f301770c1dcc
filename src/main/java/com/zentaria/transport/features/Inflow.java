/*
 * Boundary feature that adds an inflow term to the pressure equation. The user gives U0,
 * defineVariables contributes it as a variable on the selected boundaries, and defineEquations
 * adds U0 times rho times the pressure test function as a weak term. The class is its own model,
 * physics and feature hook, so one instance serves all three roles. Apart from registering U0, the
 * property callbacks and finish do nothing, and no license is listed.
 */
package com.zentaria.transport.features;

import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.DomainType;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

public class Inflow extends ApplFeatureImpl implements ModelHook, FeatureHook, PhysicsHook
{

    public Inflow(final AppContext context) throws FlException {
        super(TransportDB.Res.Inflow.name(), TransportDB.Res.Inflow.descr(), TransportDB.Res.Inflow.shortName(), context);
    }
    
    @Override
    public ModelHook[] getModelHooks(final PhysicsFeature postProcBlock, final AppContext context) {
        return new ModelHook[] { this };
    }
    
    @Override
    public PhysicsHook[] getPhysicsHooks(final PhysicsFeature postProcBlock, final AppContext context) {
        return new PhysicsHook[] { this };
    }
    
    @Override
    public int[] getDimensions(final AppContext context, final int settings) {
        // Acts only on boundaries, one dimension below the model's largest space dimension.
        return new int[] { context.getSDimMax() - 1 };
    }
    
    @Override
    public IApplFeature.Type getType() {
        return IApplFeature.Type.CONTRIBUTING;
    }
    
    @Override
    protected FeatureHook[] getFeatureHooks() {
        return new FeatureHook[] { this };
    }
    
    @Override
    public void defineEquations(final Appl2Model mfnc, final AppContext context, final PhysicsFeature feature) {
        // The weak term is U0·rho·test(p), so U0 = 0.01 and rho = 1000 give 10 times the test
        // function. It is restricted to dimension SDimMax-1 in the model's frame before being
        // added on the selection.
        final VariableRef pressure = mfnc.getDependentVariable(PhysicalQuantityID.PRESSURE, new String[0]);
        Expression varInflow = mfnc.getVariable(TransportDB.Var.U0);
        final Expression rho = mfnc.getVariable(TransportDB.Var.rho);
        varInflow = varInflow.mul(rho);
        varInflow = varInflow.mul(pressure.test());
        varInflow = varInflow.restrictTo(context.getSDim(mfnc.getFrameType()), context.getSDimMax() - 1);
        mfnc.addWeakContribution(varInflow, feature.selection(), new boolean[0]);
    }
    
    public void finish(final Appl2Model mfnc, final AppContext context, final PhysicsFeature feature) {
    }
    
    @Override
    public void defineVariables(final Appl2Model mfnc, final AppContext context, final PhysicsFeature feature) {
        // U0 is read as the raw parameter string, turned into an Expression and contributed rather
        // than set outright.
        final Expression expr = new Expression(feature.getParamValue(TransportDB.Var.U0.name()).getString());
        mfnc.assignVariable(TransportDB.Var.U0, expr, feature.selection(), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONTRIBUTE });
    }
    
    public void defineDependencies(final PropertyBuilder sb, final AppContext context) {
    }
    
    public void setDefaults(final PropertyBuilder sb, final AppContext context) {
    }
    
    public void defineGroups(final PropertyBuilder sb, final AppContext context) {
    }
    
    public void defineParameters(final PropertyBuilder sb, final AppContext context) {
        // U0 is the only parameter, and no defaults, dependencies, groups or options are defined
        // for it.
        sb.addVariable(TransportDB.Var.U0);
    }
    
    public void defineOptions(final PropertyBuilder sb, final AppContext context) {
    }
    
    public LicenseType[] licenseRequirements() {
        return new LicenseType[0];
    }
    
    @Override
    public DomainType[] getDomainTypes(final int dim, final AppContext context) {
        return new DomainType[] { DomainType.BOUNDARY };
    }
}
