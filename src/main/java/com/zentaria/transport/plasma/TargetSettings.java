/*
 * Serves as a property hook that only declares parameters: a formula variable and three string
 * properties, targetName, targetLabel and targetMfrac. CollisionFeatureDefinition uses it
 * alongside CollisionDataFeature. Its other hook methods are empty.
 */
package com.zentaria.transport.plasma;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.transport.util.PlasmaDB;

public class TargetSettings implements FeatureHook
{
  public void defineDependencies(PropertyBuilder builder, AppContext context)
  {
  }

  public void setDefaults(PropertyBuilder builder, AppContext context)
  {
  }

  public void defineGroups(PropertyBuilder builder, AppContext context)
  {
  }

  public void defineParameters(PropertyBuilder builder, AppContext context)
  {
    builder.addVariableProperty(PlasmaDB.Var.formula);
    // These string property keys come from PlasmaDB.Res rather than PlasmaDB.Var. Each entry's
    // name is the key and its descr is the second argument.
    builder.addStringProperty(PlasmaDB.Res.targetName.name(), PlasmaDB.Res.targetName.descr());
    builder.addStringProperty(PlasmaDB.Res.targetLabel.name(), PlasmaDB.Res.targetLabel.descr());
    builder.addStringProperty(PlasmaDB.Res.targetMfrac.name(), PlasmaDB.Res.targetMfrac.descr());
  }
  

  public void defineOptions(PropertyBuilder builder, AppContext context)
  {
    
  }
}
