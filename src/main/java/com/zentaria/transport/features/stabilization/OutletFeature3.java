/*
 * Defines an outlet boundary condition for the mixture and the dispersed phase of a two-phase flow
 * model. Users pick a mixture condition (velocity, pressure with no viscous stress, or no viscous
 * stress), with pressure as the default, and getModelHooks turns that choice and the
 * dispersed-phase choice into boundary hooks. getPhysicsHooks instead picks the mixture assignment
 * from whichever of p0 and u0 is active, and defineDependencies ties that activity to the mixture
 * choice. The feature applies on boundaries one dimension below the space dimension and adds
 * boundary and interface-flux equations to studies.
 */
package com.zentaria.transport.features.stabilization;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.DomainType;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.StudyHandler;
import com.zentaria.applapi.stdfeatures.StdFeatureHook;
import com.zentaria.applapi.variables.VariableDB.ApiRes;
import com.zentaria.model.applapi.IApplFeature.Type;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.boundary.VariableAssign;
import com.zentaria.transport.dispersed.DispersedConcentrationBc;
import com.zentaria.transport.dispersed.DispersedOutletBc;
import com.zentaria.transport.dispersed.DispersedPhaseBoundary;
import com.zentaria.transport.dispersed.DispersedPhaseFlux;
import com.zentaria.transport.boundary.FluidMomentumFeature;
import com.zentaria.transport.equations.BoundaryEquations;
import com.zentaria.transport.equations.InterfaceFluxEquations;
import com.zentaria.transport.util.TransportDB.Res;
import com.zentaria.transport.util.TransportDB.Var;
import com.zentaria.util.license.LicenseType;

import java.util.Vector;

public class OutletFeature3 extends ApplFeatureImpl implements FeatureHook {
   public OutletFeature3(AppContext ctx) {
      super(Res.Outlet.name(), Res.Outlet.descr(), Res.Outlet.shortName(), ctx);
   }

   public ModelHook[] getModelHooks(PhysicsFeature physicsFeature, AppContext ctx) {
      // Mixture hooks are added before dispersed-phase hooks. Each group adds at most one branch,
      // and a property value matching none of the names adds nothing for that group.
      Vector boundaryHooks = new Vector();
      // Pressure with no viscous stress assigns p0 and adds the momentum feature. Velocity assigns
      // u0 to the velocity quantity. Plain no viscous stress adds only the momentum feature.
      if(physicsFeature.getString(Res.MixtureBoundaryCondition.name()).equals(Res.PressureNoViscousStress.name())) {
         boundaryHooks.add(new VariableAssign(Var.p0));
         boundaryHooks.add(new FluidMomentumFeature());
      } else if(physicsFeature.getString(Res.MixtureBoundaryCondition.name()).equals(Res.Velocity.name())) {
         boundaryHooks.add(new VariableAssign(PhysicalQuantityID.VELOCITY, Var.u0));
      } else if(physicsFeature.getString(Res.MixtureBoundaryCondition.name()).equals(Res.NoViscousStress.name())) {
         boundaryHooks.add(new FluidMomentumFeature());
      }

      // Concentration, outlet and flux each map to their own dispersed-phase hook.
      if(physicsFeature.getString(Res.DispersedPhaseBoundaryCondition.name()).equals(Res.DispersedPhaseConcentration.name())) {
         boundaryHooks.add(new DispersedConcentrationBc());
      } else if(physicsFeature.getString(Res.DispersedPhaseBoundaryCondition.name()).equals(Res.DispersedPhaseOutlet.name())) {
         boundaryHooks.add(new DispersedOutletBc());
      } else if(physicsFeature.getString(Res.DispersedPhaseBoundaryCondition.name()).equals(Res.DispersedPhaseFlux.name())) {
         boundaryHooks.add(new DispersedPhaseFlux());
      }

      return (ModelHook[])boundaryHooks.toArray(new ModelHook[boundaryHooks.size()]);
   }

