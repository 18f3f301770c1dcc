/*
 * Defines a contributing feature one dimension below the model maximum, using SpeciesFluxSetup as
 * both model and physics hook. It is its own property hook, with empty definitions. Through
 * ApplicabilityCheck it limits itself to species parameter containers with sisDef set to "1" and a
 * type other than electron. It excludes no variables and links the check to itself.
 */
package com.zentaria.transport.plasma;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.ApplicabilityCheck;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.internal.ParameterContainer;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.electron.SpeciesFluxSetup;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.transport.util.RelDB;
import com.zentaria.util.license.LicenseType;

public class SymmetryHeavySpeciesFeature extends ApplFeatureImpl implements ApplicabilityCheck, FeatureHook
{

  public SymmetryHeavySpeciesFeature(AppContext context)
  {
    super( PlasmaDB.Res.SymmetryHeavySpecies, context );
  }
  @Override
  public int[] getDimensions(AppContext context, int featureID)
  {
    // For a 2D model this gives 1.
    return new int[] { context.getSDimMax()-1 };
  }
  
  @Override
  public ModelHook[] getModelHooks(PhysicsFeature pf, AppContext context)
  {
    return new ModelHook[] { new SpeciesFluxSetup() };
  }

  @Override
  public IApplFeature.Type getType()
  {
    return IApplFeature.Type.CONTRIBUTING;
  }

  @Override
  public PhysicsHook[] getPhysicsHooks(PhysicsFeature pf, AppContext context)
  {
    return new PhysicsHook[] { new SpeciesFluxSetup() };
  }
  
  @Override
  public LicenseType[] licenseRequirements()
  {
    return new LicenseType[] { LicenseType.PLASMA };
  }
  
  @Override
  protected FeatureHook[] getFeatureHooks()
  {
    // The feature is its only property hook, and it adds no properties because every define method
    // below is empty.
    return new FeatureHook[] { this };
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
  public boolean isApplicable(Physics physics, ParameterContainer pc)
  {
    // Assumes pc is a PhysicsFeature; any other container type would throw ClassCastException at
    // the cast. For example, sisDef "1" with type ion returns true, while type electron, or sisDef
    // of anything but "1", returns false.
    if(((PhysicsFeature)pc).getString(RelDB.Var.sisDef.name()).equals("1") && !((PhysicsFeature)pc).getString(RelDB.Var.sType.name()).equals(RelDB.Res.electron.name()))
      return true;
    else
      return false;
  }
  
  public String[] getExcludedVariables(IApplMode applmode)
  {
    // An empty array means no variables are excluded, whatever the application mode.
    return new String[0];
  }

  public ApplicabilityCheck getLinkedInterface()
  {
    // Returns this instance, so the same isApplicable logic serves as the linked interface.
    return this;
  }
  
}
