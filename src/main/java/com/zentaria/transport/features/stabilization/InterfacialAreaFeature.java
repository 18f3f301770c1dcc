/*
 * Adds interfacial-area and slip-model settings on top of ContextFeature, with TurbulenceFeature
 * contributed as a second feature hook. The names for the number-density and slip-velocity
 * quantities are looked up from the context on each call rather than fixed. Each name is declared
 * as a property that depends on a setting value.
 */
package com.zentaria.transport.features.stabilization;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.base.ContextFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.transport.features.boundary.TurbulenceFeature;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;

public class InterfacialAreaFeature
  extends ContextFeature implements FeatureHook {
  public InterfacialAreaFeature(AppContext context) throws FlException {
    super(context);
  }


  protected FeatureHook[] getFeatureHooks() {
    return new FeatureHook[] { this, new TurbulenceFeature() };
  }


  @Override
  public void defineParameters(PropertyBuilder builder, AppContext context) {
    // The base parameters are defined first, so the declarations below add to them.
    super.defineParameters(builder, context);

    String numberDensity = PhysicalQuantityNames.nameOf(context, PhysicalQuantityID.NUMBERDENSITY, new String[0]);

    String slipVelocity = PhysicalQuantityNames.nameOf(context, PhysicalQuantityID.SLIPVELOCITY, new String[0]);


    // The number-density quantity is declared as depending on SolveForInterfacialArea being "1".
    // The slip-velocity quantity below likewise depends on SlipModel being SchillerNaumann.
    builder.declareProperty(context, TransportDB.Res
        .SolveForInterfacialArea.name(), numberDensity, TransportDB.Res
        .SolveForInterfacialArea.name(), new String[] { "1" }, false);


    builder.declareProperty(context, TransportDB.Res
        .SlipModel.name(), slipVelocity, TransportDB.Res
        .SlipModel.name(), new String[] {
          TransportDB.Res.SchillerNaumann.name() }, false);
  }

  @Override
  public void setDefaults(PropertyBuilder builder, AppContext context) throws FlException {
    // The name is resolved again here because nothing is kept between defineParameters and
    // setDefaults.
    String slipVelocity = PhysicalQuantityNames.nameOf(context, PhysicalQuantityID.SLIPVELOCITY, new String[0]);



    builder.setDefault(slipVelocity, "0.081[m^2/s^2]");
  }
}