   public PhysicsHook[] getPhysicsHooks(PhysicsFeature physicsFeature, AppContext ctx) {
      Vector boundaryConditions = new Vector();
      // p0 is checked first, so if both were active only the pressure assignment would be added.
      // Under no viscous stress neither variable is active, and no mixture hook is added here.
      if(physicsFeature.isActive(Var.p0.name())) {
         boundaryConditions.add(new VariableAssign(Var.p0));
      } else if(physicsFeature.isActive(Var.u0.name())) {
         boundaryConditions.add(new VariableAssign(PhysicalQuantityID.VELOCITY, Var.u0));
      }

      // Only the concentration and flux choices add a physics hook; the dispersed-phase outlet
      // choice adds none in this method.
      if(physicsFeature.getString(Res.DispersedPhaseBoundaryCondition.name()).equals(Res.DispersedPhaseConcentration.name())) {
         boundaryConditions.add(new DispersedConcentrationBc());
      } else if(physicsFeature.getString(Res.DispersedPhaseBoundaryCondition.name()).equals(Res.DispersedPhaseFlux.name())) {
         boundaryConditions.add(new DispersedPhaseFlux());
      }

      return (PhysicsHook[])boundaryConditions.toArray(new PhysicsHook[boundaryConditions.size()]);
   }

   public int[] getDimensions(AppContext ctx, int cDim) {
      // Boundaries sit one dimension below the maximum space dimension: in a 3D model, 3 - 1 = 2,
      // so the feature applies to faces.
      return new int[]{ctx.getSDimMax() - 1};
   }

   public Type getType() {
      return Type.EXCLUSIVE;
   }

   protected FeatureHook[] getFeatureHooks() {
      // The feature is its own first feature hook, followed by a dispersed-phase boundary keyed by
      // the outlet name and the standard hook.
      return new FeatureHook[]{this, new DispersedPhaseBoundary(Res.Outlet.name()), new StdFeatureHook()};
   }

   public void defineDependencies(PropertyBuilder pb, AppContext ctx) {
      // Each entry makes the first name depend on the given property, active only for the listed
      // values: u0 for Velocity and p0 for pressure with no viscous stress.
      pb.addDependency(Var.u0.name(), Res.MixtureBoundaryCondition.name(), new String[]{Res.Velocity.name()}, false);
      pb.addDependency(Var.p0.name(), Res.MixtureBoundaryCondition.name(), new String[]{Res.PressureNoViscousStress.name()}, false);
      pb.addDependency(Var.p0.name(), Res.MixtureBoundaryCondition.name(), new String[]{Res.PressureNoViscousStress.name()}, false);
      // ba is tied to both the velocity and pressure mixture choices, and also to the
      // concentration choice for the dispersed phase.
      pb.addDependency(ApiRes.ba.descr(), Res.MixtureBoundaryCondition.name(), new String[]{Res.Velocity.name(), Res.PressureNoViscousStress.name()}, false);
      pb.addDependency(ApiRes.ba.descr(), Res.DispersedPhaseBoundaryCondition.name(), new String[]{Res.DispersedPhaseConcentration.name()}, false);
   }

   public void setDefaults(PropertyBuilder pb, AppContext ctx) {
      // With this default, a new outlet assigns p0 and adds the momentum feature.
      pb.set(Res.MixtureBoundaryCondition.name(), Res.PressureNoViscousStress.name());
   }

   public void defineGroups(PropertyBuilder pb, AppContext ctx) {
   }

   public void defineParameters(PropertyBuilder pb, AppContext ctx) {
      pb.addProperty(Res.MixtureBoundaryCondition.name(), Res.MixtureBoundaryCondition.descr());
      pb.addVariable(Var.u0);
      pb.addVariable(Var.p0);
   }

   public void defineOptions(PropertyBuilder pb, AppContext ctx) {
      // The choices come as two parallel rows, names first and then descriptions, so both rows
      // must keep the same length and order.
      pb.addChoices(Res.MixtureBoundaryCondition.name(), new String[][]{{Res.Velocity.name(), Res.PressureNoViscousStress.name(), Res.NoViscousStress.name()}, {Res.Velocity.descr(), Res.PressureNoViscousStress.descr(), Res.NoViscousStress.descr()}});
   }

   public LicenseType[] licenseRequirements() {
      return new LicenseType[0];
   }

   @Override
   public DomainType[] getDomainTypes(int compDim, AppContext ctx) {
      return new DomainType[]{DomainType.f, DomainType.m};
   }

   public StudyHandler createStudyHandler(StudyFeature studyFeature, PhysicsFeature physicsFeature, AppContext ctx) {
      // Boundary equations are added before the interface-flux equations.
      StudyHandler studyTasks = new StudyHandler();
      studyTasks.add(new BoundaryEquations(ctx, studyFeature, physicsFeature));
      studyTasks.add(new InterfaceFluxEquations(ctx, studyFeature, physicsFeature));
      return studyTasks;
   }
}
