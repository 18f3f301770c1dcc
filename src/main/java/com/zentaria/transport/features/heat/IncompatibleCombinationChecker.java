/*
 * Event handler that throws FlException for two property combinations: out-of-plane heat transfer
 * with surface-to-surface radiation, and RANS turbulence with out-of-plane heat transfer.
 */
package com.zentaria.transport.features.heat;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.events.EventArgs;
import com.zentaria.applapi.events.EventHandlerBase;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;

public class IncompatibleCombinationChecker extends EventHandlerBase {
  private AppContext applEnv;

  public IncompatibleCombinationChecker(String tag, AppContext applEnv) {
    // The handler is registered under the given tag with a fixed handler name.
    super(tag, "UnallowedNonIsoCombEventHandler");
    this.applEnv = applEnv;
  }

  protected void onEvent(EventArgs eargs) {
    // Set when the RANS turbulence model is selected
    boolean lVisible = false;

    // Each switch counts as on only when its property exists and its parameter value is the string
    // "1".
    boolean isoutofplane = (applEnv.getProp(TransportDB.Res.ShallowChannelOutOfPlaneProperty.name() ) != null &&
            applEnv.getModelApplProp(TransportDB.Res.ShallowChannelOutOfPlaneProperty.name()).
                    getParamValue(TransportDB.Res.ShallowChannelOutOfPlaneProperty.name())
                    .getString().equals("1"));

    boolean isSFSRadiation = (applEnv.getProp(HeatDB.Res.SurfaceToSurfaceRadiation.name()) != null &&
            applEnv.getModelApplProp(HeatDB.Res.SurfaceToSurfaceRadiation.name()).
                    getParamValue(HeatDB.Res.SurfaceToSurfaceRadiation.name())
                    .getString().equals("1"));

    // lVisible becomes true only when the turbulence property exists and its model type is RANS.
    if (applEnv.getProp(TransportDB.Res.TurbulenceProperty.name()) != null) {
      String rfeat = applEnv.getModelApplProp(TransportDB.Res.TurbulenceProperty.name())
              .getString(TransportDB.Res.TurbulenceModelType.name());
      if (rfeat.equals(TransportDB.Res.RANS.name())) {
        lVisible = true;
      }
    }

    // The radiation test runs first, so with all three settings on, the radiation message is the
    // one thrown.
    if (isoutofplane && isSFSRadiation) {
      throw new FlException("It_is_not_possible_to_combine_out-of-plane_heat_transfer_with_surface-to-surface_radiation");
    } else if (lVisible && isoutofplane) {
      throw new FlException("It_is_not_possible_to_combine_turbulence_with_out-of-plane_heat_transfer");
    }
  }

}
