/*
 * Defines an exclusive outlet boundary feature for fluid and mixture domains, applied to entities
 * one dimension below the model's highest space dimension. The property setup (parameters,
 * options, defaults, dependencies and groups) lets the user pick a liquid boundary condition and a
 * gas boundary condition. The hook methods read those two selections, or the variables they
 * activate, back from the physics feature to decide which model and physics hooks to build.
 * Laminar outflow is only listed when no RANS model is active, and planar 2D models (two
 * dimensions, not axisymmetric) also get the Dzexit variable. Study solving combines liquid and
 * gas boundary equations built from the same study and physics feature.
 */
package com.zentaria.transport.features.stabilization;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.DomainType;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.StudyHandler;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.stdfeatures.DefaultSubFeature;
import com.zentaria.applapi.variables.VariableDB.ApiRes;
import com.zentaria.model.applapi.IApplFeature.Type;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.param.BooleanSpec;
import com.zentaria.transport.boundary.FluidMomentumFeature;
import com.zentaria.transport.boundary.LiquidPropertiesFormulation;
import com.zentaria.transport.boundary.ScalarBoundary;
import com.zentaria.transport.boundary.VariableAssign;
import com.zentaria.transport.dispersed.GasBubbleBoundary;
import com.zentaria.transport.dispersed.GasConcentration;
import com.zentaria.transport.dispersed.GasDensityFlux;
import com.zentaria.transport.dispersed.GasOutlet;
import com.zentaria.transport.equations.BoundaryEquations;
import com.zentaria.transport.equations.GasBoundaryEquations;
import com.zentaria.transport.model.TurbulenceProperty;
import com.zentaria.transport.util.TransportDB.Res;
import com.zentaria.transport.util.TransportDB.Var;
import com.zentaria.transport.util.TurbModelEnum.RANSModel;
import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.license.LicenseType;

import java.util.Vector;

public class OutletFeature extends ApplFeatureImpl implements FeatureHook {
    public OutletFeature(final AppContext appContext) {
        super(Res.Outlet.name(), Res.Outlet.descr(), Res.Outlet.shortName(), appContext);
    }

    @Override
    public ModelHook[] getModelHooks(final PhysicsFeature physicsFeature, final AppContext appContext) {
        // Hooks are collected in order, and the returned array keeps that order.
        final Vector vector = new Vector();
        // Liquid branch: PressureNoViscousStress assigns p0 and adds the momentum feature.
        // Velocity assigns a velocity. NoViscousStress adds only the momentum feature,
        // LaminarOutflow adds the liquid properties formulation, and any other value adds no
        // liquid hook.
        if (!physicsFeature.getString(Res.LiquidBoundaryCondition.name()).equals(Res.PressureNoViscousStress.name())) {
            if (!physicsFeature.getString(Res.LiquidBoundaryCondition.name()).equals(Res.Velocity.name())) {
                if (physicsFeature.getString(Res.LiquidBoundaryCondition.name()).equals(Res.NoViscousStress.name())) {
                    vector.add(new FluidMomentumFeature());
                }
                else if (physicsFeature.getString(Res.LiquidBoundaryCondition.name()).equals(Res.LaminarOutflow.name())) {
                    vector.add(new LiquidPropertiesFormulation(false, physicsFeature.tag()));
                }
            }
            else if (physicsFeature.isActive(Var.u0.name())) {
                vector.add(new VariableAssign(Var.u0));
            }
            else {
                vector.add(new VariableAssign(PhysicalQuantityID.VELOCITY, Var.ubnd));
            }
        }
        else {
            vector.add(new VariableAssign(Var.p0));
            vector.add(new FluidMomentumFeature());
        }
        // The gas choice is independent of the liquid branch and adds at most one hook. Example:
        // with the default PressureNoViscousStress and GasOutlet the result is
        // [VariableAssign(p0), FluidMomentumFeature, GasOutlet].
        if (physicsFeature.getString(Res.GasBoundaryCondition.name()).equals(Res.GasConcentration.name())) {
            vector.add(new GasConcentration());
        }
        else if (physicsFeature.getString(Res.GasBoundaryCondition.name()).equals(Res.GasOutlet.name())) {
            vector.add(new GasOutlet());
        }
        else if (physicsFeature.getString(Res.GasBoundaryCondition.name()).equals(Res.GasFlux.name())) {
            vector.add(new GasDensityFlux());
        }
        // The cast is needed because the Vector is raw; the array is sized to the exact hook
        // count, zero if nothing matched.
        return (ModelHook[]) vector.toArray(new ModelHook[vector.size()]);
    }
    
