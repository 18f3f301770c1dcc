/*
 * Defines a contributing feature, restricted to boundary domains, that adds no model or physics
 * hooks and no properties. Its one real contribution is a SolverSettings object naming the Gamma
 * and Gammaeps variables. The feature is its own property hook, and every define method is empty.
 * It requires the PLASMA license.
 */
package com.zentaria.transport.plasma;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.DomainType;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.SolverSettings;
import com.zentaria.applapi.VariableDescriptor;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.util.license.LicenseType;

public class ElectronOutletFeature extends ApplFeatureImpl implements FeatureHook
{
  
  public ElectronOutletFeature(AppContext context)
  {
    super( PlasmaDB.Res.ElectronOutlet, context );
  }
  
  @Override
  public int[] getDimensions(AppContext context, int featureID)
  {
    // Returns one dimension below the model maximum, for example 2 in a 3D model.
    return new int[] { context.getSDimMax() - 1 };
  }
  
  @Override
  public ModelHook[] getModelHooks(PhysicsFeature pf, AppContext context)
  {
    // Returns an empty array rather than null, so the feature supplies no model-level setup
    // objects.
    return new ModelHook[] {};
  }

  @Override
  public IApplFeature.Type getType()
  {
    return IApplFeature.Type.CONTRIBUTING;
  }

  @Override
  public PhysicsHook[] getPhysicsHooks(PhysicsFeature pf, AppContext context)
  {
    // As with the model hooks, an empty array means no physics-level variables come from this
    // feature.
    return new PhysicsHook[] {};
  }
  
  @Override
  public DomainType[] getDomainTypes(int spaceDim, AppContext context)
  {
    // BOUNDARY is returned whatever spaceDim is passed in.
    return new DomainType[] { DomainType.BOUNDARY };
  }
  @Override
  public LicenseType[] licenseRequirements()
  {
    return new LicenseType[] { LicenseType.PLASMA };
  }

  @Override
  protected FeatureHook[] getFeatureHooks()
  {
    // Listing the feature itself adds nothing, since all five of its define methods below are
    // empty.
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
  public SolverSettings getSolverSettings(StudyFeature study, PhysicsFeature pf, AppContext context)
  {
    // Each descriptor is built with the symbol(...).complete() chain from a PlasmaDB symbol: first
    // Gamma, then Gammaeps.
    VariableDescriptor[] descrs =
    { new VariableDescriptor().symbol(PlasmaDB.Var.Gamma.symbol()).complete(),
     new VariableDescriptor().symbol(PlasmaDB.Var.Gammaeps.symbol()).complete()};
    // The SolverSettings instance is rebuilt on every call from the same two descriptors.
    return new SolverSettings( descrs );
  }
  
}
