/*
 * Makes the turbulent kinetic energy and dissipation rate properties depend on the k-epsilon
 * choice of the turbulence model and gives them defaults that refer to this mode's initial-value
 * variables; the group, parameter and option steps add nothing.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.transport.util.TransportDB;

public class TurbulenceFeature
  implements FeatureHook
{
  public void defineDependencies(PropertyBuilder builder, AppContext appContext)
  {
    // The tags come from the physical quantity names for the context, so setDefaults looks up the
    // same two tags in the same way.
    String turbkpropTag = PhysicalQuantityNames.getPropertyTag(appContext, PhysicalQuantityID.TURBULENTKINETICENERGY, new String[0]);

    String epsiPropTag = PhysicalQuantityNames.getPropertyTag(appContext, PhysicalQuantityID.TURBULENTDISSIPATIONRATE, new String[0]);

    // Each property depends on the turbulence model setting of the turbulence property holding the
    // keps value.
    builder.addPropertyDependency(appContext, TransportDB.Res.TurbulenceProperty.name(), turbkpropTag, TransportDB.Res.TurbulenceModel.name(), new String[] { TransportDB.Res.keps.name() }, false);

    builder.addPropertyDependency(appContext, TransportDB.Res.TurbulenceProperty.name(), epsiPropTag, TransportDB.Res.TurbulenceModel.name(), new String[] { TransportDB.Res.keps.name() }, false);
  }

  public void setDefaults(PropertyBuilder builder, AppContext appContext) {
    String turbkpropTag = PhysicalQuantityNames.getPropertyTag(appContext, PhysicalQuantityID.TURBULENTKINETICENERGY, new String[0]);

    String epsiPropTag = PhysicalQuantityNames.getPropertyTag(appContext, PhysicalQuantityID.TURBULENTDISSIPATIONRATE, new String[0]);

    // The defaults are the kinit and epinit names prefixed with the mode's identifierDot result,
    // so they point at that mode's variables.
    String initkProp = appContext.getModelApplMode().identifierDot() + TransportDB.Var.kinit.name();
    String initeProp = appContext.getModelApplMode().identifierDot() + TransportDB.Var.epinit.name();

    builder.setDefault(turbkpropTag, initkProp);
    builder.setDefault(epsiPropTag, initeProp);
  }

  public void defineGroups(PropertyBuilder builder, AppContext aContext)
  {
  }

  public void defineParameters(PropertyBuilder builder, AppContext aContext) {
  }

  public void defineOptions(PropertyBuilder builder, AppContext aContext) {
  }
}