    @Override
    public PhysicsHook[] getPhysicsHooks(final PhysicsFeature physicsFeature, final AppContext appContext) {
        // Only one liquid hook is chosen, by priority p0, u0, U0out, then LaminarOutflow. p0 is
        // active under PressureNoViscousStress, and u0 or U0out under Velocity with the matching
        // ComponentWise value, so these cases do not overlap. Unlike getModelHooks,
        // NoViscousStress adds no liquid hook here.
        final Vector vector = new Vector();
        if (physicsFeature.isActive(Var.p0.name())) {
            vector.add(new VariableAssign(Var.p0));
        }
        else if (physicsFeature.isActive(Var.u0.name())) {
            vector.add(new VariableAssign(Var.u0));
        }
        else if (physicsFeature.isActive(Var.U0out.name())) {
            vector.add(new ScalarBoundary(Var.U0out));
        }
        else if (physicsFeature.getString(Res.LiquidBoundaryCondition.name()).equals(Res.LaminarOutflow.name())) {
            vector.add(new LiquidPropertiesFormulation(false, physicsFeature.tag()));
        }
        // GasOutlet has no physics hook; only GasConcentration and GasFlux add one.
        if (physicsFeature.getString(Res.GasBoundaryCondition.name()).equals(Res.GasConcentration.name())) {
            vector.add(new GasConcentration());
        }
        else if (physicsFeature.getString(Res.GasBoundaryCondition.name()).equals(Res.GasFlux.name())) {
            vector.add(new GasDensityFlux());
        }
        return (PhysicsHook[]) vector.toArray(new PhysicsHook[vector.size()]);
    }
    
    @Override
    public int[] getDimensions(final AppContext appContext, final int n) {
        // A 3D model gives 2 (faces) and a 2D model gives 1 (edges); n is not used.
        return new int[] { appContext.getSDimMax() - 1 };
    }
    
    public Type getType() {
        return Type.EXCLUSIVE;
    }
    
    @Override
    protected FeatureHook[] getFeatureHooks() {
        // Besides this feature, a gas-bubble boundary keyed by the outlet name and a default
        // sub-feature are registered.
        return new FeatureHook[] { this, new GasBubbleBoundary(Res.Outlet.name()), new DefaultSubFeature() };
    }
    
    @Override
    public void defineDependencies(final PropertyBuilder propertyBuilder, final AppContext appContext) {
        // Each call ties the first property to the second one having one of the listed values.
        // U0out and u0 depend on ComponentWise, which itself depends on LiquidBoundaryCondition
        // being Velocity, so they only apply under Velocity.
        propertyBuilder.addDependency(Res.ComponentWise.name(), Res.LiquidBoundaryCondition.name(), new String[] { Res.Velocity.name() }, false);
        propertyBuilder.addDependency(Var.U0out.name(), Res.ComponentWise.name(), new String[] { Res.NormalOutflowVelocity.name() }, false);
        propertyBuilder.addDependency(Var.p0.name(), Res.LiquidBoundaryCondition.name(), new String[] { Res.PressureNoViscousStress.name() }, false);
        propertyBuilder.addDependency(Var.u0.name(), Res.ComponentWise.name(), new String[] { Res.VelocityFieldComponentWise.name() }, false);
        propertyBuilder.addDependency(Var.Uav.name(), Res.LaminarOutflowOption.name(), new String[] { Var.Uav.name() }, false);
        propertyBuilder.addDependency(Var.V0.name(), Res.LaminarOutflowOption.name(), new String[] { Var.V0.name() }, false);
        // Dzexit exists only in planar 2D, the same condition used in setDefaults, defineGroups
        // and defineParameters. It follows the V0 option.
        if (appContext.getNSDims() == 2 && !appContext.isAxisymmetric()) {
            propertyBuilder.addDependency(Var.Dzexit.name(), Res.LaminarOutflowOption.name(), new String[] { Var.V0.name() }, false);
        }
        propertyBuilder.addDependency(Var.p0_exit.name(), Res.LaminarOutflowOption.name(), new String[] { Var.p0_exit.name() }, false);
        propertyBuilder.addDependency(Var.Lexit.name(), Res.LiquidBoundaryCondition.name(), new String[] { Res.LaminarOutflow.name() }, false);
        propertyBuilder.addDependency(Res.ConstrainEndPointsToZero.name(), Res.LiquidBoundaryCondition.name(), new String[] { Res.LaminarOutflow.name() }, false);
        // The key is the laminar outflow section title used in defineGroups, so the whole section
        // follows the LaminarOutflow selection.
        propertyBuilder.addDependency(Res.LaminarOutflow.descr(), Res.LiquidBoundaryCondition.name(), new String[] { Res.LaminarOutflow.name() }, false);
        // Constraint settings are tied to two controllers: the liquid condition (pressure or
        // velocity) and the gas condition (concentration).
        propertyBuilder.addDependency(ApiRes.ConstraintSettings.descr(), Res.LiquidBoundaryCondition.name(), new String[] { Res.PressureNoViscousStress.name(), Res.Velocity.name() }, false);
        propertyBuilder.addDependency(ApiRes.ConstraintSettings.descr(), Res.GasBoundaryCondition.name(), new String[] { Res.GasConcentration.name() }, false);
    }
    
