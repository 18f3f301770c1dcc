/*
 * Defines a contributing power deposition feature on domains of the model's highest space
 * dimension. The concrete resource is passed in by callers such as
 * InductivePowerDepositionFeature. IonPowerSetup serves as both model and physics hook. The
 * property hooks are a power density input plus the feature itself, whose define methods are all
 * empty. The feature requires the PLASMA license and displays PlasmaElectronEquations.
 */
package com.zentaria.transport.plasma;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.util.PhysicalQuantityInput;
import com.zentaria.model.applapi.FeatureInputEvent;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.equations.PlasmaElectronEquations;
import com.zentaria.transport.electron.IonPowerSetup;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

public class PowerDepositionFeature extends ApplFeatureImpl implements FeatureHook
{

  /**
   * The resource is a parameter so subclasses can reuse every hook here under their own resource
   * entry.
   */
  public PowerDepositionFeature(PlasmaDB.Res res, AppContext context) throws FlException
  {
    super(res, context);
  }

  @Override
  public ModelHook[] getModelHooks(PhysicsFeature pf, AppContext context)
  {
    // Separate IonPowerSetup instances are created for the model hook list and for the physics
    // hook list.
    return new ModelHook[] { new IonPowerSetup() };
  }

  @Override
  public PhysicsHook[] getPhysicsHooks(PhysicsFeature pf, AppContext context)
  {
    return new PhysicsHook[] { new IonPowerSetup() };
  }
  
  @Override
  public int[] getDimensions(AppContext context, int featureID)
  {
    return new int[] { context.getSDimMax() };
  }

  public IApplFeature.Type getType()
  {
    return IApplFeature.Type.CONTRIBUTING;
  }
  
  @Override
  protected FeatureHook[] getFeatureHooks()
  {
    // Power density input with a default of zero that always matches
    PhysicalQuantityInput input = new PhysicalQuantityInput(PhysicalQuantityID.POWERDENSITY, new String[][] { { "0" } }); 
    input.setMatch(FeatureInputEvent.Match.AlwaysMatch);
    // The input is listed first, then this feature; because this class's define methods add
    // nothing, the power density input is the only property this list contributes.
    return new FeatureHook[] { input, this };
  }
  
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
    // The third argument ties the display to the ID of the physics feature it is built for.
    return new PlasmaElectronEquations(context, true, pf.getApplfeatureID());
  }
}
