/*
 * Outflow feature that differs only in showing equation text built for the quantity it was
 * constructed with.
 */
package com.zentaria.transport.features.mass;

import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.AppContext;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.equations.TransportEquationText;
import com.zentaria.util.exceptions.FlException;

public class QuantityFeature extends OutflowFeature
{
  /**
   * Kept here because createEquationDisplay passes it to the equation text.
   */
  IPhysicalQuantity quantity;

  public QuantityFeature(AppContext ctx, IPhysicalQuantity quantity)
    throws FlException
  {
    super(ctx, quantity);
    this.quantity = quantity;
  }

  @Override
  public EquationDisplay createEquationDisplay(StudyFeature studyFeat, PhysicsFeature physFeat, AppContext ctx) {
    return new TransportEquationText(studyFeat, physFeat, ctx, this.quantity);
  }
}
