/*
 * Defines an exclusive wall boundary for the two-phase model whose hooks depend on three
 * per-feature choices: continuous velocity condition, dispersed velocity condition and dispersed
 * phase condition. NoSlip assigns the boundary velocity variable and Slip constrains the velocity
 * field; any other value adds nothing for that phase. The physics list follows the same choices
 * but has no Slip entries. The mesh suggestion adds a boundary layer only when at least one phase
 * is NoSlip.
 */
package com.zentaria.transport.features.stabilization;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.stdfeatures.ConstraintSettings;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.automodeling.AutoMeshSuggestion;
import com.zentaria.model.automodeling.IAutoMeshSuggestion;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.equations.TwoPhaseEquations;
import com.zentaria.transport.boundary.ConstrainedVariable;
import com.zentaria.transport.boundary.VariableAssign;
import com.zentaria.transport.dispersed.PhaseInterfaceBoundary;
import com.zentaria.transport.dispersed.DispersedConcentrationBc;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.license.LicenseType;

import java.util.Vector;

public class WallFeature3 extends ApplFeatureImpl {
   public WallFeature3(AppContext ac) {
      super(TransportDB.Res.Wall.name(), TransportDB.Res.Wall.descr(), TransportDB.Res.Wall.shortName(), ac);
   }

   public IApplFeature.Type getType() {
      return IApplFeature.Type.EXCLUSIVE;
   }

   // boundary feature: one dimension below the space dimension
   public int[] getDimensions(AppContext appContext, int geomRep) {
      // For a 3D model this yields {2}, a wall surface; for 2D it yields {1}.
      return new int[]{appContext.getSDimMax() - 1};
   }

   /**
    * Builds up to three hooks, one per choice. For example, continuous NoSlip, dispersed Slip and
    * a concentration condition give a VariableAssign for ucbnd, then a DispersedConcentrationBc,
    * then a ConstrainedVariable for the d field, in that order.
    */
   public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext ac) {
      Vector quantities = new Vector();
      if (feature.getString(TransportDB.Res.ContinuousVelocityBoundaryCondition.name()).equals(TransportDB.Res.NoSlip.name())) {
         quantities.add(new VariableAssign(PhysicalQuantityID.VELOCITY, TransportDB.Var.ucbnd, Appl2Model.VarAssign.DEFAULT));
      } else if (feature.getString(TransportDB.Res.ContinuousVelocityBoundaryCondition.name()).equals(TransportDB.Res.Slip.name())) {
         quantities.add(new ConstrainedVariable(PhysicalQuantityID.VELOCITY));
      }

      // The concentration condition does not depend on either velocity choice and sits between the
      // two velocity entries in the list.
      if (feature.getString(TransportDB.Res.DispersedPhaseBoundaryCondition.name()).equals(TransportDB.Res.DispersedPhaseConcentration.name())) {
         quantities.add(new DispersedConcentrationBc());
      }

      // "d" selects the dispersed phase velocity field
      if (feature.getString(TransportDB.Res.DispersedVelocityBoundaryCondition.name()).equals(TransportDB.Res.NoSlip.name())) {
         quantities.add(new VariableAssign(PhysicalQuantityID.VELOCITY, "d", TransportDB.Var.udbnd, Appl2Model.VarAssign.DEFAULT));
      } else if (feature.getString(TransportDB.Res.DispersedVelocityBoundaryCondition.name()).equals(TransportDB.Res.Slip.name())) {
         quantities.add(new ConstrainedVariable(PhysicalQuantityID.VELOCITY, "d"));
      }

      return (ModelHook[])quantities.toArray(new ModelHook[quantities.size()]);
   }

   /**
    * The order differs from getModelHooks: dispersed velocity comes before the concentration
    * condition, and Slip choices add no physics hook.
    */
   public PhysicsHook[] getPhysicsHooks(PhysicsFeature df, AppContext ac) {
      Vector constraints = new Vector();
      if (df.getString(TransportDB.Res.ContinuousVelocityBoundaryCondition.name()).equals(TransportDB.Res.NoSlip.name())) {
         constraints.add(new VariableAssign(PhysicalQuantityID.VELOCITY, TransportDB.Var.ucbnd, Appl2Model.VarAssign.DEFAULT));
      }

      if (df.getString(TransportDB.Res.DispersedVelocityBoundaryCondition.name()).equals(TransportDB.Res.NoSlip.name())) {
         constraints.add(new VariableAssign(PhysicalQuantityID.VELOCITY, "d", TransportDB.Var.udbnd, Appl2Model.VarAssign.DEFAULT));
      }

      if (df.getString(TransportDB.Res.DispersedPhaseBoundaryCondition.name()).equals(TransportDB.Res.DispersedPhaseConcentration.name())) {
         constraints.add(new DispersedConcentrationBc());
      }

      // The typed toArray keeps the cast valid, since every element added above is a PhysicsHook.
      PhysicsHook[] cnsrs = (PhysicsHook[])constraints.toArray(new PhysicsHook[constraints.size()]);
      return cnsrs;
   }

   public LicenseType[] licenseRequirements() {
      return new LicenseType[0];
   }

   public EquationDisplay createEquationDisplay(StudyFeature studyFeature, PhysicsFeature physicsFeature, AppContext appContext) {
      return new TwoPhaseEquations(appContext, studyFeature, physicsFeature);
   }

   protected FeatureHook[] getFeatureHooks() {
      // ConstraintSettings is created with the ap resource name, unlike the symmetry feature,
      // which uses the no-argument form.
      return new FeatureHook[]{new PhaseInterfaceBoundary(), new ConstraintSettings(VariableDB.ApiRes.ap.name())};
   }

   /**
    * A boundary layer is requested if either phase is NoSlip; Slip on both leaves the suggestion
    * empty. The layer is added with the application mode's selection, this feature's selection and
    * the arguments 3, 1.2 and 4.3 passed through unchanged.
    */
   public IAutoMeshSuggestion getAutoMeshSuggestion(PhysicsFeature pfeature, IApplMode applMode) {
      AutoMeshSuggestion suggestion = new AutoMeshSuggestion();
      boolean walls = pfeature.getString(TransportDB.Res.ContinuousVelocityBoundaryCondition.name()).equals(TransportDB.Res.NoSlip.name()) || pfeature.getString(TransportDB.Res.DispersedVelocityBoundaryCondition.name()).equals(TransportDB.Res.NoSlip.name());
      if (walls) {
         suggestion.addBoundaryLayer(pfeature.getApplmode().selection(), pfeature.selection(), 3, 1.2, 4.3);
      }

      return suggestion;
   }
}
