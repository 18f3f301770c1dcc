/*
 * Listens for parameter events on a physics feature and calls updateParams only when the changed
 * parameter is the one named VariableDB.ApiRes.bz; events for any other parameter are ignored.
 */
package com.zentaria.transport.diffusion;

import com.zentaria.applapi.events.EventArgs;
import com.zentaria.applapi.events.FeatureEventBase;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.internal.physics.PhysicsFeature;

public class ParameterUpdateHandler extends FeatureEventBase
{
  public ParameterUpdateHandler(PhysicsFeature feature, String methodName, String refreshName)
  {
    super(feature, methodName, refreshName);
  }

  protected void handle(EventArgs e)
  {
    String parName = e.param().get();
    PhysicsFeature feature = e.feature();
    if (parName.equals(VariableDB.ApiRes.bz.name()))
    {
      feature.updateParams();
    }
  }
}
