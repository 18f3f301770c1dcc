/*
 * Declares a contributing feature for integration groups on entities one dimension below the
 * model's highest space dimension. It requires the TRANSPORT license and is activated through a
 * condition on the IntegrationGroups property. It contributes no model, physics or feature hooks
 * of its own.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.ActivationCondition;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.features.heat.AllPropertiesEnabledCondition;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.license.LicenseType;

import java.util.Vector;

public class IntegrationGroupFeature extends ApplFeatureImpl
{
  public IntegrationGroupFeature(AppContext a)
  {
    super(TransportDB.Res.IntegrationGroup, a);
  }

  public int[] getDimensions(AppContext a, int at)
  {
    // For example, a 3D model gives {2}, which means boundaries.
    int[] boundaryDims = { a.getSDimMax() - 1 };

    return boundaryDims;
  }

  public ModelHook[] getModelHooks(PhysicsFeature phys, AppContext a)
  {
    return new ModelHook[0];
  }

  public IApplFeature.Type getType()
  {
    return IApplFeature.Type.CONTRIBUTING;
  }

  @Override
  public String[] getOverwrittenBy(IApplMode m, int dimension)
  {
    // Names its own feature type as the one that overwrites it.
    return new String[] { TransportDB.Res.IntegrationGroup.name() };
  }

  public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext a)
  {
    return new PhysicsHook[0];
  }

  public LicenseType[] licenseRequirements()
  {
    return new LicenseType[] { LicenseType.TRANSPORT };
  }

  protected FeatureHook[] getFeatureHooks()
  {
    return new FeatureHook[0];
  }

  public ActivationCondition createCondition()
  {
    // The single IntegrationGroups name is collected in a raw Vector and converted to a String
    // array, because that is what AllPropertiesEnabledCondition takes.
    Vector conditionNames = new Vector();
    conditionNames.add(TransportDB.Res.IntegrationGroups.name());
    String[] conditionNamesarray = (String[])conditionNames.toArray(new String[0]);
    return new AllPropertiesEnabledCondition(conditionNamesarray);
  }
}
