/*
 * Variant of OutOfPlaneHeatFlux offered only in 3D. It has no activation condition and shows the
 * out-of-plane heat equation display.
 */
package com.zentaria.transport.features.heat;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.ActivationCondition;
import com.zentaria.model.applapi.SDimType;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.equations.OutOfPlaneHeatEquations;
import com.zentaria.transport.features.OutOfPlaneHeatFlux;
import com.zentaria.util.exceptions.FlException;

public class ThreeDHeatFeature  extends OutOfPlaneHeatFlux {

  public ThreeDHeatFeature(AppContext acontext) throws FlException {
    super(acontext);
  }

  @Override
  public SDimType[] getSupportedDims()
  {
    return new SDimType[] { SDimType.THREED };
  }

  @Override
  public ActivationCondition createCondition()
  {
    // Returns null instead of the parent's condition, so this variant builds no condition object.
    return null;
  }

  @Override
  public EquationDisplay createEquationDisplay(StudyFeature almeContext,
      PhysicsFeature aphysicsFeature, AppContext acontext)
  {
    return new OutOfPlaneHeatEquations(acontext, aphysicsFeature, almeContext);
  }
}
