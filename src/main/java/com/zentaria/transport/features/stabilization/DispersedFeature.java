/*
 * Supplies a dispersed-phase feature, built on SymmetryFluidFeature, with two constrained-variable
 * model hooks and a two-phase equation display; everything else it does comes from the superclass.
 */
package com.zentaria.transport.features.stabilization;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.boundary.ConstrainedVariable;
import com.zentaria.transport.equations.TwoPhaseEquations;

public class DispersedFeature extends SymmetryFluidFeature {
  public DispersedFeature(AppContext ctx) {
    super(ctx);
  }

  @Override
  public ModelHook[] getModelHooks(PhysicsFeature physicsFeature, AppContext ctx) {
    // Two hooks are returned: a ConstrainedVariable with default arguments, and one tied to the
    // velocity quantity with the "d" argument.
    return new ModelHook[]{new ConstrainedVariable(), new ConstrainedVariable(PhysicalQuantityID.VELOCITY, "d")};
  }

  @Override
  public EquationDisplay createEquationDisplay(StudyFeature studyFeature, PhysicsFeature physicsFeature, AppContext ctx) {
    return new TwoPhaseEquations(ctx, studyFeature, physicsFeature);
  }
}
