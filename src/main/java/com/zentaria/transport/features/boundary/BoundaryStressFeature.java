package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.ApplMode;
import com.zentaria.applapi.BoundaryApplFeature;
import com.zentaria.applapi.BoundaryFeature;
import com.zentaria.applapi.DefaultFeature;
import com.zentaria.applapi.DomainFeature;
import com.zentaria.applapi.DomainType;
import com.zentaria.applapi.SolverFeatures;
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
    public BoundaryStressFeature(ApplMode mode) throws FlException {
        super(TransportDB.Res.BoundaryStress.name(), TransportDB.Res.BoundaryStress.descr(), TransportDB.Res.BoundaryStress.shortName(), mode);
    }

    public DomainFeature[] getDomainFeatures(PhysicsFeature feature, ApplMode mode) {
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
                return (DomainFeature[])features.toArray(new DomainFeature[features.size()]);
            case SA:
                features.add(new TurbulentViscosityBoundary());
                return (DomainFeature[])features.toArray(new DomainFeature[features.size()]);
            case lowRekeps:
                features.add(new TurbulenceBoundary());
                return (DomainFeature[])features.toArray(new DomainFeature[features.size()]);
            case komega:
                features.add(new TurbulenceBoundary());
                return (DomainFeature[])features.toArray(new DomainFeature[features.size()]);
            default:
                return (DomainFeature[])features.toArray(new DomainFeature[features.size()]);
        }
    }

    public BoundaryFeature[] getBoundaryFeatures(PhysicsFeature feature, ApplMode mode) {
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

        switch (ransModel) {
            case keps:
                features.add(new TurbulenceBoundary());
                return (BoundaryFeature[])features.toArray(new BoundaryFeature[features.size()]);
            case SA:
                features.add(new TurbulentViscosityBoundary());
                return (BoundaryFeature[])features.toArray(new BoundaryFeature[features.size()]);
            case lowRekeps:
                features.add(new TurbulenceBoundary());
                return (BoundaryFeature[])features.toArray(new BoundaryFeature[features.size()]);
            case komega:
                features.add(new TurbulenceBoundary());
                return (BoundaryFeature[])features.toArray(new BoundaryFeature[features.size()]);
            default:
                return (BoundaryFeature[])features.toArray(new BoundaryFeature[features.size()]);
        }
    }

    public int[] getSpaceDimensions(ApplMode mode, int index) {
        return new int[]{mode.getSDimMax() - 1};
    }

    public IApplFeature.Type getType() {
        return IApplFeature.Type.EXCLUSIVE;
    }

    @Override
    public DomainType[] getDomainTypes(int index, ApplMode mode) {
        return new DomainType[]{ DomainType.f };
    }

    protected DefaultFeature[] getDefaultFeatures() {
        Vector defaults = new Vector();
        defaults.add(new StressBoundaryCondition());
        defaults.add(new StdBoundarySetting());
        defaults.add(new TurbulenceBoundary());
        defaults.add(new TurbulentViscosityBoundary());
        return (DefaultFeature[])defaults.toArray(new DefaultFeature[0]);
    }

    public LicenseType[] licenseRequirements() {
        return new LicenseType[0];
    }

    public SolverFeatures getSolverFeatures(StudyFeature study, PhysicsFeature feature, ApplMode mode) {
        return new BoundaryEquations(mode, study, feature);
    }
}
