/*
 * Defines the boundary stress condition applied on boundaries one dimension below the space
 * dimension. getModelHooks and getPhysicsHooks follow the same pattern. Each reads the RANS model
 * from the context, or uses none when the context has no turbulence property. It then adds
 * projection or assignment hooks chosen by the feature's boundary-condition setting, and appends
 * one turbulence boundary hook chosen by that model. getFeatureHooks supplies the default hook
 * set, and the equation display is delegated to BoundaryEquations.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.BoundaryApplFeature;
import com.zentaria.applapi.DomainType;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.stdfeatures.StdBoundarySetting;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.model.TurbulenceProperty;
import com.zentaria.transport.boundary.ProjectionMethodAssign;
import com.zentaria.transport.boundary.ProjectionMethodFeature;
import com.zentaria.transport.boundary.StressBoundaryCondition;
import com.zentaria.transport.boundary.TurbulenceBoundary;
import com.zentaria.transport.boundary.TurbulentViscosityBoundary;
import com.zentaria.transport.boundary.VariableAssign;
import com.zentaria.transport.boundary.VelocityUbndAssign;
import com.zentaria.transport.equations.BoundaryEquations;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.transport.util.TurbModelEnum;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

import java.util.Vector;

public class BoundaryStressFeature extends BoundaryApplFeature {
    public BoundaryStressFeature(AppContext mode) throws FlException {
        super(TransportDB.Res.BoundaryStress.name(), TransportDB.Res.BoundaryStress.descr(), TransportDB.Res.BoundaryStress.shortName(), mode);
    }

    /**
     * Builds the model hooks by comparing the feature's BoundaryCondition string with three known
     * values; any other value adds no projection hook. In that case the array holds only the
     * turbulence hook, or is empty when no RANS model applies. Example: NormalStressNormalFlow
     * with k-epsilon yields ProjectionMethodFeature(f0), VariableAssign(ubnd), TurbulenceBoundary,
     * in that order.
     */
    public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext mode) {
        TurbModelEnum.RANSModel ransModel = TurbModelEnum.RANSModel.none;
        if (mode.hasProp(TransportDB.Res.TurbulenceProperty.name())) {
            ransModel = ((TurbulenceProperty)mode.getProp(TransportDB.Res.TurbulenceProperty.name())).getRansModel(mode);
        }

        Vector features = new Vector();
        if (feature.getString(TransportDB.Res.BoundaryCondition.name()).equals(TransportDB.Res.GeneralStress.name())) {
            features.add(new ProjectionMethodAssign(TransportDB.Var.Fbnd));
        } else if (feature.getString(TransportDB.Res.BoundaryCondition.name()).equals(TransportDB.Res.NormalStress.name())) {
            features.add(new ProjectionMethodFeature(TransportDB.Var.f0));
        } else if (feature.getString(TransportDB.Res.BoundaryCondition.name()).equals(TransportDB.Res.NormalStressNormalFlow.name())) {
            features.add(new ProjectionMethodFeature(TransportDB.Var.f0));
            features.add(new VariableAssign(TransportDB.Var.ubnd));
        }

        // Spalart-Allmaras uses its own boundary treatment, the other RANS models share one
        switch (ransModel) {
            case keps:
                features.add(new TurbulenceBoundary());
                return (ModelHook[])features.toArray(new ModelHook[features.size()]);
            case SA:
                features.add(new TurbulentViscosityBoundary());
                return (ModelHook[])features.toArray(new ModelHook[features.size()]);
            case lowRekeps:
                features.add(new TurbulenceBoundary());
                return (ModelHook[])features.toArray(new ModelHook[features.size()]);
            case komega:
                features.add(new TurbulenceBoundary());
                return (ModelHook[])features.toArray(new ModelHook[features.size()]);
            default:
                return (ModelHook[])features.toArray(new ModelHook[features.size()]);
        }
    }

    /**
     * The general-stress branch here is chosen by whether the Fbnd variable is active, not by the
     * condition string. Because it is the last else-if, Fbnd is only checked when the condition is
     * neither normal-stress variant. The normal-flow case adds VelocityUbndAssign instead of a
     * variable assignment.
     */
    public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext mode) {
        TurbModelEnum.RANSModel ransModel = TurbModelEnum.RANSModel.none;
        if (mode.hasProp(TransportDB.Res.TurbulenceProperty.name())) {
            ransModel = ((TurbulenceProperty)mode.getProp(TransportDB.Res.TurbulenceProperty.name())).getRansModel(mode);
        }

        Vector features = new Vector();
        if (feature.getString(TransportDB.Res.BoundaryCondition.name()).equals(TransportDB.Res.NormalStress.name())) {
            features.add(new ProjectionMethodFeature(TransportDB.Var.f0));
        } else if (feature.getString(TransportDB.Res.BoundaryCondition.name()).equals(TransportDB.Res.NormalStressNormalFlow.name())) {
            features.add(new ProjectionMethodFeature(TransportDB.Var.f0));
            features.add(new VelocityUbndAssign());
        } else if (feature.isActive(TransportDB.Var.Fbnd.name())) {
            features.add(new ProjectionMethodAssign(TransportDB.Var.Fbnd));
        }

        // Same model dispatch as in getModelHooks: SA gets TurbulentViscosityBoundary, the three
        // other RANS models get TurbulenceBoundary, and the default returns only the condition
        // hooks.
        switch (ransModel) {
            case keps:
                features.add(new TurbulenceBoundary());
                return (PhysicsHook[])features.toArray(new PhysicsHook[features.size()]);
            case SA:
                features.add(new TurbulentViscosityBoundary());
                return (PhysicsHook[])features.toArray(new PhysicsHook[features.size()]);
            case lowRekeps:
                features.add(new TurbulenceBoundary());
                return (PhysicsHook[])features.toArray(new PhysicsHook[features.size()]);
            case komega:
                features.add(new TurbulenceBoundary());
                return (PhysicsHook[])features.toArray(new PhysicsHook[features.size()]);
            default:
                return (PhysicsHook[])features.toArray(new PhysicsHook[features.size()]);
        }
    }

    /**
     * Boundaries sit one dimension below the largest space dimension; a 3D model gives 2 (faces),
     * a 2D model gives 1 (edges).
     */
    public int[] getDimensions(AppContext mode, int index) {
        return new int[]{mode.getSDimMax() - 1};
    }

    public IApplFeature.Type getType() {
        return IApplFeature.Type.EXCLUSIVE;
    }

    @Override
    public DomainType[] getDomainTypes(int index, AppContext mode) {
        // Only the f domain type is reported, whatever the index.
        return new DomainType[]{ DomainType.f };
    }

    /**
     * Unlike the model and physics hooks, the defaults hold both turbulence boundary hooks
     * regardless of which RANS model is active.
     */
    protected FeatureHook[] getFeatureHooks() {
        Vector defaults = new Vector();
        defaults.add(new StressBoundaryCondition());
        defaults.add(new StdBoundarySetting());
        defaults.add(new TurbulenceBoundary());
        defaults.add(new TurbulentViscosityBoundary());
        return (FeatureHook[])defaults.toArray(new FeatureHook[0]);
    }

    public LicenseType[] licenseRequirements() {
        // An empty array means this feature adds no license requirement.
        return new LicenseType[0];
    }

    public EquationDisplay createEquationDisplay(StudyFeature study, PhysicsFeature feature, AppContext mode) {
        return new BoundaryEquations(mode, study, feature);
    }
}
