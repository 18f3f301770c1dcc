/*
 * Declares a density setting for a physics feature: a DensityType choice between IdealGas and
 * UserDefined, with IdealGas as the default, plus a rho parameter. The hooks only fill in the
 * PropertyBuilder, and a condition links rho to the user-defined choice.
 */
package com.zentaria.transport.diffusion;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.transport.util.MassTransportDB.Res;
import com.zentaria.transport.util.MassTransportDB.Var;

public class DensityFeature
  implements FeatureHook
{
  public void defineDependencies(PropertyBuilder pb, AppContext appContext)
  {
    // rho is conditioned on DensityType holding UserDefined, the one value listed, so under the
    // IdealGas default that condition is not met.
    pb.addCondition(Var.rho.name(), 
      Res.DensityType.name(), 
      new String[] { Res.UserDefined.name() }, false);
  }
  
  public void setDefaults(PropertyBuilder pb, AppContext appContext)
  {
    pb.setDefaultValue(Res.DensityType.name(), Res.IdealGas.name());
  }
  
  public void defineGroups(PropertyBuilder pb, AppContext appContext) {}
  
  public void defineParameters(PropertyBuilder pb, AppContext appContext)
  {
    pb.addParameter(Var.rho);
    pb.addParameter(Res.DensityType.name(), Res.DensityType.descr());
  }
  
  public void defineOptions(PropertyBuilder pb, AppContext appContext)
  {
    pb.setAllowedValues( Res.DensityType.name(), 
      new String[][] {
      { Res.IdealGas.name(), Res.UserDefined.name() }, 
      { Res.IdealGas.descr(), Res.UserDefined.descr() } });
  }
}
