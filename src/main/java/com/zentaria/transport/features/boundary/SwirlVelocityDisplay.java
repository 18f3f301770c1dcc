/*
 * Adds one rule to the base feature-hook defaults: in a swirl-flow setup the velocity property is
 * shown in full. The property is found by its physical-quantity name.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.hooks.BaseFeatureHook;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;

public class SwirlVelocityDisplay extends BaseFeatureHook
{
  public SwirlVelocityDisplay(com.zentaria.applapi.AppContext appl)
    throws FlException
  {
    super(appl);
  }

  @Override
  public void setDefaults(PropertyBuilder pgb, com.zentaria.applapi.AppContext appl)
    throws FlException
  {
    // The superclass defaults are applied first, so the show-full flag set below is applied after
    // them.
    super.setDefaults(pgb, appl);
    String velocity = PhysicalQuantityNames.quantityName(appl, PhysicalQuantityID.VELOCITY, new String[0]);

    // The null check keeps getModelApplProp from being reached when swirl flow is undefined; only
    // the value "1" turns the full display on.
    if ((appl.getProp(TransportDB.Res.SwirlFlow.name()) != null) && (appl.getModelApplProp(TransportDB.Res.SwirlFlow.name()).getString(TransportDB.Res.SwirlFlow.name()).equals("1")))
    {
      pgb.property(velocity).setShowFull(true);
    }
  }
}
