/*
 * Reacts to changes of the species properties parameter by switching which species index is marked
 * inactive.
 */
package com.zentaria.transport.features.mass;

import com.zentaria.applapi.events.EventArgs;
import com.zentaria.applapi.events.PropertyEventHandler;
import com.zentaria.model.internal.ParamValue;
import com.zentaria.model.internal.physics.PhysicsProp;
import com.zentaria.transport.util.MassTransportDB.Res;

public class SpeciesPropertyHandler extends PropertyEventHandler
{
  public SpeciesPropertyHandler(String suffix)
  {
    super(Res.SpeciesProperties.name(), suffix, "SpeciesPropEventHandler");
  }

  protected void handleEvent(EventArgs e) {
    ParamValue oldSp = e.getOldValue();
    ParamValue newSp = e.getNewValue();
    PhysicsProp prop = e.getProp();

    int i1 = newSp.getInt();
    prop.set(Res.inactivate.name(), i1, "0");

    int i0 = oldSp.getInt();
    // The old index is set after the new one. If both indices are equal, the final value is "1".
    prop.set(Res.inactivate.name(), i0, "1");
  }
}