    @Override
    public void setDefaults(final PropertyBuilder propertyBuilder, final AppContext appContext) {
        // PressureNoViscousStress is the default, so a new outlet takes the p0 plus momentum
        // branch in getModelHooks.
        propertyBuilder.setDefault(Res.LiquidBoundaryCondition.name(), Res.PressureNoViscousStress.name());
        propertyBuilder.setDefault(Res.ComponentWise.name(), Res.NormalOutflowVelocity.name());
        propertyBuilder.setDefault(Res.LaminarOutflowOption.name(), Var.Uav.name());
        propertyBuilder.setDefault(Var.Lexit.name(), "1");
        // The Dzexit default is set only where the variable is defined.
        if (appContext.getNSDims() == 2 && !appContext.isAxisymmetric()) {
            propertyBuilder.setDefault(Var.Dzexit.name(), "1");
        }
    }
    
    @Override
    public void defineGroups(final PropertyBuilder propertyBuilder, final AppContext appContext) {
        // u0, U0out and p0 are active under mutually exclusive selections, so they are grouped as
        // one stack.
        propertyBuilder.addGroup(Res.LiquidBoundaryCondition.name() + "_stack", new String[] { Var.u0.name(), Var.U0out.name(), Var.p0.name() }).asStack();
        final Vector vector2 = new Vector();
        vector2.add(Res.LiquidBoundaryCondition.name());
        vector2.add(Res.ComponentWise.name());
        // The stack group is added above before this section refers to it by name.
        vector2.add(Res.LiquidBoundaryCondition.name() + "_stack");
        propertyBuilder.addGroup(Res.LiquidBoundaryCondition.descr(), (String[]) vector2.toArray(new String[0])).asSection();
        final Vector vector3 = new Vector();
        vector3.add(Res.LaminarOutflowOption.name());
        vector3.add(Var.Uav.name());
        // Same planar 2D condition as in defineParameters, where Dzexit is added.
        if (appContext.getNSDims() == 2 && !appContext.isAxisymmetric()) {
            vector3.add(Var.Dzexit.name());
        }
        vector3.add(Var.Lexit.name());
        vector3.add(Var.V0.name());
        vector3.add(Var.p0_exit.name());
        vector3.add(Res.ConstrainEndPointsToZero.name());
        // The section title matches the dependency key in defineDependencies.
        propertyBuilder.addGroup(Res.LaminarOutflow.descr(), (String[]) vector3.toArray(new String[0])).asSection();
    }
    
