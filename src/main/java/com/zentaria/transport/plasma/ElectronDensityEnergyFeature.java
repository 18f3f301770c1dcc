/*
 * Defines an exclusive feature one dimension below the model's maximum that acts as its own
 * property hook. It declares two boolean switches, fixne and fixebar, each paired with a value
 * variable, newall and ebarwall. Each value is made to depend on its switch and given a default
 * with units. ElectronDensityConstraints is used as both model and physics hook, and
 * PlasmaWallEquations supplies the equation display.
 */
package com.zentaria.transport.plasma;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.param.BooleanSpec;
import com.zentaria.transport.equations.PlasmaWallEquations;
import com.zentaria.transport.electron.ElectronDensityConstraints;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

public class ElectronDensityEnergyFeature extends ApplFeatureImpl implements FeatureHook
{
  public ElectronDensityEnergyFeature(AppContext context) throws FlException
  {
    super(PlasmaDB.Res.ElectronDensityAndEnergy, context);
  }

  public ModelHook[] getModelHooks(PhysicsFeature pf, AppContext context)
  {
    return new ModelHook[] { new ElectronDensityConstraints() };
  }

  public PhysicsHook[] getPhysicsHooks(PhysicsFeature pf, AppContext context)
  {
    return new PhysicsHook[] { new ElectronDensityConstraints() };
  }

  @Override
  public int[] getDimensions(AppContext context, int featureID)
  {
    // For a 3D model this yields entities of dimension 2, and for a 2D model dimension 1.
    return new int[] { context.getSDimMax() - 1 };
  }
  
  @Override
  public IApplFeature.Type getType()
  {
    return IApplFeature.Type.EXCLUSIVE;
  }
  
  @Override
  protected FeatureHook[] getFeatureHooks()
  {
    // The feature is its only property hook, so the define and setDefaults methods below build all
    // of its settings.
    return new FeatureHook[] { this };
  }
  
  public void defineDependencies(PropertyBuilder builder, AppContext context)
  {
    // Each value variable is tied to its own switch: ebarwall depends on fixebar taking the string
    // value "1", and newall depends on fixne in the same way.
    builder.addDependency(PlasmaDB.Var.ebarwall.name(), PlasmaDB.Var.fixebar.name(), new String[] { "1" }, true);
    builder.addDependency(PlasmaDB.Var.newall.name(), PlasmaDB.Var.fixne.name(), new String[] { "1" }, true);
  }

  public void setDefaults(PropertyBuilder builder, AppContext context)
  {
    // Defaults are written as expressions with bracketed units: newall starts at 1E12 per cubic
    // metre and ebarwall at 3 volts.
    builder.setDefault(PlasmaDB.Var.newall.name(), "1E12[1/m^3]");
    builder.setDefault(PlasmaDB.Var.ebarwall.name(), "3[V]");
  }
  
  public void defineGroups(PropertyBuilder builder, AppContext context)
  {
  }
  
  public void defineParameters(PropertyBuilder builder, AppContext context)
  {
    // Each switch is declared directly before the variable it governs, matching the pairs set up
    // in defineDependencies.
    builder.addBooleanProperty(PlasmaDB.Var.fixne.name(), new BooleanSpec(PlasmaDB.Var.fixne.descr()));    
    builder.addVariableProperty(PlasmaDB.Var.newall);
    
    builder.addBooleanProperty(PlasmaDB.Var.fixebar.name(), new BooleanSpec(PlasmaDB.Var.fixebar.descr()));
    builder.addVariableProperty(PlasmaDB.Var.ebarwall);
  }
  public void defineOptions(PropertyBuilder builder, AppContext context)
  {
    
  }
  @Override
  public LicenseType[] licenseRequirements()
  {
    return new LicenseType[] { LicenseType.PLASMA };
  }

  @Override
  public EquationDisplay createEquationDisplay(StudyFeature study, PhysicsFeature pf, AppContext context)
  {
    // A new PlasmaWallEquations is built from the context on every call.
    return new PlasmaWallEquations(context);
  }

}