    @Override
    public void defineParameters(final PropertyBuilder propertyBuilder, final AppContext appContext) {
        propertyBuilder.addProperty(Res.LiquidBoundaryCondition.name(), Res.LiquidBoundaryCondition.descr());
        propertyBuilder.addProperty(Res.ComponentWise.name(), Res.ComponentWise.descr()).singleCard();
        propertyBuilder.addVariable(Var.U0out).singleCard();
        propertyBuilder.addVariable(Var.u0).singleCard();
        propertyBuilder.addVariable(Var.p0).singleCard();
        propertyBuilder.addProperty(Res.LaminarOutflowOption.name(), Res.LaminarOutflowOption.descr());
        propertyBuilder.addVariable(Var.Uav).singleCard();
        propertyBuilder.addVariable(Var.V0).singleCard();
        propertyBuilder.addVariable(Var.Lexit).singleCard();
        propertyBuilder.addVariable(Var.p0_exit).singleCard();
        // In 3D the boolean keeps the ConstrainEndPointsToZero key used by the dependencies and
        // groups, but shows the outer-edges description.
        if (appContext.getNSDims() == 3) {
            propertyBuilder.addBoolean(Res.ConstrainEndPointsToZero.name(), new BooleanSpec(Res.ConstrainOuterEdgesToZero.descr())).singleCard();
        }
        else {
            propertyBuilder.addBoolean(Res.ConstrainEndPointsToZero.name(), new BooleanSpec(Res.ConstrainEndPointsToZero.descr())).singleCard();
        }
        if (appContext.getNSDims() == 2 && !appContext.isAxisymmetric()) {
            propertyBuilder.addVariable(Var.Dzexit).singleCard();
        }
    }
    
    @Override
    public void defineOptions(final PropertyBuilder propertyBuilder, final AppContext appContext) {
        // Without a TurbulenceProperty the model counts as none, so laminar outflow stays
        // available.
        RANSModel ransModel = RANSModel.none;
        if (appContext.hasProp(Res.TurbulenceProperty.name())) {
            ransModel = ((TurbulenceProperty)appContext.getProp(Res.TurbulenceProperty.name())).getRansModel(appContext);
        }
        final FlStringList list = new FlStringList(0);
        final FlStringList list2 = new FlStringList(0);
        list.add(Res.Velocity.name());
        list2.add(Res.Velocity.descr());
        list.add(Res.PressureNoViscousStress.name());
        list2.add(Res.PressureNoViscousStress.descr());
        // Laminar outflow is only offered when no turbulence model is active
        if (ransModel == RANSModel.none) {
            list.add(Res.LaminarOutflow.name());
            list2.add(Res.LaminarOutflow.descr());
        }
        // Each option list is two rows matched by index: internal names first, display
        // descriptions second.
        propertyBuilder.setOptionList(Res.LaminarOutflowOption.name(), new String[][] { { Var.Uav.name(), Var.V0.name(), Var.p0_exit.name() }, { Var.Uav.descr(), Var.V0.descr(), Var.p0_exit.descr() } });
        // Example: with a RANS model active this list holds only Velocity and
        // PressureNoViscousStress.
        propertyBuilder.setOptionList(Res.LiquidBoundaryCondition.name(), new String[][] { list.toArray(), list2.toArray() });
        propertyBuilder.setOptionList(Res.ComponentWise.name(), new String[][] { { Res.VelocityFieldComponentWise.name(), Res.NormalOutflowVelocity.name() }, { Res.VelocityFieldComponentWise.descr(), Res.NormalOutflowVelocity.descr() } });
    }
    
    @Override
    public LicenseType[] licenseRequirements() {
        // An empty array means no license is required.
        return new LicenseType[0];
    }
    
    @Override
    public DomainType[] getDomainTypes(final int n, final AppContext appContext) {
        return new DomainType[] { DomainType.fluid, DomainType.mixture };
    }
    
    @Override
    public StudyHandler createStudyHandler(final StudyFeature studyFeature, final PhysicsFeature physicsFeature, final AppContext appContext) {
        // Liquid boundary equations are added before gas boundary equations, both built from the
        // same study and physics feature.
        final StudyHandler physicsContext = new StudyHandler();
        physicsContext.add(new BoundaryEquations(appContext, studyFeature, physicsFeature));
        physicsContext.add(new GasBoundaryEquations(appContext, studyFeature, physicsFeature));
        return physicsContext;
    }
}
